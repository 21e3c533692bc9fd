package com.welretra.ylxc.activity;

/**
 * 票务（plain screen: see PlainActivity）
 */
public class TicketsActivity extends PlainActivity {
}
