package com.welretra.ylxc.activity;

/**
 * 绑定银行卡（plain screen: see PlainActivity）
 */
public class AddBankNumActivity extends PlainActivity {
}
