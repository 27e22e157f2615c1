/*
 * Carries the per-call options for the JSON poster: a request number and a scene key used as log
 * prefixes, the read timeout in seconds (default 30), switches for logging the request and
 * response bodies (both on by default), and a slow-call threshold in seconds (default 20). It is a
 * plain mutable holder, and its setters do no validation.
 */
package com.gitee.pelrera.sse.other;

public class OkHttpNoSsePara {

	/**
	 * 请求编号，用于同步接口的跟踪或打印日志前缀
	 */
	private String requestNo;
	/**
	 * 日志场景值，用于同步接口的跟踪或打印日志前缀
	 */
	private String logSceneKey;
	/**
	 * POST请求超时时间，单位是秒
	 */
	private int timeoutSeconds = 30;
	/**
	 * 是否打印POST请求的请求体日志 默认打印
	 */
	private boolean logReq = true;
	/**
	 * 是否打印POST请求的响应体日志 默认打印
	 */
	private boolean logRes = true;
	/**
	 * 请求耗时大于此值打印警告日志
	 */
	private int timeConsumeSecondsWarn = 20;

	public String getRequestNo() {
		return requestNo;
	}

	public void setRequestNo(String requestNo) {
		this.requestNo = requestNo;
	}

	public String getLogSceneKey() {
		return logSceneKey;
	}

	public void setLogSceneKey(String logSceneKey) {
		this.logSceneKey = logSceneKey;
	}

	public int getTimeoutSeconds() {
		return timeoutSeconds;
	}

	public void setTimeoutSeconds(int timeoutSeconds) {
		this.timeoutSeconds = timeoutSeconds;
	}

	public boolean isLogReq() {
		return logReq;
	}

	public void setLogReq(boolean logReq) {
		this.logReq = logReq;
	}

	public boolean isLogRes() {
		return logRes;
	}

	public void setLogRes(boolean logRes) {
		this.logRes = logRes;
	}

	/**
	 * The threshold is in seconds; the poster multiplies it by 1000 to compare it with elapsed
	 * milliseconds.
	 */
	public int getTimeConsumeSecondsWarn() {
		return timeConsumeSecondsWarn;
	}

	public void setTimeConsumeSecondsWarn(int timeConsumeSecondsWarn) {
		this.timeConsumeSecondsWarn = timeConsumeSecondsWarn;
	}

}
