package com.zc.api;

/**
 * Constants shared by APIRequest, APIResponse and APMCustomTracker.
 */
public class APIConstants {

	/**
	 * Base URL of the REST API, read once from the environment variable APP_BASE_URL. The api
	 * name is appended to it as it is, so it should end with a slash.
	 */
	public static final String APP_BASE_URL = System.getenv("APP_BASE_URL");

	/**
	 * Class name of the APM agent's tracker, loaded by APMCustomTracker when it is present.
	 */
	public static final String APM_CUSTOM_TRACKER_CLASS_NAME = "com.apm.CustomTracker";

	/**
	 * HTTP methods a request can be sent with.
	 */
	public enum RequestMethod {
		GET, POST, PUT, PATCH, DELETE;

		/**
		 * Returns the method's name.
		 *
		 * @return method name
		 */
		public String getMethod() {
			return name();
		}
	}

	/**
	 * Components whose calls are tracked through the APM tracker.
	 */
	public enum COMPONENTS {
		DATA_STORE("DataStore"), FILE_STORE("FileStore");

		private final String name;

		COMPONENTS(String name) {
			this.name = name;
		}

		/**
		 * Returns the component's display name.
		 *
		 * @return display name
		 */
		public String getName() {
			return name;
		}
	}

	/**
	 * Content types of request bodies and parts.
	 */
	public enum CONTENT_TYPE {
		APPLICATION_JSON("application/json"), OCTET_STREAM("application/octet-stream");

		private final String type;

		CONTENT_TYPE(String type) {
			this.type = type;
		}

		/**
		 * Returns the media type.
		 *
		 * @return media type
		 */
		public String getType() {
			return type;
		}
	}

	/**
	 * HTTP status codes that APIResponse handles.
	 */
	public enum ResponseCode {
		SUCCESS(200), NO_CONTENT(204), NOT_MODIFIED(304), BAD_REQUEST(400), AUTHORIZATION_ERROR(401), NOT_FOUND(404);

		private final int code;

		ResponseCode(int code) {
			this.code = code;
		}

		/**
		 * Returns the constant for a status code.
		 *
		 * @param code HTTP status code
		 * @return the constant, or null for a code that is not mapped
		 */
		public static ResponseCode getEnum(int code) {
			for (ResponseCode responseCode : values()) {
				if (responseCode.code == code) {
					return responseCode;
				}
			}
			return null;
		}
	}
}
