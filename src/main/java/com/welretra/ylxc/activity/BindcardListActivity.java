package com.welretra.ylxc.activity;

/**
 * 银行卡（plain screen: see PlainActivity）
 */
public class BindcardListActivity extends PlainActivity {
}
