package com.zc.auth;

import static com.zc.api.APIConstants.RequestMethod.GET;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zc.api.APIRequest;
import com.zc.api.MockServerTest;
import com.zc.exception.ZCServerException;

import java.util.List;

import org.junit.jupiter.api.Test;

class ZCTokenAuthHandlerTest extends MockServerTest {

	private List<String> authorization(APIRequest request) throws Exception {
		enqueue(200, "{}");
		request.getResponse();
		return server.takeRequest().getHeaders().values("Authorization");
	}

	@Test
	void scopeChoosesTheToken() throws Exception {
		assertEquals("[Bearer admin-token]", authorization(request(GET, "table/rows")).toString());

		APIRequest client = request(GET, "table/rows");
		client.setAdminScope(false);
		client.getHeaders().put("Authorization", "Bearer caller");
		assertEquals("[Bearer user-token]", authorization(client).toString());
	}

	@Test
	void requestWithoutAuthOrConfig() throws Exception {
		APIRequest open = request(GET, "table/rows");
		open.setAuthNeeded(false);
		assertEquals("[]", authorization(open).toString());

		APIRequest noConfig = request(GET, "table/rows");
		noConfig.setRequestProject(null);
		assertThrows(ZCServerException.class, noConfig::getResponse);
	}
}
