package com.welretra.ylxc.bean;

/**
 * 标签页标题：名称与角标数
 */
public class TabTitle {

	private CharSequence title;
	private int tutleNumber;

	public CharSequence getTitle() {
		return title;
	}

	public void setTitle(CharSequence title) {
		this.title = title;
	}

	public int getTutleNumber() {
		return tutleNumber;
	}

	public void setTutleNumber(int tutleNumber) {
		this.tutleNumber = tutleNumber;
	}
}
