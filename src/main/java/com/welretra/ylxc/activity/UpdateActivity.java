package com.welretra.ylxc.activity;

/**
 * 版本更新（plain screen: see PlainActivity）
 */
public class UpdateActivity extends PlainActivity {
}
