package com.welretra.ylxc.activity;

/**
 * 消息（plain screen: see PlainActivity）
 */
public class MessageActivity extends PlainActivity {
}
