import com.zc.api.APIConstants.COMPONENTS;
import com.zc.api.APIConstants.RequestMethod;
import com.zc.api.APIRequest;
import com.zc.common.ZCProjectConfig;
import com.zc.exception.ZCServerException;

import java.io.File;
import java.nio.file.Files;

import org.json.simple.JSONObject;

/**
 * Does a caller's part against the server APP_BASE_URL points at. Arguments: ADMIN_TOKEN USER_TOKEN.
 */
public class Example {

	@SuppressWarnings("unchecked")
	public static void main(String[] args) throws Exception {
		ZCProjectConfig config = new ZCProjectConfig(args[0], args[1]);

		JSONObject note = new JSONObject();
		note.put("title", "First note");
		APIRequest post = request(config, RequestMethod.POST, "datastore/notes");
		post.setRequestBody(note);
		post.getParams().put("source", "example run");
		post.setComponentName(COMPONENTS.DATA_STORE);
		System.out.println("POST: " + post.getResponse().getResponseJSON());

		APIRequest get = request(config, RequestMethod.GET, "datastore/notes");
		get.setComponentName(COMPONENTS.DATA_STORE);
		System.out.println("GET: " + get.getResponse().getResponseJSON());

		File file = File.createTempFile("report", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), "Quarterly report\n".getBytes("UTF-8"));
		APIRequest upload = request(config, RequestMethod.POST, "filestore/report");
		upload.setAdminScope(false);
		upload.getPostData().put("file", file);
		upload.setComponentName(COMPONENTS.FILE_STORE);
		System.out.println("Upload: " + upload.getResponse().getResponseJSON());

		APIRequest download = request(config, RequestMethod.GET, "filestore/report");
		download.setAdminScope(false);
		System.out.print("Download: " + download.getFileResponse().response.body().string());

		APIRequest delete = request(config, RequestMethod.DELETE, "filestore/report");
		System.out.println("DELETE: " + delete.getResponse().getHttpStatusCode());

		try {
			request(config, RequestMethod.GET, "filestore/report").getResponse();
		} catch (ZCServerException e) {
			System.out.println("GET after DELETE: " + e.getCode() + ": " + e.getMessage());
		}
	}

	private static APIRequest request(ZCProjectConfig config, RequestMethod method, String apiName) {
		APIRequest request = new APIRequest();
		request.setRequestProject(config);
		request.setRequestMethod(method);
		request.setApiName(apiName);
		return request;
	}
}
