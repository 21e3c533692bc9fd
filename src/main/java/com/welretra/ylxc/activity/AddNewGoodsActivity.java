package com.welretra.ylxc.activity;

/**
 * 添加商品（plain screen: see PlainActivity）
 */
public class AddNewGoodsActivity extends PlainActivity {
}
