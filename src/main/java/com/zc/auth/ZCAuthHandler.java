package com.zc.auth;

import com.zc.api.APIRequest;

/**
 * Authenticates a request before it is sent.
 */
public interface ZCAuthHandler {

	/**
	 * Adds the request's credentials to its request builder.
	 *
	 * @param request the request about to be sent
	 * @throws Exception when the request cannot be authenticated
	 */
	void authenticateRequest(APIRequest request) throws Exception;
}
