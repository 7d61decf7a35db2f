package com.zc.api;

import okhttp3.Response;

/**
 * The response to a file download. A successful response is left unparsed, so the caller reads
 * the file's bytes from its response field; an error status is parsed as APIResponse does, which
 * throws for a 401 or a failure payload.
 */
public class FileAPIResponse extends APIResponse {

	/**
	 * Wraps the download's HTTP response.
	 *
	 * @param httpResponse the HTTP response
	 * @throws Exception when an error status or failure payload is parsed
	 */
	public FileAPIResponse(Response httpResponse) throws Exception {
		super(httpResponse, httpResponse.isSuccessful());
	}
}
