package com.welretra.ylxc.activity;

/**
 * 评价晒单（plain screen: see PlainActivity）
 */
public class ActAppraise2 extends PlainActivity {
}
