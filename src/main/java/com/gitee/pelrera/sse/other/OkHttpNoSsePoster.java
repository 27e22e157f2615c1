/*
 * Sends a blocking JSON POST with OkHttp and returns the response body as a string, putting a
 * request number and scene key in front of each log line. The overloads funnel into the method
 * that takes OkHttpNoSsePara. The three-argument one fixes a 100-second read timeout, and the next
 * turns on both body logs. The six-argument one packs everything into a new OkHttpNoSsePara whose
 * request number is the current time in milliseconds and whose scene key stays null. Each call
 * builds its own client.
 */
package com.gitee.pelrera.sse.other;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OkHttpNoSsePoster {

	private static final Logger log = LoggerFactory.getLogger(OkHttpNoSsePoster.class);

	/**
	 * POST json
	 */
	public static String post(String requestJson, String url, Map<String, String> headers) throws IOException {
		return post(requestJson, url, headers, 100);
	}

	public static String post(String requestJson, String url, Map<String, String> headers, int timeoutSeconds) throws IOException {
		return post(requestJson, url, headers, timeoutSeconds, true, true);
	}

	public static String post(String requestJson, String url, Map<String, String> headers, int timeoutSeconds, boolean logReq, boolean logRes) throws IOException {
		OkHttpNoSsePara para = new OkHttpNoSsePara();
		para.setRequestNo(System.currentTimeMillis() + "");
		para.setTimeoutSeconds(timeoutSeconds);
		para.setLogReq(logReq);
		para.setLogRes(logRes);
		return post(requestJson, url, headers, para);
	}

	/**
	 * para must not be null, since its getters are called at once. Returns the body text on code
	 * 200 and null when a 200 has no body. Every other status code throws RuntimeException.
	 */
	public static String post(String requestJson, String url, Map<String, String> headers, OkHttpNoSsePara para) throws IOException {
		int timeoutSeconds = para.getTimeoutSeconds();
		boolean logReq = para.isLogReq();
		boolean logRes = para.isLogRes();
		String logSceneKey = para.getLogSceneKey();
		String requestNo = para.getRequestNo();
		// Converts the threshold to milliseconds to match the elapsed time; the default of 20
		// seconds gives 20000.
		int timeConsumeWarn = para.getTimeConsumeSecondsWarn() * 1000;
		// A null or blank payload is sent as the empty JSON object {}, so the JSON body is never
		// empty text.
		requestJson = StringUtils.isBlank(requestJson) ? new JSONObject().toJSONString() : requestJson;
		// 请求头
		headers = headers == null ? new HashMap<>() : headers;
		long currentTimeMillis = System.currentTimeMillis();
		log.info("{} {} OkHttpNoSsePoster post begin url = {} jsonForm = {} currentTimeMillis = {}", requestNo, logSceneKey, url, logReq ? requestJson : "log not enabled", currentTimeMillis);
		RequestBody body = RequestBody.create(MediaType.parse("application/json"), requestJson);
		Request.Builder builder = new Request.Builder().url(url).headers(Headers.of(headers)).method("POST", body);
		log.info("{} {} OkHttpNoSsePoster add post header {}", requestNo, logSceneKey, headers == null ? "null" : JSONObject.toJSONString(headers));
		Request request = builder.build();
		OkHttpClient client = new OkHttpClient()
				.newBuilder()
				.connectTimeout(100, TimeUnit.SECONDS)
				.readTimeout(timeoutSeconds, TimeUnit.SECONDS)
				.build();
		// The response is closed when the block exits, so the body is read into a string inside
		// it.
		try (Response response = client.newCall(request).execute()) {
			long currentTimeMillisEnd = System.currentTimeMillis();
			long timeConsuming = currentTimeMillisEnd - currentTimeMillis;
			// The test is strictly greater. With the default threshold, a 25000 ms call logs this
			// warning and then the normal end line, while a call of exactly 20000 ms logs only the
			// end line.
			if (timeConsuming > timeConsumeWarn) {
				log.warn("{} {} OkHttpNoSsePoster post long-time url {} response {} {} timeConsuming = {}", requestNo, logSceneKey, url, response.code(), response.message(), timeConsuming);
			}
			log.info("{} {} OkHttpNoSsePoster post end url {} response {} {} timeConsuming = {}", requestNo, logSceneKey, url, response.code(), response.message(), timeConsuming);
			if (200 == response.code()) {
				ResponseBody responseBody = response.body();
				if (responseBody != null) {
					String responseString = responseBody.string();
					log.info("{} {} OkHttpNoSsePoster post end url {} responseString {} {}", requestNo, logSceneKey, url, logRes ? responseString : "log not enabled", currentTimeMillis);
					return responseString;
				}
				log.warn("{} {} OkHttpNoSsePoster post responseBody is null {}", requestNo, logSceneKey, currentTimeMillis);
				return null;
			}
			log.warn("{} {} OkHttpNoSsePoster post end url {} response code = {} {}", requestNo, logSceneKey, url, response.code(), currentTimeMillis);
			throw new RuntimeException("OkHttpNoSsePoster post response code = " + response.code());
		} catch (IOException e) {
			log.warn("{} {} OkHttpNoSsePoster IOException", requestNo, logSceneKey);
			throw e;
		}
	}

}
