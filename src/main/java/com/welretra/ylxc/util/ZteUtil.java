package com.welretra.ylxc.util;

import android.content.Context;

import java.text.DecimalFormat;

/**
 * 工具类
 */
public class ZteUtil {

	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** An 11-digit mainland mobile number: 1, then 3 to 9, then nine digits. */
	public static boolean isPhoneValid(String phone) {
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	/** A money amount in yuan with two decimals, e.g. "39.9" gives "39.90"; text that is no number stays. */
	public static String getUnitMoney(String money) {
		try {
			return new DecimalFormat("0.00").format(Double.parseDouble(money));
		} catch (Exception e) {
			return money;
		}
	}
}
