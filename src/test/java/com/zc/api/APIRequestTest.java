package com.zc.api;

import static com.zc.api.APIConstants.RequestMethod.DELETE;
import static com.zc.api.APIConstants.RequestMethod.GET;
import static com.zc.api.APIConstants.RequestMethod.PATCH;
import static com.zc.api.APIConstants.RequestMethod.POST;
import static com.zc.api.APIConstants.RequestMethod.PUT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class APIRequestTest extends MockServerTest {

	private RecordedRequest send(APIRequest request) throws Exception {
		enqueue(200, "{\"status\":\"success\",\"data\":{}}");
		request.getResponse();
		return server.takeRequest();
	}

	@Test
	void getByApiNameSendsPathEncodedQueryAndHeaders() throws Exception {
		APIRequest request = request(GET, "table/rows");
		HashMap<String, String> params = new HashMap<>();
		params.put("name", "a b&c");
		params.put("limit", "2");
		request.setParams(params);

		RecordedRequest recorded = send(request);

		assertEquals("GET", recorded.getMethod());
		assertTrue(recorded.getPath().startsWith("/baas/v1/table/rows?"), recorded.getPath());
		assertTrue(recorded.getPath().contains("name=a+b%26c"), recorded.getPath());
		assertTrue(recorded.getPath().contains("limit=2"), recorded.getPath());
		assertEquals("zcatalyst-java/1.12.0", recorded.getHeader("USER-AGENT"));
		assertEquals(System.getenv("X_ZOHO_CATALYST_ORG_ID"), recorded.getHeader("CATALYST-ORG"));
		assertTrue(request.isRequestExecuted());
	}

	@Test
	void jsonBodyGoesOutWithEachMethod() throws Exception {
		JSONObject row = new JSONObject();
		row.put("name", "x");
		for (APIConstants.RequestMethod method : new APIConstants.RequestMethod[] { POST, PUT, PATCH, DELETE }) {
			APIRequest request = request(method, "table/rows");
			request.setRequestBody(row);
			RecordedRequest recorded = send(request);
			assertEquals(method.getMethod(), recorded.getMethod());
			assertEquals(row.toString(), recorded.getBody().readUtf8());
			assertTrue(recorded.getHeader("Content-Type").startsWith("application/json"));
		}

		JSONArray rows = new JSONArray();
		rows.add(row);
		rows.add(row);
		APIRequest list = request(POST, "table/rows");
		list.setRequestBodyList(rows);
		assertEquals(rows.toString(), send(list).getBody().readUtf8());

		RecordedRequest delete = send(request(DELETE, "table/rows"));
		assertEquals("DELETE", delete.getMethod());
		assertEquals(0, delete.getBodySize());
	}

	@Test
	void postDataBecomesMultipartParts(@TempDir Path dir) throws Exception {
		File file = dir.resolve("report.txt").toFile();
		Files.write(file.toPath(), "file-bytes".getBytes("UTF-8"));
		HashMap<String, Object> postData = new HashMap<>();
		postData.put("file", file);
		postData.put("tags", Arrays.asList("a", "b"));
		postData.put("note", "hello");
		postData.put("stream", new ByteArrayInputStream(new byte[] { 1 }));
		APIRequest request = request(POST, "files");
		request.setPostData(postData);

		RecordedRequest recorded = send(request);

		assertTrue(recorded.getHeader("Content-Type").startsWith("multipart/form-data"));
		String body = recorded.getBody().readUtf8();
		assertEquals(4, body.split("Content-Disposition", -1).length - 1, body);
		assertTrue(body.contains("name=\"file\"; filename=\"report.txt\""), body);
		assertTrue(body.contains("file-bytes"), body);
		assertTrue(body.contains("\r\n\r\na\r\n") && body.contains("\r\n\r\nb\r\n") && body.contains("hello"), body);
		assertFalse(body.contains("name=\"stream\""), body);
	}

	@Test
	void componentCallIsTracked() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setErr(new PrintStream(captured, true));
		try {
			send(request(GET, "table/rows"));
			assertEquals("", captured.toString());
			APIRequest request = request(GET, "table/rows");
			request.setComponentName(APIConstants.COMPONENTS.DATA_STORE);
			send(request);
		} finally {
			System.setErr(err);
		}
		String[] lines = captured.toString().trim().split("\n");
		assertEquals(1, lines.length);
		assertTrue(lines[0].contains("DataStore"), lines[0]);
	}
}
