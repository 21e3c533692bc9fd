package com.welretra.ylxc.activity;

/**
 * 生活缴费（plain screen: see PlainActivity）
 */
public class PaymentActivity extends PlainActivity {
}
