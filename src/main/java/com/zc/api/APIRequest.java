package com.zc.api;

import com.zc.auth.ZCAuthBeanFactory;
import com.zc.common.ZCProjectConfig;
import com.zc.exception.ZCServerException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Route;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * This class frames http requests and turns it to be an appropriate Catalyst
 * API request. It sets the required user configurable values such as
 * URLs, headers, etc. It also constructs the request entity and sets the value
 * to it as configured.
 */
public class APIRequest {

	/**
	 * Shared by every APIRequest and built once, on the first call to getHttpClient, so the proxy
	 * settings and timeouts are read from the environment only at that time.
	 */
	private static volatile OkHttpClient httpClient;
	private String apiName;
	private ZCProjectConfig projectConfig;
	private APIConstants.RequestMethod requestMethod;
	private HashMap<String, String> headers = new HashMap<>();
	private HashMap<String, String> params = new HashMap<>();
	private HashMap<String, Object> postData = new HashMap<>();
	private JSONObject requestBody = null;
	private JSONArray requestBodyList = null;
	private Response httpResponse = null;
	private String url = null;
	private Request.Builder requestBuilder;
	private RequestBody entity;
	private SERVICE serviceType;
	/**
	 * Defaults to true, so executeRequest passes the request to the auth handler unless a caller
	 * sets this to false.
	 */
	private Boolean authNeeded = true;

	private Boolean adminScope = true;

	private APIConstants.COMPONENTS componentName;

	/**
	 * Returns the component name of the API Request
	 * @return component name
	 */
	public APIConstants.COMPONENTS getComponentName() {
		return this.componentName;
	}

	/**
	 * Sets the component name for the API Request
	 * @param componentName
	 */
	public void setComponentName(APIConstants.COMPONENTS componentName) {
		this.componentName = componentName;
	}

	/**
	 * Return the apiName of the request.
	 *
	 * @return apiName
	 */
	public String getApiName() {
		return apiName;
	}

	/**
	 * Set the name of api used to build the request url.
	 *
	 * @param name string
	 */
	public void setApiName(String name) {
		this.apiName = name;
	}

	/**
	 * Set the url for the Request.
	 *
	 * @param url string
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Set the authentication needed to true/false.
	 *
	 * @param authNeeded
	 */
	public void setAuthNeeded(Boolean authNeeded) {
		this.authNeeded = authNeeded;
	}

	/**
	 * Retrieves Whole Header Details as key and value pair.
	 *
	 * @return Header HashMap
	 */
	public HashMap<String, String> getHeaders() {
		return headers;
	}

	/**
	 * Sets Multiple Header values here with key and value pair.
	 *
	 * @param headers
	 */
	public void setHeaders(HashMap<String, String> headers) {
		this.headers = headers;
	}

	/**
	 * Retrieve query params with Key Value pairs.
	 *
	 * @return query params
	 */
	public HashMap<String, String> getParams() {
		return params;
	}

	/**
	 * Set multiple query parameters for the request url.
	 *
	 * @param params
	 */
	public void setParams(HashMap<String, String> params) {
		this.params = params;
	}

	/**
	 * Retrieve Multiple Post Data from HttpRequest.
	 *
	 * @return HashMap
	 */
	public HashMap<String, Object> getPostData() {
		return postData;
	}

	/**
	 * Set Request to Post Multiple Post Data.
	 *
	 * @param postData HashMap
	 */
	public void setPostData(HashMap<String, Object> postData) {
		this.postData = postData;
	}

	/**
	 * Retrieve RequestBody.
	 *
	 * @return requestBody
	 */
	public JSONObject getRequestBody() {
		return requestBody;
	}

	/**
	 * Set RequestBody.
	 *
	 * @param requestBody
	 */
	public void setRequestBody(JSONObject requestBody) {
		this.requestBody = requestBody;
	}

	/**
	 * Get the RequestBuilder,
	 *
	 * @return requestBuilder
	 */
	public Request.Builder getRequestBuilder() {
		return this.requestBuilder;
	}

	/**
	 * Set the Request Builder.
	 *
	 * @param requestBuilder
	 */
	public void setRequestBuilder(Request.Builder requestBuilder) {
		this.requestBuilder = requestBuilder;
	}

	/**
	 * Retrieve Entity Details.
	 *
	 * @return entity
	 */
	public RequestBody getEntity() {
		return this.entity;
	}

	/**
	 * Set the RequestBody to entity.
	 *
	 * @param entity
	 */
	public void setEntity(RequestBody entity) {
		this.entity = entity;
	}

