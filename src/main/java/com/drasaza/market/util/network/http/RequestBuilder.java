/*
 * Describes an HTTP request by method code, base URL, path, parameters, entity class and cache
 * settings, and turns them into a URL. buildUrl prefixes baseUrl to relative paths and, unless
 * method is 2, appends the query that buildQuery encodes from params.
 */
package com.drasaza.market.util.network.http;

import android.content.Context;

import com.drasaza.market.constants.UrlConfig;
import com.drasaza.market.util.text.StringUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RequestBuilder {

	/**
	 * Defaults to 1; only the value 2 changes buildUrl, which then leaves params off the URL.
	 */
	protected int method = 1;

	protected String baseUrl = UrlConfig.baseUrl;

	protected String path = "";

	protected Map<String, String> params = new HashMap<String,String>();

	protected Class<? extends BaseEntity> entityClass;

	protected boolean cacheable = true;
	private File cacheFile;
	private String cacheKey;


	public int getMethod() {
		return method;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public String getPath() {
		return path;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public Class<? extends BaseEntity> getEntityClass() {
		return entityClass;
	}

	public RequestBuilder() 
	{

	}

	public String buildUrl(Context context) throws UnsupportedEncodingException 
	{
		String url = getPath();
		if (!url.contains("http://") && !url.contains("https://")) {
			url = getBaseUrl() + getPath();
		}
		// Method 2 does not append the parameters to the URL
		if (method != 2) 
		{
			String query = buildQuery();
			// An empty query adds no "?", so a builder without params yields the bare URL.
			if (!StringUtils.isEmpty(query)) 
			{
				url = url + "?" + query;
			}
		}
		return url;
	}

	/**
	 * Joins params as key=value pairs separated by "&", encoding only the values as UTF-8. For
	 * example, {page="1", q="a b"} gives "page=1&q=a+b", or the reverse order, since HashMap
	 * iteration order is unspecified. No params gives "".
	 */
	public String buildQuery() throws UnsupportedEncodingException 
	{
		String result = "";
		Map<String, String> params = getParams();
		if (params != null && params.size() > 0)
		{
            Iterator<String> iter = params.keySet().iterator();
            while (iter.hasNext())
            {
                String key = iter.next();
				result += (key + "=" + URLEncoder.encode(params.get(key), "UTF-8"));
                // Adds "&" only when another pair follows, so the result never ends with a
                // separator.
                if (iter.hasNext())
                {
                	result += "&";
                }
			}
		}

		return result;
	}

	public File getCacheFile() {
		return cacheFile;
	}

	public void setCacheFile(File cacheFile) {
		this.cacheFile = cacheFile;
	}
	public String getCacheKey() {
		return cacheKey;
	}

	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}
}
