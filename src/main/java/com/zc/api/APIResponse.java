/*
 * Wraps an OkHttp response. Unless the unparsed flag is set, the constructor maps the status code
 * to a ResponseCode, parses the body as one JSON object and copies the headers. It throws
 * ZCServerException for an authorization error, a bad-request or not-found code, or any body whose
 * status is "failure". Callers then read the parsed object directly or through getResponseJSON,
 * which always returns an array.
 */
package com.zc.api;

import com.zc.exception.ZCServerException;

import java.util.HashMap;
import java.util.logging.Logger;

import okhttp3.Headers;
import okhttp3.Response;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class APIResponse {
    private static final Logger LOGGER = Logger.getLogger(APIResponse.class.getName());

    public Response response;
    protected JSONObject responseJSON;
    protected APIConstants.ResponseCode httpStatusCode;
    private HashMap<String, String> responseHeader;

    public APIResponse(Response httpResponse) throws Exception {
        this.response = httpResponse;
        setHttpStatusCode();
    }

    /**
     * With unParsed true nothing is read, so the body stays unconsumed for the caller, and
     * responseJSON, httpStatusCode and the header map stay null.
     */
    public APIResponse(Response httpResponse, Boolean unParsed) throws Exception {
        this.response = httpResponse;
        if (!unParsed) {
            setHttpStatusCode();
        }
    }

    public void setHttpStatusCode() throws Exception {

        // Authorization errors are rejected before the body is touched, so no JSON parsing is
        // tried on them.
        httpStatusCode = APIConstants.ResponseCode.getEnum(response.code());
        if (APIConstants.ResponseCode.AUTHORIZATION_ERROR == httpStatusCode) {
            throw new ZCServerException("UnAuthorized");
        }
        setResponseJson();
    }

    public void setResponseJson() throws Exception {
        response.headers();
        // No-content and not-modified replies carry no body to parse, so an empty object stands in
        // for them.
        if (APIConstants.ResponseCode.NO_CONTENT == httpStatusCode || APIConstants.ResponseCode.NOT_MODIFIED == httpStatusCode) {
            responseJSON = new JSONObject();
        } else if (APIConstants.ResponseCode.BAD_REQUEST.equals(httpStatusCode) || APIConstants.ResponseCode.NOT_FOUND.equals(httpStatusCode))
        {
            JSONParser parser = new JSONParser();
            // string() consumes the body, so it can be read only once; a top level that is not an
            // object, such as an array, fails this cast.
            JSONObject responseJson = (JSONObject) parser.parse(response.body().string());
            if (responseJson.containsKey("status") && responseJson.get("status").equals("failure")) {
                JSONObject errorResponse = (JSONObject) responseJson.get("data");
                throw new ZCServerException((String) errorResponse.get("error_code"), (String) errorResponse.get("message"));
            }
            // A bad-request or not-found reply always throws: with the server's error code and
            // message when it sent a failure status, and with a generic message otherwise.
            throw new ZCServerException("Bad Request TryAgain");
        } else {
            JSONParser parser = new JSONParser();
            JSONObject responseJson = (JSONObject) parser.parse(response.body().string());
            if (responseJson.containsKey("status") && responseJson.get("status").equals("failure")) {
                JSONObject errorResponse = (JSONObject) responseJson.get("data");
                throw new ZCServerException((String) errorResponse.get("error_code"), (String) errorResponse.get("message"));
            }
            responseJSON = responseJson;
        }
        // Headers are captured only when nothing above has thrown.
        setResponseHeaders();
    }

    public APIConstants.ResponseCode getHttpStatusCode() {
        return httpStatusCode;
    }

    /**
     * Normalizes the data field to an array: {"data":{"id":1}} gives [{"id":1}], {"data":[a,b]}
     * gives [a,b], and an object whose data is neither an object nor an array is returned whole as
     * a one-element array.
     */
    public JSONArray getResponseJSON() {
        if (this.responseJSON.get("data") instanceof JSONObject) {
            JSONArray jsonArray = new JSONArray();
            jsonArray.add(this.responseJSON.get("data"));
            return jsonArray;
        } else if (this.responseJSON.get("data") instanceof JSONArray) {
            return (JSONArray) this.responseJSON.get("data");
        } else {
            JSONArray jsonArray = new JSONArray();
            jsonArray.add(this.responseJSON);
            return jsonArray;
        }
    }

    public JSONObject getActualResponseJSON() {
        return responseJSON;
    }

    public void setResponseHeaders() throws Exception {
        Headers headers = response.headers();
        HashMap<String, String> responseHeaderMap = new HashMap<>();
        // When a header name repeats, only its last value is kept, because each later put replaces
        // the earlier one.
        for(int i = 0; i < headers.size(); i++) {
            responseHeaderMap.put(headers.name(i), headers.value(i));
        }
        this.responseHeader = responseHeaderMap;
    }

    public HashMap<String, String> getResponseHeaders() throws Exception {
        return this.responseHeader;
    }
}