	/**
	 * Check Whether request are called from Admin Scope or Client Scope.
	 *
	 * @return adminScope
	 */
	public Boolean getAdminScope() {
		return adminScope;
	}

	/**
	 * Set wheteher request are called from Admin Scope or Client Scope.
	 *
	 * @param adminScope
	 */
	public void setAdminScope(Boolean adminScope) {
		this.adminScope = adminScope;
	}

	/**
	 * Get HttpResponse from API
	 *
	 * @return httpResponse
	 */
	public Response getHttpResponse() {
		return httpResponse;
	}

	/**
	 * Set httpResponse from API
	 *
	 * @param httpResponse
	 */
	public void setHttpResponse(Response httpResponse) {
		this.httpResponse = httpResponse;
	}

	/**
	 * Set to true only after the HTTP call returns. It stays false if execute throws.
	 */
	private boolean isRequestExecuted = false;

	public boolean isRequestExecuted() {
		return isRequestExecuted;
	}

	public void setRequestExecuted(boolean isRequestExecuted) {
		this.isRequestExecuted = isRequestExecuted;
	}

	/**
	 * Frame the url from the api name when no url has been set.
	 */
	public void constructUrl() {
		// An explicitly set url wins. Otherwise apiName is appended with no separator added, e.g.
		// apiName "x" gives APP_BASE_URL + "x".
		if (this.url == null) {
			this.url = APIConstants.APP_BASE_URL + this.apiName;
		}
	}

	/**
	 * To get the Request Method.
	 *
	 * @return requestMethod
	 */
	public APIConstants.RequestMethod getRequestMethod() {
		return requestMethod;
	}

	/**
	 * To set the Request Method.
	 *
	 * @param requestMethod
	 */
	public void setRequestMethod(APIConstants.RequestMethod requestMethod) {
		this.requestMethod = requestMethod;
	}

	/**
	 * To get the Request Body list.
	 *
	 * @return requestBodyList
	 */
	public JSONArray getRequestBodyList() {
		return requestBodyList;
	}

	/**
	 * To set the expected Request Body.
	 *
	 * @param requestBodyList
	 */
	public void setRequestBodyList(JSONArray requestBodyList) {
		this.requestBodyList = requestBodyList;
	}

	/**
	 * To get the request project Details.
	 *
	 * @return projectConfig
	 */
	public ZCProjectConfig getProjectConfig() {
		return projectConfig;
	}

	/**
	 * To set the request project details.
	 *
	 * @param config
	 */
	public void setRequestProject(ZCProjectConfig config) {
		this.projectConfig = config;
	}

	/**
	 * To get the request service type.
	 *
	 * @return serviceType
	 */
	public SERVICE getServiceType() {
		return serviceType;
	}

	/**
	 * To set the request service type.
	 *
	 * @param serviceType
	 */
	public void setServiceType(SERVICE serviceType) {
		this.serviceType = serviceType;
	}

	/**
	 * This function gets called during execution of the request. It will
	 * delegate to framing url and header. Also it will insert end point.
	 *
	 * @throws Exception
	 */
	public void executeRequest() throws Exception {
		// A fresh builder on each call. The JSON entity is set before the post data so that
		// non-empty multipart data replaces it. Headers go on before authentication so the auth
		// handler works on a builder that already carries them. Method and entity are applied
		// last, after the entity is final.
		this.setRequestBuilder(new Request.Builder());
		setRequestEntity();
		setRequestPostParams();
		setRequestHeaders();
		if(authNeeded){
			authenticateRequest();
		}
		setRequestParams();
		applyRequestMethod();
		// Tracking is optional. A null component name or any tracker failure leaves tracker null
		// and the call still goes out.
		APMCustomTracker tracker = null;
		try{
			if(this.componentName!=null){
				tracker = new APMCustomTracker("CATALYST_COMPONENT_CALL",this.componentName.getName());
			}	
		}catch(Exception e){
			
		}
		// Blocks until a response arrives. An exception here skips tracker.stop() and leaves
		// isRequestExecuted false.
		this.httpResponse = getHttpClient().newCall(getRequestBuilder().build())
				.execute();
		if(tracker!=null){
			tracker.stop();
		}
		this.isRequestExecuted = true;
	}
	
