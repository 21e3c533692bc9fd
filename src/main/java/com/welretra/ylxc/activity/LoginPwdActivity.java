package com.welretra.ylxc.activity;

/**
 * 账户安全（plain screen: see PlainActivity）
 */
public class LoginPwdActivity extends PlainActivity {
}
