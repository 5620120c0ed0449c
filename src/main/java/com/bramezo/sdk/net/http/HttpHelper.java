/*
 * Sends HTTP GET, POST, PUT and DELETE requests through HttpURLConnection and returns response
 * bodies as byte arrays. getHttpURLConnection builds and configures a connection: query string for
 * GET, content type, method, timeouts and extra headers. It also stores that connection in the
 * httpCon field so that disconnect can drop it. executeGet and getRedirectUrl follow redirects by
 * recursion, while executeHttpRequest writes a form, url-encoded or string body to a connection
 * built beforehand. The public cancel flag is polled between 512-byte chunks while sending and
 * receiving, and when useProxy is set the proxy is chosen from the active mobile network's APN.
 */
package com.bramezo.sdk.net.http;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.bramezo.sdk.app.AppContext;
import com.bramezo.sdk.constants.InfoType;
import com.bramezo.sdk.util.StreamUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class HttpHelper {
	private static final String TAG = HttpHelper.class.getName();
	private static Uri PREFERRED_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");

	/**
	 * Timeouts in milliseconds, 30 s to connect and 60 s between reads, applied in
	 * getHttpURLConnection.
	 */
	private static final int TIMEOUT = 30000;// 连接超时值
	private static final int TIMEOUT_SOCKET = 60000;// IO读取超时值
	public static final int MAX_REDIRECTS = 20;// 最多跟随的重定向次数

	/**
	 * Codes returned by checkUserProxy and matched in getProxy.
	 */
	private static final int TYPE_CM_CU_WAP = 0;// cmwap

	private static final int TYPE_CT_WAP = 1;// ctwap
	private static final int TYPE_OTHER_NET = 2;
	/**
	 * Last connection built by getHttpURLConnection; the request methods use a local variable or
	 * parameter of the same name, so only disconnect() reads this field.
	 */
	private HttpURLConnection httpCon = null;

	private final int NET_BUFFER_SIZE = 512;// 缓存区大小
	/**
	 * Cap on collected response bytes: 10 * 1024 * 1024 = 10485760.
	 */
	private final int NET_MAX_SIZE = 10 * 1024 * 1024;// 10M 文件上限大小
	/**
	 * Polled by sendData2Server and getDataFromServer; once true, no further chunks are written or
	 * kept.
	 */
	public boolean cancel;

	private boolean useProxy = false;
	/**
	 * Running total of bytes read by getDataFromServer on this instance; it is added to before the
	 * cancel check, so a discarded chunk is still counted.
	 */
	private int currentResponseLength = 0;// 当前获取的大小
	/**
	 * Depth of the current redirect chain; incremented before each recursive hop and set back to 0
	 * in finally.
	 */
	private int redirects = 0;// 当前请求已跟随的重定向次数

	/**
	 * Returns the body of a 200 response after following redirects; any other status or an
	 * exception gives null. When context is not null, url is resolved against it.
	 */
	public byte[] executeGet(String context, String url) {
		HttpURLConnection httpCon = null;
		try {
			httpCon = getHttpURLConnection(context, url,
					InfoType.GET_REQUEST.toString(), null, null, false);
			int responseCode = httpCon.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				return getDataFromServer(httpCon, responseCode);
			}
			// Follow HTTP 301/302/303/307 redirects, at most MAX_REDIRECTS of them.
			else if ((responseCode == HttpURLConnection.HTTP_MOVED_PERM
					|| responseCode == HttpURLConnection.HTTP_MOVED_TEMP
					|| responseCode == HttpURLConnection.HTTP_SEE_OTHER
					|| responseCode == 307) && redirects++ < MAX_REDIRECTS) {
				// Each hop adds one recursive call. A relative Location resolves against the URL
				// that answered.
				String location = new URL(httpCon.getURL(), httpCon.getHeaderField("location")).toString();
				// With redirects starting at 0, the post-increment lets the values 0 to 19 pass,
				// so the 21st redirect in a row returns null.
				return executeGet(context, location);
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs at every level as the recursion unwinds, so the next top-level call starts
			// counting from 0.
			redirects = 0;
			try {
				if (null != httpCon) {
					httpCon.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取302重定向的地址
	 */
	public String getRedirectUrl(String context, String url) {
		// Walks redirects the same way as executeGet but yields a URL instead of a body: the one
		// that answered 200, or the one in hand when another status, the redirect limit or an
		// exception stops the walk.
		HttpURLConnection httpCon = null;
		try {
			httpCon = getHttpURLConnection(context, url,
					InfoType.GET_REQUEST.toString(), null, null, false);
			int responseCode = httpCon.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				return url;
			}
			// Follow HTTP 301/302/303/307 redirects, at most MAX_REDIRECTS of them.
			else if ((responseCode == HttpURLConnection.HTTP_MOVED_PERM
					|| responseCode == HttpURLConnection.HTTP_MOVED_TEMP
					|| responseCode == HttpURLConnection.HTTP_SEE_OTHER
					|| responseCode == 307) && redirects++ < MAX_REDIRECTS) {
				String location = new URL(httpCon.getURL(), httpCon.getHeaderField("location")).toString();
				return getRedirectUrl(context, location);
			} else {
				return url;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return url;
		} finally {
			redirects = 0;
			try {
				if (null != httpCon) {
					httpCon.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 执行网络请求内容 post and put
	 * 
	 * @param isForm
	 *            true:multipart表单提交 false:普通参数提交
	 */
	public byte[] executeHttpRequest(HttpURLConnection httpCon, Object mEntity,
			boolean isForm) {
		// Expects a connection from getHttpURLConnection whose content type matches isForm. A body
		// is written only for POST and PUT, and only a JSONObject or String entity produces one.
		// The connection is disconnected in finally whatever the outcome.
		try {
			String httpType = httpCon.getRequestMethod();
			if (InfoType.POST_REQUEST.toString().equals(httpType)
					|| InfoType.PUT_REQUEST.toString().equals(httpType)) {
				if (mEntity instanceof JSONObject) {// JSONObject
					if (isForm) {// 表单提交
						JSONObject mJson = (JSONObject) mEntity;
						Set<String> keys = mJson.keySet();
						for (String key : keys) {
							if (mJson.get(key) instanceof File) {
								File mFile = (File) mJson.get(key);
								if (mFile.exists()) {
									// Each File part is framed with the boundary ***** that
									// getHttpURLConnection puts in the multipart Content-type; a
									// file that does not exist gets no part.
									StringBuffer sb = new StringBuffer();
									sb.append("--*****\r\n");
									sb.append("Content-Disposition: form-data; name=\""
											+ key
											+ "\"; filename=\""
											+ mFile.getName() + "\"\r\n");
									sb.append("Content-Type: application/octet-stream\r\n");
									sb.append("\r\n");

									// Part headers, file bytes and the trailing CRLF are joined in
									// memory, so the whole file is held in memory and goes out in
									// one sendData2Server call.
									ByteArrayOutputStream mOutput = new ByteArrayOutputStream();
									mOutput.write(sb.toString().getBytes(
											"UTF-8"));
									mOutput.write(StreamUtil
											.convertToBytes(mFile));
									mOutput.write("\r\n".getBytes(
											"UTF-8"));
									mOutput.close();

									byte[] requestbytes = mOutput
											.toByteArray();
									sendData2Server(httpCon, requestbytes);
								}
							} else {
								// Non-file values become plain fields; they are URL-encoded even
								// inside multipart, and a null value is written as the text null.
								String value = mJson.getString(key);
								StringBuffer sb = new StringBuffer();
								sb.append("--*****\r\n");
								sb.append("Content-Disposition: form-data; name=\""
										+ key + "\"\r\n");
								sb.append("\r\n");
								sb.append((value != null ? URLEncoder.encode(
										value, "UTF-8") : value) + "\r\n");

								byte[] requestbytes = sb.toString().getBytes(
										"UTF-8");
								sendData2Server(httpCon, requestbytes);
							}
						}
						// The closing delimiter --*****-- ends the multipart body after every
						// field.
						StringBuffer sb = new StringBuffer();
						sb.append("--*****--\r\n")
								.append("\r\n");

						byte[] requestbytes = sb.toString().getBytes("UTF-8");
						sendData2Server(httpCon, requestbytes);

						// sendData2Server gets the output stream through getOutputStream; closing
						// it here ends the request body before the status is read.
						closeDataOutputStream(httpCon);
					} else {// 参数提交
						JSONObject mJson = (JSONObject) mEntity;
						StringBuffer params = new StringBuffer();
						Iterator<String> iterator = mJson.keySet().iterator();
						String key;
						String value;
						while (iterator.hasNext()) {
							key = iterator.next();
							value = mJson.getString(key);
							// Builds key=value pairs, each followed by &. For keys a and b with
							// values 1 and x y, the body is a=1&b=x+y&.
							params.append(key).append("=")
									.append(value != null ? URLEncoder.encode(
											value, "UTF-8") : value)
									.append("&");
						}
						// An empty JSONObject writes no body and never opens the output stream.
						if (!mJson.isEmpty()) {
							byte[] requestbytes = params.toString().getBytes(
									"UTF-8");
							sendData2Server(httpCon, requestbytes);

							closeDataOutputStream(httpCon);
						}
					}
				}

				// A String entity is sent as its raw UTF-8 bytes without URL encoding.
				if (mEntity instanceof String) {// String
					byte[] requestbytes = mEntity.toString().getBytes("UTF-8");
					sendData2Server(httpCon, requestbytes);

					closeDataOutputStream(httpCon);
				}
			}

			// A 400 body is also returned, read from the error stream, so callers get the server's
			// error payload; every other status gives null.
			int responseCode = httpCon.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK
					|| responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
				return getDataFromServer(httpCon, responseCode);
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (null != httpCon) {
					httpCon.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the connection without opening it. For GET with a JSONObject the parameters are
	 * appended to the query, and url is resolved against context when one is given. Returns null
	 * if parsing or setup throws.
	 */
	public HttpURLConnection getHttpURLConnection(String context, String url,
			String httpType, Map<String, Object> header, Object mEntity,
			boolean isForm) {
		try {
			if (InfoType.GET_REQUEST.toString().equals(httpType)
					&& mEntity instanceof JSONObject) {// JSONObject
				JSONObject mJson = (JSONObject) mEntity;
				StringBuffer params = new StringBuffer();
				Iterator<String> iterator = mJson.keySet().iterator();
				String key;
				String value;
				while (iterator.hasNext()) {
					key = iterator.next();
					value = mJson.getString(key);
					params.append(key).append("=")
							.append(value != null ? URLEncoder.encode(
									value, "UTF-8") : value).append("&");
				}
				// Chooses ? or & by whether url already has a query; a GET to /list with page 2
				// becomes /list?page=2&.
				if (url != null && !url.contains("?")) {
					url = url + "?" + params.toString();
				} else if (url != null && url.contains("?")) {
					url = url + "&" + params.toString();
				}
			}

			URL mUrl;
			if (context != null) {
				mUrl = new URL(new URL(context), url);
			} else {
				mUrl = new URL(url);
			}
			if (useProxy) {
				httpCon = (HttpURLConnection) mUrl.openConnection(getProxy());
			} else {
				httpCon = (HttpURLConnection) mUrl.openConnection();
			}
			httpCon.setDoInput(true);
			httpCon.setUseCaches(false);
			// Redirect statuses reach the caller unfollowed, which lets executeGet and
			// getRedirectUrl resolve them and count hops.
			httpCon.setInstanceFollowRedirects(false);
			httpCon.setRequestProperty("Accept", "*/*");
			httpCon.setRequestProperty("Connection", "keep-alive");
			httpCon.setRequestProperty("Charset", "UTF-8");

			// This boundary has to match the ***** delimiters written in executeHttpRequest.
			if (isForm) {
				httpCon.setRequestProperty("Content-type",
						"multipart/form-data" + ";boundary=" + "*****");
			} else {
				httpCon.setRequestProperty("Content-type",
						"application/x-www-form-urlencoded");
			}
			if (InfoType.POST_REQUEST.toString().equals(httpType)) {
				httpCon.setRequestMethod(httpType);
				httpCon.setDoOutput(true);
			} else if (InfoType.GET_REQUEST.toString().equals(httpType)) {
				httpCon.setRequestMethod(httpType);
				httpCon.setDoOutput(false);
			} else if (InfoType.PUT_REQUEST.toString().equals(httpType)) {
				httpCon.setRequestMethod(httpType);
				httpCon.setDoOutput(true);
			} else if (InfoType.DELETE_REQUEST.toString().equals(httpType)) {
				httpCon.setRequestMethod(httpType);
				httpCon.setDoOutput(false);
			} else {
				// Any unrecognised method name falls back to POST with output enabled.
				httpCon.setRequestMethod(InfoType.POST_REQUEST.toString());
				httpCon.setDoOutput(true);
			}
			httpCon.setConnectTimeout(TIMEOUT);
			httpCon.setReadTimeout(TIMEOUT_SOCKET);
			// 设置附加头信息
			if (header == null) {
				header = new HashMap<String, Object>();
			}
			// Extra headers are set after the defaults, so one with the same name, such as
			// Content-type, replaces the default; values go through String.valueOf.
			Set<String> keys = header.keySet();
			for (String key : keys) {
				httpCon.setRequestProperty(key, String.valueOf(header.get(key)));
			}
			return httpCon;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private void closeDataOutputStream(HttpURLConnection httpCon)
			throws IOException {
		OutputStream os = httpCon.getOutputStream();
		os.close();
	}

	private void sendData2Server(HttpURLConnection httpCon,
			byte[] requestbytes) throws IOException {
		// A null array or an earlier cancel writes nothing. Otherwise the bytes go out in 512-byte
		// chunks, each flushed, and cancel stops between chunks; a 1300-byte part is written as
		// 512, 512 and 276.
		if (requestbytes != null && !cancel) {
			OutputStream os = httpCon.getOutputStream();
			ByteArrayInputStream bin = new ByteArrayInputStream(requestbytes);
			byte[] buffer = new byte[NET_BUFFER_SIZE];
			int len;
			while ((len = bin.read(buffer, 0, NET_BUFFER_SIZE)) != -1) {
				if (cancel) {
					break;
				}
				os.write(buffer, 0, len);
				os.flush();
			}
			bin.close();
		}
	}

	private byte[] getDataFromServer(HttpURLConnection httpCon,
			int responseCode) throws IOException {
		// Returns null without reading when cancel is already set.
		if (!cancel) {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			InputStream is = null;
			// Reads the input stream for 200 and the error stream for 400, the only codes its
			// callers pass.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				is = new BufferedInputStream(httpCon.getInputStream());
			} else if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
				is = new BufferedInputStream(httpCon.getErrorStream());
			}
			int bytesRead = 0; // 一次循环中读取的字节数
			int sum = 0; // 读取的总字节数
			byte[] buffer = new byte[NET_BUFFER_SIZE];
			while ((bytesRead = is.read(buffer, 0, NET_BUFFER_SIZE)) != -1) {
				currentResponseLength += bytesRead;
				if (cancel) {
					break;
				}
				bao.write(buffer, 0, bytesRead);
				sum += bytesRead;
				// The cap is checked after each write, so the result can pass 10485760 bytes by up
				// to 511; reaching it returns the truncated body without an error.
				if (sum >= NET_MAX_SIZE) {// 防止超过10M大小
					break;
				}
			}
			is.close();
			bao.close();
			return bao.toByteArray();
		}
		return null;
	}

	/**
	 * The platform's default hostname verifier, read when the instance is created.
	 */
	HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();

	/**
	 * Initialising with nulls gives the default key and trust managers, and the resulting factory
	 * becomes the process-wide default for HttpsURLConnection. If requesting "SSL" throws, "TLS"
	 * is requested instead.
	 */
	private void trustAllHttpsCertificates() throws Exception {
		SSLContext sc;
		try {
			sc = SSLContext.getInstance("SSL");
		} catch (Exception e) {
			e.printStackTrace();
			sc = SSLContext.getInstance("TLS");
		}
		sc.init(null, null, null);
		HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
	}

	/**
	 * Consulted only when useProxy is true. TYPE_CM_CU_WAP gets the fixed address; otherwise the
	 * system default proxy host and port from android.net.Proxy are used.
	 */
	private Proxy getProxy() {
		Proxy mProxy = null;
		int mType = this.checkUserProxy();

		if (mType == TYPE_CM_CU_WAP) {// 移动
			mProxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
					"10.0.0.172", 80));
		} else if (mType == TYPE_CM_CU_WAP) {
			mProxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
					"10.0.0.200", 80));
		} else {
			mProxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
					android.net.Proxy.getDefaultHost(),
					android.net.Proxy.getDefaultPort()));
		}

		return mProxy;
	}

	/**
	 * Checks only a mobile network, found through AppContext.mMainContext. An APN user starting
	 * with ctwap gives TYPE_CT_WAP, and otherwise an extra-info name of cmwap, 3gwap or uniwap in
	 * any case gives TYPE_CM_CU_WAP. No network, a non-mobile network, other names or any
	 * exception give TYPE_OTHER_NET.
	 */
	public int checkUserProxy() {
		Cursor cursor;

		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) AppContext.mMainContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if ((networkInfo != null) && (networkInfo.isAvailable())) {
				int netType = networkInfo.getType();
				if (netType == ConnectivityManager.TYPE_MOBILE) {
					cursor = AppContext.mMainContext.getContentResolver()
							.query(PREFERRED_APN_URI, null, null, null, null);

					if (cursor != null) {
						cursor.moveToFirst();
						String user = cursor.getString(cursor
								.getColumnIndex("user"));
						if ((user != null) && (user.startsWith("ctwap"))) {
							return TYPE_CT_WAP;
						}
						cursor.close();
					}
					// 判断代理方式
					String netMode = networkInfo.getExtraInfo();
					if (netMode != null) {
						netMode = netMode.toLowerCase();
						if ((netMode.equals("cmwap"))
								|| (netMode.equals("3gwap"))
								|| (netMode.equals("uniwap"))) {
							return TYPE_CM_CU_WAP;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return TYPE_OTHER_NET;
	}

	/**
	 * 断开当前连接
	 */
	public void disconnect() {
		// Drops the connection last built by getHttpURLConnection and clears the field, so a
		// second call does nothing.
		try {
			if (httpCon != null) {
				httpCon.disconnect();
				httpCon = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
