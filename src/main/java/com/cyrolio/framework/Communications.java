/*
 * Sends JSON requests over one shared asynchronous HTTP client and holds the static connection
 * state they use: the service URL, a database token and a user token. An initialize overload must
 * run first to set the URL and mark the network available. Subclasses then read the tokens through
 * the protected accessors and pass them as leading params. The makeRequest variants serialize a
 * body, wrap it in an entity and post it; a serialization error goes straight to the handler and
 * nothing is posted. Replies come back through CyrolioResponseHandler, which parses the body as
 * any JSON value and routes it to the onSuccess overload for its type.
 */
package com.cyrolio.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import org.apache.http.entity.BasicHttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Communications {
	public static boolean isNetworkAvailable() {
		return networkAvailable;
	}
	
	/**
	 * One client serves the whole process, so a header or timeout that any method sets on it stays
	 * for every later request; AsyncHttpClient applies added headers to all requests it sends.
	 */
	protected static final AsyncHttpClient client = new AsyncHttpClient();

	protected static final String CONFIG_URL = "https://ccs1.service.example/";
	
	private static String url;
	private static String dbToken;
	
	private static String userToken;
	/**
	 * Volatile so that a read on another thread sees the value written by initialize; each
	 * initialize overload sets it to true.
	 */
	private static volatile boolean networkAvailable;
	
	protected static void setUrl(String u)
	{
		url = u;
	}
	
	public static String getUrl()
	{
		return url;
	}
	
	protected static void setDbToken(String tok)
	{
		dbToken = tok;
	}
	
	protected static String getDbToken()
	{
		return dbToken;
	}
	
	protected  static void setUserToken(String token) {
		userToken = token;
	}
	
	protected  static String getUserToken() {
		return userToken;
	}
	
	/**
	 * Builds a body of the form {"method": m, "params": [...]}, with the params in argument order.
	 * For example, ("Cyrolio.GetRealName", db, user) sends "params":[db, user].
	 */
	protected static final void makeRequest(AsyncHttpResponseHandler handler, String requestUrl, String method, Object... parameters)
	{
		JSONArray jparams = new JSONArray();
		for (Object param : parameters)
			jparams.put(param);

		JSONObject request = new JSONObject();
		try
		{
			request.put("method", method);
			request.put("params", jparams);
		}
		catch (Exception e)
		{
			// Serialization failed, so the handler is told synchronously with a null body and no
			// request is posted.
			handler.onFailure(e, null);
			return;
		}

		String reqStr = request.toString();
		// Only the method name is logged; the parameters carry tokens and passwords
		Log.e("req", method);
		
		// getBytes uses the platform default charset, and the content length is taken from these
		// same bytes so it matches what is sent.
		byte[] reqBytes = reqStr.getBytes();
		BasicHttpEntity entity = new BasicHttpEntity();
		entity.setContent(new ByteArrayInputStream(reqBytes));
		entity.setContentLength(reqBytes.length);

		// A null context means the request is not tied to any Context that could later cancel it;
		// the handler receives the reply asynchronously.
		client.post(null, requestUrl, entity, "application/json", handler);
	}
	
	/**
	 * Builds the same body as makeRequest from a List instead of varargs, and logs the method name
	 * under a different tag before building it.
	 */
	public final static void makeRequestGeneric(AsyncHttpResponseHandler handler, String requestUrl, String method, List<Object> parameters) {
		
		Log.e("CVA", method);
		
		JSONArray jparams = new JSONArray();
		for (Object param : parameters)
			jparams.put(param);

		JSONObject request = new JSONObject();
		try
		{
			request.put("method", method);
			request.put("params", jparams);
		}
		catch (Exception e)
		{
			handler.onFailure(e, null);
			return;
		}

		String reqStr = request.toString();
		
		byte[] reqBytes = reqStr.getBytes();
		BasicHttpEntity entity = new BasicHttpEntity();
		entity.setContent(new ByteArrayInputStream(reqBytes));
		entity.setContentLength(reqBytes.length);

		client.post(null, requestUrl, entity, "application/json", handler);
	}
	
	/**
	 * Posts a flat object {"username": ..., "password": ...} with no method or params wrapper, so
	 * the endpoint at requestUrl must accept that shape.
	 */
	public static void makeRequest2(AsyncHttpResponseHandler handler, String requestUrl, String username, String password)
	{
		JSONObject request = new JSONObject();
		try
		{
			request.put("username", username);
			request.put("password", password);
		}
		catch (Exception e)
		{
			handler.onFailure(e, null);
			return;
		}

		String reqStr = request.toString();
		
		byte[] reqBytes = reqStr.getBytes();
		BasicHttpEntity entity = new BasicHttpEntity();
		entity.setContent(new ByteArrayInputStream(reqBytes));
		entity.setContentLength(reqBytes.length);

		client.post(null, requestUrl, entity, "application/json", handler);
	}
	
	/**
	 * The body is always {"FromStatus":0,"ToStatus":4}; only apiToken varies, and it travels in a
	 * "token" header.
	 */
	public static void makeRequest3(AsyncHttpResponseHandler handler, String requestUrl, String apiToken)
	{
		JSONObject request = new JSONObject();
		try
		{
			request.put("FromStatus", 0);
			request.put("ToStatus", 4);
		}
		catch (Exception e)
		{
			handler.onFailure(e, null);
			return;
		}

		String reqStr = request.toString();
		
		byte[] reqBytes = reqStr.getBytes();
		BasicHttpEntity entity = new BasicHttpEntity();
		entity.setContent(new ByteArrayInputStream(reqBytes));
		entity.setContentLength(reqBytes.length);

		// The header is added to the shared client, so it also goes out with later requests.
		client.addHeader("token", apiToken);
		client.post(null, requestUrl, entity, "application/json", handler);
	}

	public static void uploadImage(AsyncHttpResponseHandler handler, Bitmap bmp, String imageName, int installationID, String myUrl)
	{
		// With a null bitmap nothing is posted and the handler is never called.
		if (bmp != null) {
			
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// Compresses to JPEG at quality 100, so stream.size() below is the length of the
			// compressed image.
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);

			BasicHttpEntity entity = new BasicHttpEntity();
			entity.setContent(new ByteArrayInputStream(stream.toByteArray()));
			entity.setContentLength(stream.size());

			client.addHeader("folder_name", String.valueOf(installationID));
			client.addHeader("file_name", imageName);
			// The 59000 ms timeout is set on the shared client, so it also governs every later
			// request.
			client.setTimeout(59000);
			// The page name is appended directly, so myUrl must end with a path separator; the
			// empty content type is passed as given.
			client.post(null, myUrl + "ImageUpload.aspx", entity, "", handler);
		}
	}
	
	public static void uploadData(AsyncHttpResponseHandler handler, byte[] data, String name, int installationID, String myUrl)
	{
		// Uses the same upload page and headers as uploadImage but with caller-supplied bytes and
		// no timeout change; null data posts nothing and the handler is not called.
		if (data != null) {
			
			BasicHttpEntity entity = new BasicHttpEntity();
			entity.setContent(new ByteArrayInputStream(data));
			entity.setContentLength(data.length);
			
			client.addHeader("folder_name", String.valueOf(installationID));
			client.addHeader("file_name", name);
			client.post(null, myUrl + "ImageUpload.aspx", entity, "", handler);
		}
	}
	
	/**
	 * The numeric and no-argument overloads do nothing by default; subclasses override the ones
	 * they expect. T names the reply the caller expects; dispatch follows the reply itself.
	 */
	public static abstract class CyrolioResponseHandler<T> extends JsonHttpResponseHandler {

		// Hands the raw body to handleSuccessMessage on the handler's thread, as a plain
		// AsyncHttpResponseHandler does, instead of JsonHttpResponseHandler's own parsing.
		@Override
		protected void sendSuccessMessage(int statusCode, String responseBody) {
			sendMessage(obtainMessage(SUCCESS_MESSAGE, new Object[]{statusCode, responseBody}));
		}

		// Reads any JSON value, bare numbers, booleans and strings included.
		@Override
		protected Object parseResponse(String responseBody) throws JSONException {
			return new JSONTokener(responseBody.trim()).nextValue();
		}
		
		protected void onSuccess(boolean value) {
			
		}
		
		protected void onSuccess(Integer value) {
			
		}
		
		protected void onSuccess(double value) {
			
		}
		
		protected void onSuccess() {
		
		}
		
		// Dispatches the parsed response to the onSuccess overload matching its type
		@Override
		protected void handleSuccessMessage(int statusCode, String message) {
			// Any exception from parsing or from a subclass's onSuccess override is caught below
			// and reported through onFailure with the raw body.
			try
			{
				// An empty or null body calls the no-argument onSuccess; a body of only whitespace
				// passes this check and goes to the parser.
				if (message == null || message.length() == 0)
					onSuccess();
				else
				{
					Object parsed = parseResponse(message);

					// For example, a body of 42 parses to an Integer and reaches
					// onSuccess(Integer), and true reaches onSuccess(boolean) by unboxing; a JSON
					// null arrives as JSONObject.NULL and is passed on as a null String.
					if (parsed instanceof JSONObject)
						onSuccess((JSONObject)parsed);
					else if (parsed instanceof JSONArray)
						onSuccess((JSONArray)parsed);
					else if (parsed instanceof String)
						onSuccess((String)parsed);
					else if (parsed instanceof Boolean)
						onSuccess((Boolean)parsed);
					else if (parsed instanceof Double)
						onSuccess((Double)parsed);
					else if (parsed instanceof Long)
						onSuccess((Long)parsed);
					else if (parsed instanceof Integer)
						onSuccess((Integer)parsed);
					else if (parsed.equals(JSONObject.NULL))
						onSuccess((String)null);
					else
						throw new JSONException("Unexpected type: " + parsed.getClass().getName());							
				}
			}
			catch (Exception e)
			{
				onFailure(e, message);
			}			
		}
	}
	
	/**
	 * Sets all three connection values directly from the arguments; the context is not used.
	 */
	public final static void initialize(Context context, String url, String dbToken, String userToken)
	{
		Communications.url = url;
		Communications.dbToken = dbToken;
		Communications.userToken = userToken;
		Communications.networkAvailable = true;
	}
	
	// Reads the connection settings stored in Config
	public final static void initialize(Context context)
	{
		// Reads the literal keys driverToken, CommsUrl and DbToken; Config.get returns an empty
		// string for any key never stored, and Config.initialize must already have run.
		final String userToken = Config.get("driverToken");
		final String url = Config.get("CommsUrl");
		final String dbToken = Config.get("DbToken");
		
		Communications.url = url;
		Communications.dbToken = dbToken;
		Communications.userToken = userToken;
		Communications.networkAvailable = true;
	}
	
	/**
	 * Sets only the URL and availability, so tokens from an earlier initialize stay in place.
	 */
	public final static void initialize(Context context, String urlPin)
	{
		Communications.url = urlPin;
		Communications.networkAvailable = true;
	}
}
