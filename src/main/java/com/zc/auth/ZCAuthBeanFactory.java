package com.zc.auth;

/**
 * Hands out the project's auth handler.
 */
public class ZCAuthBeanFactory {

	private static final ZCAuthHandler AUTH_HANDLER = new ZCTokenAuthHandler();

	/**
	 * Returns the project's one auth handler.
	 *
	 * @return auth handler
	 */
	public static ZCAuthHandler getAuthHandler() {
		return AUTH_HANDLER;
	}
}
