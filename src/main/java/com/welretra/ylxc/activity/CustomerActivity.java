package com.welretra.ylxc.activity;

/**
 * 我的客户（plain screen: see PlainActivity）
 */
public class CustomerActivity extends PlainActivity {
}
