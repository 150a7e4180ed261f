package com.drasaza.market.net;

/**
 * One name/value pair sent with a download request as a request header, for example
 * ("RANGE", "bytes=1000-").
 */
public class FormParam {

	private String name;

	private String value;

	public FormParam(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
