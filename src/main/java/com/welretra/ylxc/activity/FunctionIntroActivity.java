package com.welretra.ylxc.activity;

/**
 * 功能介绍（plain screen: see PlainActivity）
 */
public class FunctionIntroActivity extends PlainActivity {
}
