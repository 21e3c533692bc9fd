package com.welretra.ylxc.activity;

/**
 * 申请退货（plain screen: see PlainActivity）
 */
public class ActRefund extends PlainActivity {
}
