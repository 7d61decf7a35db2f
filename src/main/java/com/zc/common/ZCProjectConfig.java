package com.zc.common;

/**
 * The project's credentials for its requests: an admin token and a user token.
 */
public class ZCProjectConfig {

	private final String adminToken;
	private final String userToken;

	/**
	 * @param adminToken token sent for requests in admin scope
	 * @param userToken  token sent for requests in client scope
	 */
	public ZCProjectConfig(String adminToken, String userToken) {
		this.adminToken = adminToken;
		this.userToken = userToken;
	}

	/**
	 * @return the admin token
	 */
	public String getAdminToken() {
		return adminToken;
	}

	/**
	 * @return the user token
	 */
	public String getUserToken() {
		return userToken;
	}
}
