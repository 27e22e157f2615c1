/*
 * Sends a blocking form-encoded POST with OkHttp and returns the response body as a string. The
 * two shorter overloads fill in a 100-second read timeout and then turn on request and response
 * logging, so every call ends in the six-argument method that does the work. Each call builds its
 * own client, so no state is shared between calls.
 */
package com.gitee.pelrera.sse.other;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OkHttpNoSseFormBodyPoster {

	private static final Logger log = LoggerFactory.getLogger(OkHttpNoSseFormBodyPoster.class);

	/**
	 * POST form
	 */
	public static String post(Map<String, String> formBodyMap, String url, Map<String, String> headers) throws IOException {
		return post(formBodyMap, url, headers, 100);
	}

	public static String post(Map<String, String> formBodyMap, String url, Map<String, String> headers, int timeoutSeconds) throws IOException {
		return post(formBodyMap, url, headers, timeoutSeconds, true, true);
	}

	/**
	 * Null maps are treated as empty, so a null form sends an empty form body and a null header
	 * map sends no headers. Returns the body text on code 200 and null when a 200 carries no body.
	 * Any other code throws RuntimeException, including other 2xx codes such as 201 or 204.
	 */
	public static String post(Map<String, String> formBodyMap, String url, Map<String, String> headers, int timeoutSeconds, boolean logReq, boolean logRes) throws IOException {
		formBodyMap = formBodyMap == null ? new HashMap<>() : formBodyMap;
		// The JSON rendering is used only by the begin log line; the request itself carries the
		// form encoding built below.
		String requestJson = JSONObject.toJSONString(formBodyMap);
		FormBody.Builder builderFormBody = new FormBody.Builder();
		for (Map.Entry<String, String> entry : formBodyMap.entrySet()) {
			builderFormBody.add(entry.getKey(), entry.getValue());
		}
		FormBody formBody = builderFormBody.build();

		// 请求头
		headers = headers == null ? new HashMap<>() : headers;
		long currentTimeMillis = System.currentTimeMillis();
		log.info("OkHttpNoSseFormBodyPoster post begin url = {} jsonForm = {} currentTimeMillis = {}", url, logReq ? requestJson : "log not enabled", currentTimeMillis);
		Request.Builder builder = new Request.Builder().url(url).headers(Headers.of(headers)).method("POST", formBody);
		log.info("OkHttpNoSseFormBodyPoster add post header {}", JSONObject.toJSONString(headers));
		Request request = builder.build();
		// The connect timeout is fixed at 100 seconds, and only the read timeout follows
		// timeoutSeconds, so a server that sends nothing for that many seconds is cut off.
		OkHttpClient client = new OkHttpClient()
				.newBuilder()
				.connectTimeout(100, TimeUnit.SECONDS)
				.readTimeout(timeoutSeconds, TimeUnit.SECONDS)
				.build();
		// try-with-resources closes the response on every path, so the body has to be read into a
		// string inside the block before it is returned.
		try (Response response = client.newCall(request).execute()) {
			long currentTimeMillisEnd = System.currentTimeMillis();
			// Elapsed wall time in milliseconds, from before the request was built until the
			// response headers arrive; for example, a start of 1000 and an end of 3500 give 2500.
			long timeConsuming = currentTimeMillisEnd - currentTimeMillis;
			log.info("OkHttpNoSseFormBodyPoster post end url {} response {} {} timeConsuming = {}", url, response.code(), response.message(), timeConsuming);
			if (200 == response.code()) {
				ResponseBody responseBody = response.body();
				if (responseBody != null) {
					String responseString = responseBody.string();
					log.info("OkHttpNoSseFormBodyPoster post end url {} responseString {} {}", url, logRes ? responseString : "log not enabled", currentTimeMillis);
					return responseString;
				}
				log.warn("OkHttpNoSseFormBodyPoster post responseBody is null {}", currentTimeMillis);
				return null;
			}
			log.warn("OkHttpNoSseFormBodyPoster post end url {} response code = {} {}", url, response.code(), currentTimeMillis);
			throw new RuntimeException("OkHttpNoSsePoster post response code = " + response.code());
		} catch (IOException e) {
			log.warn("OkHttpNoSseFormBodyPoster IOException");
			throw e;
		}
	}

}
