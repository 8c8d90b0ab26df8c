/*
 * Static helpers that make blocking HTTP calls with Apache HttpClient and return the response body
 * as a String. httpGet and httpPost return the body only on status 200 and return null otherwise.
 * uploadFile and uploadDataAndFile send multipart bodies and return whatever body comes back,
 * whatever the status, or "" if an exception is caught. Each call builds its own
 * DefaultHttpClient, so no connection state is shared between calls, and each call waits until the
 * whole response has been read.
 */
package com.calrezo.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.calrezo.appliction.MyAppliction;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpUtils {
	private static final String CHARSET = "utf-8";// 设置编码
	private static final int TIME_OUT = 10000; // 超时时间
	private static final String TAG = "uploadFile";

	public static final int HTTP_SUCCESS = 10;
	public static final int HTTP_FAILURE = 11;
	public static final int HTTP_ERROR = 12;
	public static final int HTTP_DATA_EMPTY = 13;
	public static final int HTTP_NO_MOEW_DATA = 14;

	/**
	 * uriRoot and uriMethod are joined as they are, with no separator added: root "a/" and method
	 * "b?x=1" request "a/b?x=1". A non-200 status and any caught exception both end in the null
	 * return at the bottom.
	 */
	public static String httpGet(Context context, String uriRoot, String uriMethod) {
		String uriAPI = uriRoot + uriMethod;
		HttpGet httpRequest = new HttpGet(uriAPI);

		try {
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);

			int code = httpResponse.getStatusLine().getStatusCode();
			if (HttpStatus.SC_OK == code) {
				// With no charset argument, EntityUtils uses the charset the response declares and
				// falls back to ISO-8859-1, unlike the UTF-8 decoding in the other methods.
				return EntityUtils.toString(httpResponse.getEntity());
			} else {
				// The status line is both toasted and logged, and the error body is never read;
				// context must be able to show a Toast.
				Toast.makeText(context, "Error Response: " + httpResponse.getStatusLine().toString(), Toast.LENGTH_SHORT).show();
				Log.e("Error Response", httpResponse.getStatusLine().toString());
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	// 将数据保存到服务器
	public static String httpPost(String path, List<NameValuePair> params) {
		String http_return_data = null;
		try {
			HttpEntity tHttpEntity = new UrlEncodedFormEntity(params, HTTP.UTF_8);// 经URL编码的实体。
			HttpPost httpPost = new HttpPost(path);// 设置网络访问路径
			httpPost.setEntity(tHttpEntity); // 设置请求参数
			HttpClient httpClient = new DefaultHttpClient();// 创建默认的连接
			HttpResponse tHttpResponse = httpClient.execute(httpPost); // 获取到返回数据的实体

			HttpEntity entity = tHttpResponse.getEntity();
			if (tHttpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				// The error body is read here only so it can be logged; the throw below goes to
				// the catch, which replaces it with null.
				http_return_data = EntityUtils.toString(entity, HTTP.UTF_8);
				Log.e("http_error", http_return_data);
				throw new IllegalStateException("服务器状态异常");// 服务器返回的状态码不是200，上传失败。
			}
			http_return_data = EntityUtils.toString(entity, HTTP.UTF_8);

		} catch (Exception e) {
			// This reset is needed because the non-200 branch has already stored the error body in
			// http_return_data.
			http_return_data = null;
			e.printStackTrace();
		}
		return http_return_data;

	}

	/**
	 * 上传单个文件
	 * **/
	public static String uploadFile(String filePath, String RequestURL) {
		HttpClient httpclient = new DefaultHttpClient();
		// Starting from "" means a failed upload returns an empty string, not null as httpPost
		// does.
		String result = "";
		httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

		try {
			HttpPost httppost = new HttpPost(RequestURL);
			File file = new File(filePath);
			MultipartEntity mpEntity = new MultipartEntity(); // 文件传输
			// A missing or unreadable file surfaces as an exception once execute writes the body,
			// and the method then returns "".
			FileBody cbFile = new FileBody(file);
			// Needs a logged-in user. If getLoginUser() or its fields are null, the exception is
			// caught and "" is returned.
			StringBody openidBody = new StringBody(MyAppliction.getLoginUser().getOpenid());
			StringBody useridBody = new StringBody(MyAppliction.getLoginUser().getUserid());

			// The body holds three parts, in this order: the user's openid, the userid, and the
			// file under "profilephoto".
			mpEntity.addPart("openid", openidBody);
			mpEntity.addPart("userid", useridBody);
			mpEntity.addPart("profilephoto", cbFile);
			httppost.setEntity(mpEntity);
			System.out.println("executing request " + httppost.getRequestLine());
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();

			// The status is only printed, never checked, so an error page's body is returned as if
			// it were a success.
			System.out.println(response.getStatusLine());
			if (resEntity != null) {
				result = EntityUtils.toString(resEntity, "utf-8");
				if (resEntity != null) {
					// consumeContent releases the entity after its text has been read.
					resEntity.consumeContent();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Shutdown runs whether or not an Exception was caught, closing every connection this
		// call's client opened.
		httpclient.getConnectionManager().shutdown();
		return result;

	}

	/**
	 * 上传数据和本地图片
	 * **/
	public static String uploadDataAndFile(ArrayList<String> pathList, String RequestURL, ArrayList<String> strKey,
			ArrayList<StringBody> strValue) {
		HttpClient httpclient = new DefaultHttpClient();
		String result = "";// 服务端返回值
		httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

		try {
			HttpPost httppost = new HttpPost(RequestURL);

			MultipartEntity mpEntity = new MultipartEntity();
			for (int i = 0; i < strKey.size(); i++) {
				// String fields are added before the files, so they come first in the multipart
				// body.
				mpEntity.addPart(strKey.get(i), strValue.get(i));
			}

			if (pathList.size() > 0) {
				for (int i = 0; i < pathList.size(); i++) {
					File file = new File(pathList.get(i));
					FileBody cbFile = new FileBody(file);
					mpEntity.addPart("questpics", cbFile);
				}

			}

			httppost.setEntity(mpEntity);
			System.out.println("executing request " + httppost.getRequestLine());
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();

			System.out.println(response.getStatusLine());
			if (resEntity != null) {
				result = EntityUtils.toString(resEntity, "utf-8");
				if (resEntity != null) {
					resEntity.consumeContent();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The client is shut down on both the success path and the caught-exception path.
		httpclient.getConnectionManager().shutdown();
		return result;

	}

}
