package com.drasaza.market.constants;

public class UrlConfig {

	public static String baseUrl = System.getProperty("market.baseUrl", "https://app.gamestore.example/");
	/**
	 * Fixed at class load; reassigning baseUrl later leaves these unchanged.
	 */
	public static final String helpUrl = baseUrl + "Help.aspx";
	public static final String aboutUrl = baseUrl + "about.aspx?Version=";
	public static final String qqLoginUrl = baseUrl + "QQGoLogin.aspx";
}
