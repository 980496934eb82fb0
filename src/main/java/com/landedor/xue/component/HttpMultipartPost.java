/*
 * Uploads one file as a multipart POST on a background thread and reports start, progress and the
 * result to an optional UploadInterface delegate. doInBackground builds the entity and records its
 * full length before sending, and the progress listener turns bytes sent into a percentage against
 * that length. onProgressUpdate and onPostExecute pass along the item's index so the delegate can
 * tell which upload is reporting. The delegate must be set before execute, or willUpload is
 * skipped.
 */
package com.landedor.xue.component;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpMultipartPost extends AsyncTask<String, Integer, String> {


	public File file;
	public Context context;
	public String uploadPath;
	public int index; //上传时，每个项目在控件中的索引

	public UploadInterface delegate;

	/**
	 * Written in doInBackground before the request is sent and read by the progress listener on
	 * each transfer callback.
	 */
	public long totalSize;

	public HttpMultipartPost(Context context, String post_url, int index) {
		this.context = context;
		this.uploadPath = post_url;
		this.index = index;
	}

	@Override
	public void onPreExecute() {
		if (delegate != null) {
			delegate.willUpload();
		}
	}

	@Override
	public String doInBackground(String... filePaths) {

		HttpClient httpClient = new DefaultHttpClient();
		HttpContext httpContext = new BasicHttpContext();
		HttpPost httpPost = new HttpPost(uploadPath);

		try {
			CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(new CustomMultiPartEntity.ProgressListener() {

				@Override
				public void transferred(long num) {
					// Float division keeps small fractions from truncating to 0; for example, 512
					// of 2048 bytes gives 0.25 * 100 = 25.
					publishProgress((int) ((num / (float) totalSize) * 100));
				}
			});

			// Only the first path is used; calling execute with no arguments throws inside the
			// try, so the result is null.
			file = new File(filePaths[0]);
			multipartContent.addPart("upfile", new FileBody(file));

			// Must follow addPart so the length includes the file part the percentages are
			// measured against.
			totalSize = multipartContent.getContentLength();

			httpPost.setEntity(multipartContent);
			HttpResponse response = httpClient.execute(httpPost, httpContext);

			return EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
			System.out.println(e);
		}
		// Reached after any exception, so onPostExecute receives null.
		return null;
	}

	@Override
	public void onProgressUpdate(Integer... progress) {
		if (delegate != null) {
			delegate.uploading(progress[0], index);
		}

	}

	@Override
	public void onPostExecute(String result) {
		if (delegate != null) {
			delegate.didSucessUpload(file, result, index);
		}

		// a failed upload yields no response body to parse
		if (result == null) {
			return;
		}

		JSONObject jObject;
		try {
			jObject = new JSONObject(result);
			String code = jObject.getString("code");

			// getString above throws JSONException when "code" is absent, and the catch below
			// handles it.
			if (!jObject.isNull("code") && code.equals("E0000000")) {
				JSONObject dataJObject = jObject.getJSONObject("data");
				String src = dataJObject.getString("src");

				Log.e("xxx", "src = " + src);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
