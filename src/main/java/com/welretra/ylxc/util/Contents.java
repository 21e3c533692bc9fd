package com.welretra.ylxc.util;

import java.io.File;

/**
 * 常量
 */
public class Contents {

	/**
	 * The server address: the system property "ylxc.server", else the stand-in server's default
	 * port on this machine.
	 */
	public static String URL = System.getProperty("ylxc.server", "http://127.0.0.1:8080");
	/** The finance calls are served by the same server, so their prefix is empty. */
	public static final String URL_FINANCE_INDEX = "";
	/** Prefix of an uploaded image's path. */
	public static String url_image = URL + "/";
	/** The server's H5 pages. */
	public static String H5_URL = URL + "/h5/";
	/** Local image folder, ending in a separator; WeiApplication creates it. */
	public static String imagepath = System.getProperty("java.io.tmpdir") + File.separator + "ylxc" + File.separator;
}
