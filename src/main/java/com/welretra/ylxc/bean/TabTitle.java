/*
 * Plain holder of a tab's title and the count shown with it. The count starts at 0, and nothing
 * here checks its range.
 */
package com.welretra.ylxc.bean;

/**
 * 标签页标题：名称与角标数
 */
public class TabTitle {

	private CharSequence title;
	private int titleNumber;

	public CharSequence getTitle() {
		return title;
	}

	public void setTitle(CharSequence title) {
		this.title = title;
	}

	public int getTitleNumber() {
		return titleNumber;
	}

	public void setTitleNumber(int titleNumber) {
		this.titleNumber = titleNumber;
	}
}