	/**
	 * OkHttp calls this when a proxy asks for credentials. The user and password are re-read from
	 * the environment at each challenge. It is attached only when getHttpClient configures a
	 * proxy.
	 */
	Authenticator authenticator = new Authenticator() {
		  public Request authenticate(Route route, Response response) throws IOException {
		    
			  String credential = Credentials.basic(System.getenv("PROXY_USER"), System.getenv("PROXY_PASSWORD"));
		    return response.request().newBuilder()
		        .header("Proxy-Authorization", credential)
		        .build();
		    
		  }
	};
	
	/**
     * To set request params as url query parameters
     *
     * @throws Exception
     */
	private void setRequestParams() throws Exception {

		// url must be an absolute http or https URL, because HttpUrl.parse returns null for
		// anything else.
		HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				// Values are form-encoded here and added as already encoded so OkHttp does not
				// encode them twice, e.g. "a b&c" is sent as "a+b%26c". Keys are added unencoded,
				// and a null value throws.
				httpBuilder.addEncodedQueryParameter(param.getKey(), URLEncoder.encode(param.getValue(), "UTF-8"));
			}
		}
		
		this.getRequestBuilder().url(httpBuilder.build());
    }

    /**
     * To set request header
     *
     * @throws Exception
     */
    private void setRequestHeaders() throws Exception {

        // addHeader appends rather than replaces, so a caller header named USER-AGENT is sent
        // alongside the fixed one below.
        HashMap<String, String> headers = this.getHeaders();
        Iterator<String> headersIterator = headers.keySet().iterator();
        while (headersIterator.hasNext()) {
            String name = headersIterator.next();
            this.getRequestBuilder().addHeader(name, headers.get(name));
        }
        this.getRequestBuilder().addHeader("USER-AGENT", "zcatalyst-java/1.12.0");

        // The org header is added only when the environment variable is set.
        if(System.getenv("X_ZOHO_CATALYST_ORG_ID") != null){
            this.getRequestBuilder().addHeader("CATALYST-ORG", System.getenv("X_ZOHO_CATALYST_ORG_ID"));
        }
    }

	/**
	 * Setting up Headers to the HTTP Request and Delegate task to
	 * AuthTokenHandler for creation and Updating Auth Tokens.
	 *
	 * @throws Exception
	 */
	private void authenticateRequest() throws Exception {
		// The handler receives this whole request and may add to its builder.
		ZCAuthBeanFactory.getAuthHandler().authenticateRequest(this);
	}

	/**
	 * This method iterates set of post parameters set by the user. This will add
	 * the post parameters in the http request parameter.
	 *
	 * @throws Exception
	 */
	private void setRequestPostParams() throws Exception {
		// Multipart data is built only for non-empty postData. Otherwise the JSON entity from
		// setRequestEntity stays in place.
		MultipartBody.Builder multipartBody = new MultipartBody.Builder();
		if (this.postData != null && !this.postData.isEmpty()) {
			Iterator<Map.Entry<String, Object>> postParamsIter = this.postData
					.entrySet().iterator();
			while (postParamsIter.hasNext()) {
				Map.Entry<String, Object> entry = postParamsIter.next();
				String paramName = entry.getKey();
				Object paramValue = entry.getValue();
				// Each list element becomes its own part under the same name, in list order. Parts
				// follow HashMap iteration order, not insertion order.
				if (paramValue instanceof List) {
	                for (Object eachParamValue : (List<?>) paramValue) {
	                	constructMultiPartData(paramName, eachParamValue, multipartBody);
	                }
	            }
				else {
					constructMultiPartData(paramName, paramValue, multipartBody);
				}
			}
			this.setRequestBody(multipartBody.build());
		}
	}

	/**
	 * Method to add a multipart form part based on type of param
	 * value. Input streams are skipped.
	 * @param paramName
	 * @param paramValue
	 * @param multipartBody
	 * 
	 */
	private void constructMultiPartData(String paramName, Object paramValue, MultipartBody.Builder multipartBody) {
		// Files are sent with their own file name as octet-stream. InputStream values add no part,
		// and any other value is sent as its toString(), so a null value throws.
		if (paramValue instanceof File) {
			multipartBody.setType(MultipartBody.FORM)
					.addFormDataPart(
							paramName,
							((File) paramValue).getName(),
							RequestBody.create(
									MediaType.parse(APIConstants.CONTENT_TYPE.OCTET_STREAM.getType()),
									((File) paramValue)));
		} else if (!(paramValue instanceof InputStream)) {
			multipartBody.setType(MultipartBody.FORM)
					.addFormDataPart(paramName, paramValue.toString())
					.build();
		}
	}

	/**
	 * This method prepares the final HTTP entity from the JSON request body
	 * or the JSON request body list.
	 *
	 * @throws Exception
	 */
	private void setRequestEntity() throws Exception {
		// A JSON object body takes precedence. The body list is used only when the first branch
		// does not apply.
		RequestBody requestBody = null;
		if (this.getRequestBody() != null
				&& !this.requestMethod.equals(APIConstants.RequestMethod.GET.getMethod())) {
			requestBody = RequestBody.create(MediaType
					.parse(APIConstants.CONTENT_TYPE.APPLICATION_JSON.getType()), this.requestBody
					.toString());
		}
		else if (this.getRequestBodyList() != null) {
			requestBody = RequestBody.create(MediaType
					.parse(APIConstants.CONTENT_TYPE.APPLICATION_JSON.getType()), this.requestBodyList
					.toString());
		}
		this.setRequestBody(requestBody);
	}

	/**
	 * Sets the request body with the passed body.
	 *
	 * @param requestBody Request body which need to be used in the request
	 */
	private void setRequestBody(RequestBody requestBody) {
		// A null body never clears an entity set earlier, so the multipart body replaces the JSON
		// one only when it exists.
		if (requestBody != null) {
			this.setEntity(requestBody);
		}
	}

    /**
     * Applies the configured request method and entity to the request builder.
     */
	private void applyRequestMethod() {
		// GET sends no body even when an entity was built. OkHttp rejects a null body for POST,
		// PUT and PATCH. DELETE sends a body only when one exists. Any other method leaves the
		// builder's default GET.
		switch (requestMethod) {
		case GET:
			 getRequestBuilder().get();
			 break;
		case POST:
			getRequestBuilder().post(this.entity);
			break;
		case PUT:
			getRequestBuilder().put(this.entity);
			break;
		case PATCH:
			 getRequestBuilder().patch(this.entity);
			 break;
		case DELETE:
			 if (this.entity != null) {
				 getRequestBuilder().delete(this.entity);
				 break;
			 }
			 getRequestBuilder().delete();
			 break;
		default:
			break;
		}

	}
	
	private OkHttpClient getHttpClient() {
		// Environment changes after the first call have no effect on the shared client.
		if(httpClient == null) {
			OkHttpClient client = new OkHttpClient();
			String proxyHost = System.getenv("PROXY_HOST");
	        String proxyPort = System.getenv("PROXY_PORT");
	        String proxyUser = System.getenv("PROXY_USER");
	        String proxyPassword = System.getenv("PROXY_PASSWORD");
	        // A proxy is used only when all four variables are non-empty. PROXY_PORT must parse as
	        // an int, or a NumberFormatException is thrown.
	        if(proxyHost != null && !proxyHost.isEmpty() && proxyPort != null && !proxyPort.isEmpty() && proxyUser != null && !proxyUser.isEmpty() && proxyPassword != null && !proxyPassword.isEmpty()) {
	        	Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, Integer.parseInt(proxyPort)));
	        	client = client.newBuilder().proxy(proxy).proxyAuthenticator(authenticator).build();
	        }
	        
	        // Connect timeout: time to establish connection
	        // Write timeout: time to write request body
	        // Read timeout: time waiting for response
	        client = client.newBuilder()
	                .connectTimeout(1, TimeUnit.MINUTES)
	                .writeTimeout(1, TimeUnit.MINUTES)
	                .readTimeout(30, TimeUnit.SECONDS)
	                .build();
	        // Published only once fully configured, so other threads never see a client without
	        // the proxy or timeouts.
	        httpClient = client;
			return httpClient;
		} else {
			return httpClient;
		}
	}

   
    /**
     * To get the APIResponse from the Request Response.
     *
     * @return APIResponse
     * @throws Exception
     */
    public APIResponse getResponse() throws Exception {
		// Parsing in APIResponse can throw ZCServerException for error statuses or a failure
		// payload.
		this.constructUrl();
        this.executeRequest();
        return new APIResponse(this.httpResponse);
    }

    /**
     * With unParsed true the status and body are not read, and the caller works with the raw
     * response.
     */
    public APIResponse getResponse(Boolean unParsed) throws Exception {
        this.constructUrl();
        this.executeRequest();
        return new APIResponse(this.httpResponse, unParsed);
    }

    /**
     * Every failure is rethrown as ZCServerException carrying only the message; the original
     * exception is not kept.
     */
    public FileAPIResponse getFileResponse() throws ZCServerException {
    	try {
			this.constructUrl();
			this.executeRequest();
			return new FileAPIResponse(this.httpResponse);
		} catch (Exception e) {
			throw new ZCServerException(e.getMessage());
		}
    }

}
