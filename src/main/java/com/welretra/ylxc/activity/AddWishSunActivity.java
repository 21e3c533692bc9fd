package com.welretra.ylxc.activity;

/**
 * 晒单（plain screen: see PlainActivity）
 */
public class AddWishSunActivity extends PlainActivity {
}
