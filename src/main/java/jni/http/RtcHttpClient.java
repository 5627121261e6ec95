/*
 * Sends REST requests to the RTC server through Apache HttpClient and returns the body of a 200
 * response as a string. Each public method joins a base URL from getRootURL (or getServerAddr, for
 * a GET with balert set) with the given path and sets an RTCAUTH authorization header. It then
 * picks a client from DefaultHttpsClient.create or a plain DefaultHttpClient with timeouts, runs
 * the request, and aborts it and shuts the client down. The client-realm header reads the static
 * accoutId and capabailityToken, so those must be assigned before those calls. URL and transport
 * failures surface as RTCException with E_HTTP.
 */
package jni.http;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

import jni.util.PropertiesUtil;
import jni.util.Utils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import rtc.sdk.common.RtcConst;

public class RtcHttpClient {
	/**
	 * Read once from PropertiesUtil when the class loads; RestHttpGet with balert puts this ID and
	 * APP_Key into its AppServer-realm header.
	 */
	public static String APPLICATIONID = PropertiesUtil.getInstance().getValue("APPLICATIONID", "123");
	/**
	 * Shared by every instance and empty until assigned elsewhere. The AppClient-realm header of
	 * the token POST, of GET without balert and of DELETE is built from this value and
	 * capabailityToken at call time.
	 */
	public static String accoutId = "";
	public static String capabailityToken = "";
	public static String APP_Key = PropertiesUtil.getInstance().getValue("APP_Key", "123456");
	public static String grantedCapabiltyID = PropertiesUtil.getInstance().getValue("grantedCapabiltyID", "100<200<300<301<302<303<400");

	private String LOGTAG = RtcHttpClient.class.getSimpleName();

	private String RestapiVersion = PropertiesUtil
			.getInstance().getValue("RestapiVersion", "RTC/ws/1.0");
	/**
	 * Fixed path segment placed after the API version in every URL; it is this literal text, not
	 * the APPLICATIONID value.
	 */
	private String appliactionid = "ApplicationID";

	/**
	 * Seconds; multiplied by 1000 because the HttpClient timeout parameters take milliseconds, so
	 * 10 gives 10000 ms.
	 */
	private int timeout = 10;

	/**
	 * When bNewVersion is set, the host is the first entry of SvrAddr_REST if that array exists,
	 * else SvrAddr_rest. With host H and the default version, the result is
	 * H/RTC/ws/1.0/ApplicationID/, so callers pass a path without a leading slash.
	 */
	private String getRootURL() {
		String serverAddr = "";
		
		if(RtcConst.bNewVersion){//新版本优先使用动态接入地址
			if(RtcConst.SvrAddr_REST!=null){
				serverAddr = RtcConst.SvrAddr_REST[0];
			} else {
				serverAddr = RtcConst.SvrAddr_rest;
			}
		} else {
			serverAddr = RtcConst.SvrAddr_rest;
		}
		
		return serverAddr + "/" + RestapiVersion + "/" + appliactionid + "/";
	}

	/**
	 * Used only by RestHttpGet with balert. With both bAddressCfg and bNewVersion set, it takes
	 * getServerDomain and falls back to the Resthostname property when that is null or empty;
	 * otherwise it reads Resthostname directly. The path suffix matches getRootURL.
	 */
	private String getServerAddr() {
		String serverAddr = "";
		
		if (RtcConst.bAddressCfg && RtcConst.bNewVersion) {
			serverAddr =RtcConst.getServerDomain;
			if (serverAddr == null || serverAddr.isEmpty()) {
				serverAddr = PropertiesUtil.getInstance().getValue(
						"Resthostname", "https://access.rtc.example:442");
			}
		} else {
			serverAddr = PropertiesUtil.getInstance().getValue(
					"Resthostname", "https://access.rtc.example:443");
		}
		
		Utils.PrintLog(Log.WARN, LOGTAG, "getServerAddr: addr:" + serverAddr);
		return serverAddr + "/" + RestapiVersion + "/" + appliactionid + "/";
	}

