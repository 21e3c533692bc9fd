package com.welretra.ylxc.activity;

/**
 * 拼团（plain screen: see PlainActivity）
 */
public class GroupBuyActivity extends PlainActivity {
}
