/*
 * Checks, against a local MockWebServer, that OkHttpNoSseFormBodyPoster.post sends a map as a
 * URL-encoded form POST carrying the given headers and returns the response body, and that a 500
 * reply raises a RuntimeException naming the code. Each test queues one canned response before
 * calling post, then inspects what was sent through takeRequest.
 */
package com.gitee.pelrera.sse.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;

public class OkHttpNoSseFormBodyPosterTest {

	/**
	 * As a JUnit rule the server starts before each test and shuts down after it, so every test
	 * gets its own empty response queue.
	 */
	@Rule
	public MockWebServer server = new MockWebServer();

	@Test
	public void postsTheMapAsAFormAndReturnsTheBody() throws Exception {
		server.enqueue(new MockResponse().setBody("ok"));
		// LinkedHashMap keeps insertion order, which is why the expected encoded body lists name
		// before q.
		Map<String, String> form = new LinkedHashMap<>();
		form.put("name", "tom");
		// The ampersand must arrive as %26; left raw it would split the value into a separate
		// field.
		form.put("q", "a&b");

		String body = OkHttpNoSseFormBodyPoster.post(form, server.url("/form").toString(), Collections.singletonMap("X-Token", "t1"));

		assertEquals("ok", body);
		RecordedRequest request = server.takeRequest();
		assertEquals("POST", request.getMethod());
		assertEquals("/form", request.getPath());
		assertEquals("name=tom&q=a%26b", request.getBody().readUtf8());
		assertEquals("application/x-www-form-urlencoded", request.getHeader("Content-Type"));
		assertEquals("t1", request.getHeader("X-Token"));
	}

	@Test
	public void nonOkStatusThrowsWithTheCode() throws Exception {
		server.enqueue(new MockResponse().setResponseCode(500).setBody("boom"));
		try {
			// Both the form and the headers are null here, and the request is still expected to go
			// out with an empty body.
			OkHttpNoSseFormBodyPoster.post(null, server.url("/form").toString(), null);
			fail("expected a RuntimeException");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("code = 500"));
		}
		assertEquals("", server.takeRequest().getBody().readUtf8());
	}

}
