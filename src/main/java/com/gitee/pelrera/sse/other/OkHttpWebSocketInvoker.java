/*
 * Opens a WebSocket with OkHttp, sends one text message, and blocks the caller until the
 * connection closes, fails or five minutes pass, then returns the text frames received. The
 * listener runs on OkHttp threads and shares two objects with the caller: a thread-safe list that
 * collects messages and a one-count latch that any close or failure event releases. The caller
 * then closes or cancels the socket and shuts down the dispatcher threads of the client it built
 * for this call.
 */
package com.gitee.pelrera.sse.other;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StopWatch;

public class OkHttpWebSocketInvoker {

	private static final Logger log = LoggerFactory.getLogger(OkHttpWebSocketInvoker.class);

	public static List<String> invoke(String requestJson, String url) {
		// Uses the current time in milliseconds as the request number and logs both the request
		// and each incoming message.
		return invoke(requestJson, url, System.currentTimeMillis() + "", true, true);
	}

	public static List<String> invoke(String requestJson, String url, String requestNo, boolean logReq, boolean logRes) {
		log.info("OkHttpWebSocket invoke url = {} requestNo = {} requestJson = {}", url, requestNo, logReq ? requestJson : "log not enabled");
		Request request = new Request.Builder().url(url).build();
		// With a count of one, whichever of onClosing, onClosed or onFailure fires first releases
		// the wait; later countDown calls on a zero latch do nothing.
		CountDownLatch countDownLatch = new CountDownLatch(1);
		// The list is copy-on-write because onMessage adds to it from an OkHttp thread while the
		// calling thread later reads and returns it.
		List<String> messages = new CopyOnWriteArrayList<>();
		OkHttpClient okHttpClient = new OkHttpClient.Builder()
				.build();
		WebSocket webSocket = okHttpClient.newWebSocket(request, new WebSocketListener() {
			@Override
			public void onMessage(WebSocket webSocket, String text) {
				super.onMessage(webSocket, text);
				if (logRes) {
					log.info("OkHttpWebSocket requestNo = {} text = {}", requestNo, text);
				}
				messages.add(text);
			}

			@Override
			public void onClosed(WebSocket webSocket, int code, String reason) {
				super.onClosed(webSocket, code, reason);
				log.info("OkHttpWebSocket onClosed requestNo = {} reason = {} code = {}", requestNo, reason, code);
				countDownLatch.countDown();
			}

			@Override
			public void onClosing(WebSocket webSocket, int code, String reason) {
				super.onClosing(webSocket, code, reason);
				log.info("OkHttpWebSocket onClosing requestNo = {} code = {} reason = {} ", requestNo, code, reason);
				countDownLatch.countDown();
			}

			@Override
			public void onFailure(WebSocket webSocket, Throwable t, Response response) {
				// A failed handshake or broken connection also ends the wait, so the caller does
				// not sit out the full five minutes.
				countDownLatch.countDown();
				super.onFailure(webSocket, t, response);
				log.warn("OkHttpWebSocket onFailure requestNo = {} ", requestNo, t);
			}

			@Override
			public void onOpen(WebSocket webSocket, Response response) {
				super.onOpen(webSocket, response);
				log.info("OkHttpWebSocket onOpen requestNo = {} ", requestNo);
			}
		});
		StopWatch stopWatch = new StopWatch();
		stopWatch.start();
		boolean send = false;
		try {
			// The message is sent right after newWebSocket returns, without waiting for onOpen,
			// and OkHttp queues it until the connection opens. A false result means it was not
			// queued.
			send = webSocket.send(requestJson);
		} catch (Throwable t) {
			log.warn("OkHttpWebSocket send failed send = {} requestNo = {}", send, requestNo, t);
		}
		boolean await = false;
		try {
			// await returns false on timeout, and the caller then gets whatever messages arrived
			// within the five minutes.
			await = countDownLatch.await(5, TimeUnit.MINUTES);
		} catch (InterruptedException e) {
			log.warn("OkHttpWebSocket countDownLatch await InterruptedException {}", requestNo, e);
			// Restores the interrupt flag for the caller. Because await stays false, the socket is
			// cancelled below.
			Thread.currentThread().interrupt();
		}
		stopWatch.stop();
		double totalTimeSeconds = stopWatch.getTotalTimeSeconds();
		// Answers a close the peer started; drops a socket that timed out or was interrupted.
		if (await) {
			log.info("OkHttpWebSocket end countDownLatch finished {} totalTimeSeconds = {}", requestNo, totalTimeSeconds);
			webSocket.close(1000, null);
		} else {
			log.warn("OkHttpWebSocket end countDownLatch failed {} totalTimeSeconds = {}", requestNo, totalTimeSeconds);
			webSocket.cancel();
		}
		// Stops the dispatcher threads of this client, which is not used again after this call.
		okHttpClient.dispatcher().executorService().shutdown();
		return messages;
	}

}