	/**
	 * Posts jsonString with the AppClient token header. It returns the body for status 200, an
	 * empty string for a 200 with no entity, and null for any other status, which is not turned
	 * into an exception.
	 */
	public String RestHttpPost(String downloadUrl, String jsonString)
			throws RTCException {
		String responseString = null;
		Utils.PrintLog(1, LOGTAG, "接口上行参数：" + jsonString);
		String tempURL = getRootURL() + downloadUrl;
		Utils.PrintLog(Log.WARN, LOGTAG, "RestHttpPost URL:" + tempURL);

		HttpPost posts = new HttpPost(tempURL);
		posts.setHeader("Content-Type", "application/json");

		String headstr = "RTCAUTH,realm=AppClient,AppAccountID=" + accoutId
				+ ",Token=" + capabailityToken;
		posts.setHeader("authorization", headstr);
		// The logged header leaves out the token.
		Utils.PrintLog(Log.WARN, LOGTAG, "RestHttpPost: header:" + "RTCAUTH,realm=AppClient,AppAccountID=" + accoutId);

		try {
			Utils.PrintLog(Log.WARN, LOGTAG, "RestHttpPost  setEntity--0");
			// StringEntity encodes the body as UTF-8; an UnsupportedEncodingException from it
			// becomes an E_HTTP RTCException.
			posts.setEntity(new StringEntity(jsonString, "UTF-8"));
			Utils.PrintLog(Log.WARN, LOGTAG, "RestHttpPost  setEntity--1");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			throw new RTCException("httppost error", RTCException.E_HTTP);
		}
		HttpClient httpClient;

		try {
			URL tempurl;
			tempurl = new URL(tempURL);
			// URL.getPort() returns -1 when the URL has no explicit port, and that value is passed
			// on as is.
			if (tempurl.getProtocol().equals("https")) {
				httpClient =  DefaultHttpsClient.create(tempurl.getPort(), null);
				// With WAP support on, any default-proxy parameter is replaced by
				// ConnRouteParams.NO_HOST, which HttpClient reads as no proxy, so the request goes
				// direct.
				if (RtcConst.bWapNetSupport) {
					// 支持wap代理上网
					HttpParams params = httpClient.getParams();
					if (params.getParameter ("http.route.default-proxy") != null) {
						params.removeParameter ("http.route.default-proxy"); //移除代理设置
					}
					
					httpClient.getParams().setParameter("http.route.default-proxy",ConnRouteParams.NO_HOST);
		        }
			} else {
				httpClient = new DefaultHttpClient();
				// This method sets timeouts only in this plain HTTP branch.
				httpClient.getParams().setParameter("http.socket.timeout",
						timeout * 1000);
				httpClient.getParams().setParameter("http.connection.timeout",
						timeout * 1000);
			}

		} catch (MalformedURLException e1) {
			throw new RTCException("httppost error", RTCException.E_HTTP);
		}

		try {
			HttpResponse response = httpClient.execute(posts);

			int code = response.getStatusLine().getStatusCode();
			Utils.PrintLog(1, LOGTAG, "ResponseCode:" + code);
			if (code == 200) {
				HttpEntity resEntity = response.getEntity();
				// The entity is read into a string here, before finally shuts the connection
				// manager down, so the body is taken while the connection is still open.
				responseString = (resEntity == null) ? "" : EntityUtils
						.toString(resEntity, "utf-8");
				Utils.PrintLog(1, LOGTAG, "下行大小："
						+ responseString.length());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new RTCException("ClientProtocolException error",
					RTCException.E_HTTP);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RTCException("IOException error", RTCException.E_HTTP);
		}finally {
			// Each call creates its own client, so aborting the request and shutting the manager
			// down in finally releases the connection on success and on error alike.
			posts.abort();
			httpClient.getConnectionManager().shutdown();
		}
		Utils.PrintLog(1, LOGTAG, "[" + downloadUrl + "]" + "接口返回的初始值：");
		Utils.PrintLog(1, LOGTAG, "->" + responseString);
		return responseString;
	}
	
	/**
	 * 无需token校验的post方式操作
	 */
	public String RestHttpPost(String downloadUrl, String jsonString, String id, String key) throws RTCException {
		// This overload signs with the AppServer realm from the passed id and key instead of the
		// static token. The rest matches the token version, including null for a non-200 status.
		String responseString = null;
		Utils.PrintLog(1, LOGTAG, "[" + downloadUrl + "]" + "接口上行参数：");
		Utils.PrintLog(1, LOGTAG, jsonString);
		String tempURL = getRootURL() + downloadUrl;
		Utils.PrintLog(1, LOGTAG, "RestHttpPost URL:" + tempURL);

		HttpPost posts = new HttpPost(tempURL);
		posts.setHeader("Content-Type", "application/json");

		String headstr = "RTCAUTH,realm=AppServer,ApplicationId="+id+",APP_Key="+key;
		posts.setHeader("authorization", headstr);
		// Only the id is logged; the key stays out of the log.
		Utils.PrintLog(Log.WARN, LOGTAG, "RestHttpPost: header:" + "RTCAUTH,realm=AppServer,ApplicationId=" + id);

		try {
			Utils.PrintLog(Log.WARN, LOGTAG, "RestHttpPost  setEntity--0");
			posts.setEntity(new StringEntity(jsonString, "UTF-8"));
			Utils.PrintLog(Log.WARN, LOGTAG, "RestHttpPost  setEntity--1");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			throw new RTCException("httppost error", RTCException.E_HTTP);
		}
		HttpClient httpClient;

		try {
			URL tempurl;
			tempurl = new URL(tempURL);
			if (tempurl.getProtocol().equals("https")) {
				httpClient =  DefaultHttpsClient.create(tempurl.getPort(), null);
				if (RtcConst.bWapNetSupport) {
					// 支持wap代理上网
					HttpParams params = httpClient.getParams();
					if (params.getParameter ("http.route.default-proxy") != null) {
						params.removeParameter ("http.route.default-proxy"); //移除代理设置
					}
					
					httpClient.getParams().setParameter("http.route.default-proxy",ConnRouteParams.NO_HOST);
		        }
			} else {
				httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter("http.socket.timeout",
						timeout * 1000);
				httpClient.getParams().setParameter("http.connection.timeout",
						timeout * 1000);
			}
		} catch (MalformedURLException e1) {
			throw new RTCException("httppost error", RTCException.E_HTTP);
		}

		try {
			HttpResponse response = httpClient.execute(posts);

			int code = response.getStatusLine().getStatusCode();
			Utils.PrintLog(1, LOGTAG, "ResponseCode:" + code);
			if (code == 200) {
				HttpEntity resEntity = response.getEntity();
				responseString = (resEntity == null) ? "" : EntityUtils
						.toString(resEntity, "utf-8");
				Utils.PrintLog(1, LOGTAG, "下行大小："
						+ responseString.length());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new RTCException("ClientProtocolException error",
					RTCException.E_HTTP);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RTCException("IOException error", RTCException.E_HTTP);
		} finally {
			posts.abort();
			httpClient.getConnectionManager().shutdown();
		}
		Utils.PrintLog(1, LOGTAG, "[" + downloadUrl + "]" + "接口返回的初始值：");
		Utils.PrintLog(1, LOGTAG, "->" + responseString);
		return responseString;
	}

	/**
	 * balert chooses both the base URL and the realm. False uses getRootURL with the AppClient
	 * token header; true uses getServerAddr with the static APPLICATIONID and APP_Key.
	 */
	public String RestHttpGet(String downloadUrl, boolean balert)
			throws RTCException {
		// Starts as an empty string rather than null, so a non-200 status returns "" from this
		// method, unlike the POST methods.
		String responseString = "";
		Utils.PrintLog(1, LOGTAG, "RestHttpGet [" + downloadUrl + "]" + "接口上行参数：");
		String tempURL;

		if (!balert) {
			tempURL = getRootURL() + downloadUrl;
		} else {
			tempURL = getServerAddr() + downloadUrl;
		}

		Utils.PrintLog(Log.WARN, LOGTAG, "RestHttpGet URL:" + tempURL);

		HttpGet posts = new HttpGet(tempURL);
		String headstr = "";
		if (!balert) {
			headstr = "RTCAUTH,realm=AppClient,AppAccountID=" + accoutId
					+ ",Token=" + capabailityToken;
		} else {
			headstr = "RTCAUTH,realm=AppServer,ApplicationId=" + APPLICATIONID
					+ ",APP_Key=" + APP_Key;
		}

		posts.setHeader("authorization", headstr);

		HttpClient httpClient;

		URL tempurl;

		try {
			tempurl = new URL(tempURL);

			Utils.PrintLog(1, LOGTAG,
					"RestHttpGet tempurl  Protocol:" + tempurl.getProtocol());
			if (tempurl.getProtocol().equals("https")) {
				httpClient = DefaultHttpsClient.create(tempurl.getPort(), null);
				if (RtcConst.bWapNetSupport) {
					// 支持wap代理上网
					HttpParams params = httpClient.getParams();
					if (params.getParameter ("http.route.default-proxy") != null) {
						params.removeParameter ("http.route.default-proxy"); //移除代理设置
					}
					
					httpClient.getParams().setParameter("http.route.default-proxy",ConnRouteParams.NO_HOST);
		        }
			} else {
				httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter("http.socket.timeout",
						timeout * 1000);
				httpClient.getParams().setParameter("http.connection.timeout",
						timeout * 1000);
			}
		} catch (MalformedURLException e1) {
			throw new RTCException("httppost error", RTCException.E_HTTP);
		}

		try {
			HttpResponse response = httpClient.execute(posts);

			int code = response.getStatusLine().getStatusCode();

			Utils.PrintLog(1, LOGTAG, "RestHttpGet ResponseCode:" + code);
			if (code == 200) {
				HttpEntity resEntity = response.getEntity();
				responseString = (resEntity == null) ? "" : EntityUtils
						.toString(resEntity, "utf-8");
				Utils.PrintLog(1, LOGTAG, "RestHttpGet 下行大小："
						+ responseString.length());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new RTCException("protocol error", RTCException.E_HTTP);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RTCException("io error", RTCException.E_HTTP);
		} finally {
			posts.abort();
			httpClient.getConnectionManager().shutdown();
		}

		Utils.PrintLog(1, LOGTAG, "[" + downloadUrl + "]" + "接口返回的初始值：");
		Utils.PrintLog(1, LOGTAG, "->" + responseString);
		return responseString;
	}

	// http delete method
	public String RestHttpDelete(String downloadUrl, String jsonString)
			throws RTCException {
		// res stays null unless a 200 response carries an entity. A successful delete with no body
		// and any non-200 status therefore both return null.
		String res = null;
		Utils.PrintLog(1, LOGTAG, "[" + downloadUrl + "]");

		String tempURL = getRootURL() + downloadUrl;
		Utils.PrintLog(1, LOGTAG, "URL:" + tempURL);
		HttpDelete posts = new HttpDelete(tempURL);
		posts.setHeader("Content-Type", "application/json");

		String headstr = "RTCAUTH,realm=AppClient,AppAccountID=" + accoutId
				+ ",Token=" + capabailityToken;
		posts.setHeader("authorization", headstr);
		Utils.PrintLog(Log.WARN, LOGTAG, "RestHttpPost: header:" + "RTCAUTH,realm=AppClient,AppAccountID=" + accoutId);

		HttpClient httpClient;
		URL tempurl;
		try {
			tempurl = new URL(tempURL);

			Utils.PrintLog(Log.WARN, LOGTAG, "tempurl:" + tempurl
					+ "tempurl.getProtocol():" + tempurl.getProtocol());
			if (tempurl.getProtocol().equals("https")) {
				httpClient = DefaultHttpsClient.create(tempurl.getPort(), null);
				if (RtcConst.bWapNetSupport) {
					// 支持wap代理上网
					HttpParams params = httpClient.getParams();
					if (params.getParameter ("http.route.default-proxy") != null) {
						params.removeParameter ("http.route.default-proxy"); //移除代理设置
					}
					
					httpClient.getParams().setParameter("http.route.default-proxy",ConnRouteParams.NO_HOST);
		        }
			} else {
				httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter("http.socket.timeout",
						timeout * 1000);
				httpClient.getParams().setParameter("http.connection.timeout",
						timeout * 1000);
			}
		} catch (MalformedURLException e) {
			throw new RTCException("httppost error", RTCException.E_HTTP);
		}

		// 仅用于日志输出的响应内容
		String logRes = "";
		try {
			HttpResponse response = httpClient.execute(posts);
			int code = response.getStatusLine().getStatusCode();
			Utils.PrintLog(1, LOGTAG, "ResponseCode:" + code);
			// Other statuses are only logged with their code and leave res null.
			if (code == 200) {
				Utils.PrintLog(Log.WARN, LOGTAG, "delete ok :" + tempURL);
				HttpEntity resEntity = response.getEntity();
				if (resEntity != null) {
					res = EntityUtils.toString(resEntity, "utf-8");
					Utils.PrintLog(1, LOGTAG, "下行大小：" + res.length());
					logRes = res;
				}
				Utils.PrintLog(1, LOGTAG, "ResponseCode:" + code);
			} else {
				Utils.PrintLog(1, LOGTAG, "[" + downloadUrl + "]"
						+ "接口返回的初始值：" + code);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			e.getMessage();
			throw new RTCException("protocol error", RTCException.E_HTTP);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RTCException("io error", RTCException.E_HTTP);
		} finally {
			posts.abort();
			httpClient.getConnectionManager().shutdown();
		}
		Utils.PrintLog(1, LOGTAG, "[" + downloadUrl + "]" + "接口返回的初始值：");
		Utils.PrintLog(1, LOGTAG, "->" + logRes);

		return res;
	}

}
