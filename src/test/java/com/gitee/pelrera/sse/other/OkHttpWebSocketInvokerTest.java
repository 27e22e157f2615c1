/*
 * Tests OkHttpWebSocketInvoker.invoke against a MockWebServer that upgrades the request to a
 * WebSocket and scripts the server side with a listener. The call blocks, returning the text
 * frames received until the server closes, and latches let the test observe from the server side
 * whether the client answered the close or dropped the socket. Further tests interrupt the blocked
 * caller and point it at a stopped server.
 */
package com.gitee.pelrera.sse.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Rule;
import org.junit.Test;

public class OkHttpWebSocketInvokerTest {

	@Rule
	public MockWebServer server = new MockWebServer();

	@Test(timeout = 30000)
	public void returnsEveryMessageUntilTheServerCloses() throws Exception {
		// Released only when the server side sees the close completed, which requires the client
		// to answer the close frame.
		CountDownLatch closed = new CountDownLatch(1);
		server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
			@Override
			public void onMessage(WebSocket webSocket, String text) {
				// On the first message the server replies twice, then closes with the normal code
				// 1000, so exactly two frames are expected back.
				webSocket.send("got " + text);
				webSocket.send("second");
				webSocket.close(1000, "done");
			}

			@Override
			public void onClosed(WebSocket webSocket, int code, String reason) {
				closed.countDown();
			}
		}));

		// Blocks until the server's close, returning the frames in arrival order.
		List<String> messages = OkHttpWebSocketInvoker.invoke("{\"q\":1}", server.url("/ws").toString());

		assertEquals(Arrays.asList("got {\"q\":1}", "second"), messages);
		assertEquals("/ws", server.takeRequest().getPath());
		assertTrue("client answers the server's close", closed.await(10, TimeUnit.SECONDS));
	}

	@Test(timeout = 30000)
	public void interruptedCallDropsTheSocket() throws Exception {
		CountDownLatch received = new CountDownLatch(1);
		// Released by onFailure, which fires when the client abandons the socket instead of
		// closing it cleanly.
		CountDownLatch dropped = new CountDownLatch(1);
		server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
			@Override
			public void onMessage(WebSocket webSocket, String text) {
				received.countDown();
			}

			@Override
			public void onFailure(WebSocket webSocket, Throwable t, Response response) {
				dropped.countDown();
			}
		}));
		// invoke runs on its own thread so the test can interrupt it while it is blocked.
		Thread caller = new Thread(() -> OkHttpWebSocketInvoker.invoke("{}", server.url("/ws").toString()));
		caller.start();
		// Once the server has the payload, the caller is known to be waiting inside invoke before
		// the interrupt arrives.
		received.await();
		caller.interrupt();
		caller.join();

		assertTrue("socket is cancelled", dropped.await(10, TimeUnit.SECONDS));
	}

	@Test(timeout = 30000)
	public void serverThatIsDownGivesEmptyListAtOnce() throws Exception {
		String url = server.url("/ws").toString();
		// The URL is taken first, then the server is stopped, leaving a port where nothing
		// listens.
		server.shutdown();
		// The five-argument overload is expected to return an empty list rather than throw when
		// the connection fails.
		assertTrue(OkHttpWebSocketInvoker.invoke("{}", url, "r-2", true, true).isEmpty());
	}

}
