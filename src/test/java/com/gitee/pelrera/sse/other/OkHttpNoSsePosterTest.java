/*
 * Exercises OkHttpNoSsePoster.post against a local MockWebServer across several overloads: a JSON
 * POST with headers and an OkHttpNoSsePara, a whitespace-only body, a 404 reply and a slow server.
 * Each test queues exactly one response, so the request recorded by takeRequest is the one the
 * call sent. The tests show that success returns the body text, that a bad status raises a
 * RuntimeException ending in the code, and that a timeout surfaces as IOException.
 */
package com.gitee.pelrera.sse.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;

public class OkHttpNoSsePosterTest {

	@Rule
	public MockWebServer server = new MockWebServer();

	@Test
	public void postsJsonWithParaAndReturnsTheBody() throws Exception {
		server.enqueue(new MockResponse().setBody("{\"ok\":true}"));
		OkHttpNoSsePara para = new OkHttpNoSsePara();
		para.setRequestNo("r-1");
		para.setLogSceneKey("scene");
		// The para object bundles the request number, log scene key and timeout into a single
		// argument for the four-argument overload.
		para.setTimeoutSeconds(5);

		String body = OkHttpNoSsePoster.post("{\"a\":1}", server.url("/json").toString(), Collections.singletonMap("X-Token", "t1"), para);

		assertEquals("{\"ok\":true}", body);
		RecordedRequest request = server.takeRequest();
		assertEquals("POST", request.getMethod());
		assertEquals("{\"a\":1}", request.getBody().readUtf8());
		// Matched with startsWith because a charset parameter may follow the media type.
		assertTrue(request.getHeader("Content-Type").startsWith("application/json"));
		assertEquals("t1", request.getHeader("X-Token"));
	}

	@Test
	public void blankBodyIsSentAsEmptyObject() throws Exception {
		server.enqueue(new MockResponse().setBody("done"));
		// A whitespace-only body is replaced by an empty JSON object before sending, as the
		// recorded body shows.
		assertEquals("done", OkHttpNoSsePoster.post("  ", server.url("/json").toString(), null));
		assertEquals("{}", server.takeRequest().getBody().readUtf8());
	}

	@Test
	public void nonOkStatusThrowsWithTheCode() throws Exception {
		// No body is set; only the status code is checked, at the end of the exception message.
		server.enqueue(new MockResponse().setResponseCode(404));
		try {
			OkHttpNoSsePoster.post("{}", server.url("/json").toString(), null, 5);
			fail("expected a RuntimeException");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("code = 404"));
		}
	}

	@Test(expected = IOException.class)
	public void readTimeoutShorterThanTheServerGivesIOException() throws Exception {
		// Headers are held back two seconds while the call passes 1 as its timeout, so the client
		// gives up first; the two false flags are passed as they stand.
		server.enqueue(new MockResponse().setBody("late").setHeadersDelay(2, TimeUnit.SECONDS));
		OkHttpNoSsePoster.post("{}", server.url("/json").toString(), null, 1, false, false);
	}

}
