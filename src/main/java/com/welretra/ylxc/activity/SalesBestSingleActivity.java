package com.welretra.ylxc.activity;

/**
 * 爆款单品（plain screen: see PlainActivity）
 */
public class SalesBestSingleActivity extends PlainActivity {
}
