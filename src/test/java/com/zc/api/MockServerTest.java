package com.zc.api;

import com.zc.common.ZCProjectConfig;

import java.net.InetAddress;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Runs a MockWebServer where APP_BASE_URL points, so requests go out by api name.
 */
public abstract class MockServerTest {

	protected MockWebServer server;

	@BeforeEach
	void startServer() throws Exception {
		server = new MockWebServer();
		server.start(InetAddress.getByName("127.0.0.1"), HttpUrl.parse(APIConstants.APP_BASE_URL).port());
	}

	@AfterEach
	void stopServer() throws Exception {
		server.shutdown();
	}

	/** A request by api name with the project config's tokens "admin-token" and "user-token". */
	protected static APIRequest request(APIConstants.RequestMethod method, String apiName) {
		APIRequest request = new APIRequest();
		request.setRequestMethod(method);
		request.setApiName(apiName);
		request.setRequestProject(new ZCProjectConfig("admin-token", "user-token"));
		return request;
	}

	protected void enqueue(int code, String body) {
		server.enqueue(new MockResponse().setResponseCode(code).setBody(body));
	}
}
