package com.welretra.ylxc.activity;

/**
 * 我的销售：显示收到的 sales_json 与 ordernum（plain screen: see PlainActivity）
 */
public class SaleActivity extends PlainActivity {
}
