package com.zc.api;

import static com.zc.api.APIConstants.RequestMethod.GET;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zc.exception.ZCServerException;

import okhttp3.mockwebserver.MockResponse;

import okio.Buffer;

import org.junit.jupiter.api.Test;

class APIResponseTest extends MockServerTest {

	private static final String NOT_FOUND = "{\"status\":\"failure\",\"data\":{\"error_code\":\"NOT_FOUND\",\"message\":\"No such row\"}}";

	private APIResponse get(int code, String body) throws Exception {
		enqueue(code, body);
		return request(GET, "table/rows").getResponse();
	}

	private ZCServerException failure(int code, String body) {
		return assertThrows(ZCServerException.class, () -> get(code, body));
	}

	@Test
	void dataIsReturnedAsAnArray() throws Exception {
		assertEquals("[{\"id\":1}]", get(200, "{\"status\":\"success\",\"data\":{\"id\":1}}").getResponseJSON().toString());
		assertEquals("[1,2]", get(200, "{\"status\":\"success\",\"data\":[1,2]}").getResponseJSON().toString());
		assertEquals("[{\"id\":3}]", get(200, "{\"id\":3}").getResponseJSON().toString());
		assertTrue(get(204, "").getActualResponseJSON().isEmpty());
	}

	@Test
	void errorStatusesAndFailurePayloadsThrow() {
		assertEquals("UnAuthorized", failure(401, "").getMessage());

		ZCServerException notFound = failure(404, NOT_FOUND);
		assertEquals("NOT_FOUND", notFound.getCode());
		assertEquals("No such row", notFound.getMessage());

		assertEquals("Bad Request TryAgain", failure(400, "{\"message\":\"bad\"}").getMessage());
		assertEquals("NOT_FOUND", failure(200, NOT_FOUND).getCode());
	}

	@Test
	void responseHeadersAreMapped() throws Exception {
		server.enqueue(new MockResponse().setHeader("X-Request-Id", "7").setBody("{}"));
		assertEquals("7", request(GET, "table/rows").getResponse().getResponseHeaders().get("X-Request-Id"));
	}

	@Test
	void unparsedResponseLeavesTheBodyUnread() throws Exception {
		enqueue(404, "not json");
		APIResponse response = request(GET, "table/rows").getResponse(true);
		assertNull(response.getHttpStatusCode());
		assertEquals("not json", response.response.body().string());
	}

	@Test
	void fileDownloadReturnsTheServedBytes() throws Exception {
		byte[] file = { 0, 1, (byte) 0xFF, '{' };
		server.enqueue(new MockResponse().setBody(new Buffer().write(file)));
		assertArrayEquals(file, request(GET, "files/report").getFileResponse().response.body().bytes());

		enqueue(404, NOT_FOUND);
		assertEquals("No such row", assertThrows(ZCServerException.class, () -> request(GET, "files/report").getFileResponse()).getMessage());
	}
}
