package com.zc.auth;

import com.zc.api.APIRequest;
import com.zc.common.ZCProjectConfig;
import com.zc.exception.ZCServerException;

/**
 * Sends the project config's admin token in admin scope, its user token in client scope, as a
 * Bearer Authorization header.
 */
public class ZCTokenAuthHandler implements ZCAuthHandler {

	/**
	 * Sets the Authorization header, replacing any value a caller put there.
	 *
	 * @param request the request about to be sent
	 * @throws ZCServerException when the request has no project config
	 */
	@Override
	public void authenticateRequest(APIRequest request) throws ZCServerException {
		ZCProjectConfig config = request.getProjectConfig();
		if (config == null) {
			throw new ZCServerException("No project config is set for the request");
		}
		String token = request.getAdminScope() ? config.getAdminToken() : config.getUserToken();
		request.getRequestBuilder().header("Authorization", "Bearer " + token);
	}
}
