/*
 * Runs one HTTP request described by a RequestBuilder on its own thread and delivers the filled
 * HttpResponse by an action-3 broadcast. doInBackground goes through a network check, sendRequest,
 * parsing and bindContext, and skips each stage once an earlier one has set error. The error and
 * its message are copied into the response before it is sent. sendRequest issues a GET or, for
 * method 2, a URL-encoded or single-file multipart POST, and returns the body text.
 */
package com.drasaza.market.util.thread;

import android.content.Context;
import android.content.Intent;

import com.drasaza.market.R;
import com.drasaza.market.util.tools.NetworkUtils;
import com.drasaza.market.util.broadcast.ActionReceiver;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.network.http.RequestBuilder;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class HttpRequestTask extends AsyncTask {

	private Context context = null;
	private RequestBuilder requestParams = null;
	private HttpResponse response = null;
	/**
	 * Chooses the POST body: a multipart file upload when true, a URL-encoded query otherwise. It
	 * has no effect for other methods.
	 */
	private boolean isMultipart = false;

	public HttpResponse getResponse() {

		return response;
	}

	public HttpRequestTask(Context context, RequestBuilder requestParams,
			HttpResponse response, boolean isMultipart) {

		this.context = context.getApplicationContext();
		this.requestParams = requestParams;
		this.response = response;
		this.isMultipart = isMultipart;
	}

	@Override
	protected void doInBackground() {
		// 获取请求url
		try {
			// The URL is stored on the response even when the request is never sent; an encoding
			// failure is only logged.
			response.setRequestUrl(this.getRequestUrl());
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String string = "";

		// 1 判断网络是否可用
		if (!NetworkUtils.isNetworkConnected(context)) {
			error = TaskError.NETWORK_NOT_OPEN;
			errorMessage = context.getString(R.string.unavailable_network);
		}
		// 2 发起网络请求并返回服务器数据
		if (error == TaskError.NONE) {
			try {
				if (!Thread.interrupted()) {
					// 发起网络请求并返回服务器数据
					string = sendRequest();
					response.setResponseString(string);
				}
			} catch (Exception e) {
				// Any exception from sending, including the IOException for a non-200 reply, is
				// reported as SERVER_NO_RESPONSE.
				error = TaskError.SERVER_NO_RESPONSE;
				errorMessage = context.getString(R.string.service_exception);
				e.printStackTrace();
			}
		}
		// 3 对服务器返回的数据进行解析
		if (error == TaskError.NONE) {
			try {
				if (!Thread.interrupted()) {
					// 解析返回的数据
					response.parse(requestParams.getEntityClass(), string);
				}
			} catch (Exception e) {
				// Parsing uses the entity class from the request builder; any failure is reported
				// as SERVER_DATA_EXCEPTION.
				error = TaskError.SERVER_DATA_EXCEPTION;
				errorMessage = context.getString(R.string.service_data_exception);
				e.printStackTrace();
			}
		}
		// 4 服务器返回数据绑定到上下文
		response.setTaskError(error);
		response.setTaskErrorMessage(errorMessage);
		try {
			if (!Thread.interrupted()) {
				response.bindContext(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 发送消息，广播响应
		this.sendResponse(response);
	}

	/**
	 * 功能描述：发广播，将消息传给接收者
	 */
	private void sendResponse(HttpResponse response) {

		if (!Thread.interrupted()) {
			Intent intent = new Intent(
					ActionReceiver
							.actionFor(context, 3));
			intent.putExtra("extra_object", response);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * 功能描述：发起网络请求并返回服务器数据
	 * 
	 * @return 服务器返回数据
	 */
	private String sendRequest() throws IOException {

		HttpURLConnection client = null;
		InputStream is = null;

		try {

			// A fresh random boundary per request separates the multipart parts; it is only sent
			// when isMultipart is true.
			String boundary = UUID.randomUUID().toString();

			String url = getRequestUrl();

			// 请求方式 2 为 POST
			if (!url.contains("http://") && !url.contains("https://")
					&& requestParams.getMethod() == 2) {
				url = requestParams.getBaseUrl() + requestParams.getPath();
			}

			URL urlObj = new URL(url);
			client = (HttpURLConnection) urlObj.openConnection();
			// 设置连接超时
			client.setConnectTimeout(30000);
			// 设置读取服务数据超时
			client.setReadTimeout(30000);
			client.setInstanceFollowRedirects(false);
			client.setUseCaches(false);

			if (requestParams.getMethod() == 2) {
				client.setDoOutput(true);
				client.setDoInput(true);
				client.setRequestMethod("POST");
				if (isMultipart) {
					client.setRequestProperty("Content-Type",
							"multipart/form-data;boundary=" + boundary);
					client.setRequestProperty("connection", "keep-alive");
					client.setRequestProperty("Charsert", "UTF-8");
				} else {
					client.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");
				}
			}

			// The method and headers are set before connect; the body is written after it.
			client.connect();

			if (requestParams.getMethod() == 2) {

				if (!isMultipart) {
					OutputStreamWriter writer = new OutputStreamWriter(
							client.getOutputStream(), "UTF-8");
					writer.write(requestParams.buildQuery());
					writer.flush();
					writer.close();
				} else {

					File cacheFile = requestParams.getCacheFile();
					// A null cache file sends the multipart headers with an empty body.
					if (cacheFile != null) {

						DataOutputStream outStream = new DataOutputStream(
								client.getOutputStream());
						// Writes a single part: the boundary line, a Content-Disposition naming
						// the field by getCacheKey and the file name, the content type, a blank
						// line, the file bytes, then CRLF and the closing boundary.
						StringBuffer sb = new StringBuffer();
						sb.append("--");
						sb.append(boundary);
						sb.append("\r\n");
						sb.append("Content-Disposition: form-data; name=\""
								+ requestParams.getCacheKey() + "\"; filename=\""
								+ cacheFile.getName() + "\"\r\n");
						sb.append("Content-Type: application/octet-stream; charset=utf-8"
								+ "\r\n");
						sb.append("\r\n");
						outStream.write(sb.toString().getBytes());

						try {
							is = new FileInputStream(cacheFile);
							byte[] buffer = new byte[1024];
							int len = 0;
							while ((len = is.read(buffer)) != -1) {
								outStream.write(buffer, 0, len);
							}
							outStream.write("\r\n".getBytes());
							outStream
									.write(("--" + boundary + "--\r\n").getBytes());
							is.close();
							outStream.flush();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}

			}

			// Only a 200 reply returns data. Every line gets a trailing newline, so a body of a,
			// CRLF, b comes back as a, LF, b, LF.
			if (HttpURLConnection.HTTP_OK == client.getResponseCode()) {
				// 获取服务器数据
				is = client.getInputStream();
				BufferedReader in = new BufferedReader(
						new InputStreamReader(is, "utf-8"));
				StringBuffer temp = new StringBuffer();
				String line = "";
				while ((line = in.readLine()) != null) {
					temp.append(line);
					temp.append("\n");
				}
				String data = temp.toString();

				return data;
			} else {
				throw new IOException();
			}
		} finally {
			// Closes whichever stream is is holds, the upload file or the response, and always
			// disconnects.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (client != null) {
				client.disconnect();
			}
		}
	}

	/**
	 * 功能描述：获取完整的请求地址
	 * 
	 * @return 请求地址
	 */
	private String getRequestUrl() throws UnsupportedEncodingException {

		// Called twice per request, once in doInBackground and once in sendRequest, so buildUrl
		// runs twice.
		String url = requestParams.buildUrl(context);
		return url;
	}

}
