/*
 * Wraps the service's RPC calls; each posts a method name through the inherited makeRequest, with
 * the database token and usually the user token as leading params. Arguments are normalized and
 * validated first, and any exception before or during posting reaches the caller's handler as
 * onFailure with an empty body. The two authenticate calls wrap the caller's handler so that a
 * successful login stores the returned token, which the later calls here send as their user token.
 */
package com.cyrolio.framework.communications;

import com.cyrolio.framework.Communications;

import org.json.JSONException;

/**
 * Extends Communications only to reach its protected static helpers and token accessors.
 */
public final class Cyrolio extends Communications
{
	public static class AuthenticateException extends Exception
	{
		private static final long serialVersionUID = -6355931170676496478L;
	};

	public static void authenticateMobileNumber(final CyrolioResponseHandler h, String mobilenumber, String pin) {
		try {
			Validator.validateMobileNumber(mobilenumber);
			makeRequest(new CyrolioResponseHandler() {
				@Override
				public void handleSuccessMessage(int statusCode, String message) {
					// A body of exactly [[]] is the rejected-login reply; because
					// handleSuccessMessage is overridden here, the base handler's type-based
					// dispatch does not run.
					if (message.equals("[[]]"))
						h.onFailure(new AuthenticateException(), message);
					else {
						try
						{
							// The reply is expected to be a JSON string holding the token; it is
							// stored before the caller is notified, so the caller's onSuccess can
							// already issue authenticated requests.
							final String token = (String)parseResponse(message);
							setUserToken(token);
							h.onSuccess(token);
						}
						catch (JSONException e) {
							h.onFailure(e, message);
						}
					}
				}
			}, getUrl(), "Cyrolio.AuthenticateMobileNumber", Communications.getDbToken(), mobilenumber, pin);
		} catch (Exception e) {
			h.onFailure(e, "");
		}
	}
	/**
	 * Sign the user in with a username and password. If the login is valid, the
	 * user token is stored for subsequent calls and passed to the handler.
	 */
	public static void authenticate(final CyrolioResponseHandler h, String username, String password)
	{
		try {
			Validator.validateUserName(username);
			makeRequest(new CyrolioResponseHandler()
			{
				/* (non-Javadoc)
				 * @see com.loopj.android.http.JsonHttpResponseHandler#handleSuccessMessage(int, java.lang.String)
				 */
				@Override
				public void handleSuccessMessage(int statusCode, String message)
				{
					// Applies the same rejected-login check and token storage as
					// authenticateMobileNumber.
					if (message.equals("[[]]"))
						h.onFailure(new AuthenticateException(), message);
					else {
						try
						{
							final String token = (String)parseResponse(message);
							setUserToken(token);
							h.onSuccess(token);
						}
						catch (JSONException e)
						{
							h.onFailure(e, message);
						}
					}
				}
			}, getUrl(), "Cyrolio.Authenticate", getDbToken(), username, password);

        	}
		catch (Exception e) {
			h.onFailure(e, "");
		}
	}
	
	public static void getGrid(final CyrolioResponseHandler h, String gridViewName)
	{
		try {
			// gridViewName is sent as the RPC method name itself, with only the two tokens as
			// params.
			makeRequest(h, getUrl(), gridViewName, getDbToken(), getUserToken());
		 }
		catch (Exception e) {
			h.onFailure(e, "");
		}
	}
	
	public static void getFramework(CyrolioResponseHandler handler, String currentVersion) {
		try {
			// Null becomes an empty string before validation, so a call with no current version
			// still reaches the validator and the server.
			if (currentVersion == null)
				currentVersion = "";

			Validator.validateVersionHash(currentVersion);
			makeRequest(handler, getUrl(), "Cyrolio.GetFramework", getDbToken(), getUserToken(), currentVersion);
		} catch (Exception e) {
			handler.onFailure(e, "");
		}
	}
	
	public static void addDevice(CyrolioResponseHandler handler, String deviceType, String osVersion, String deviceString) {
		try {
			if (deviceType == null)
				deviceType = "";
			if (osVersion == null)
				osVersion = "";
			if (deviceString == null)
				deviceString = "";

			// Only deviceType and osVersion are validated; deviceString is sent as given once null
			// has become empty.
			Validator.validateVarchar50(deviceType);
			Validator.validateVarchar50(osVersion);
			
			makeRequest(handler, getUrl(), "Cyrolio.AddDevice", getDbToken(), getUserToken(), deviceType, osVersion, deviceString);
		} catch (Exception e) {
			handler.onFailure(e, "");
		}
	}
	
	public static void updateDevice(CyrolioResponseHandler handler, int deviceID, String osVersion, String deviceString) {
		try {
			if (osVersion == null)
				osVersion = "";
			if (deviceString == null)
				deviceString = "";

			Validator.validateVarchar50(osVersion);
			
			// deviceID goes into the params as a JSON number.
			makeRequest(handler, getUrl(), "Cyrolio.UpdateDevice", getDbToken(), getUserToken(), deviceID, osVersion, deviceString);
		} catch (Exception e) {
			handler.onFailure(e, "");
		}
	}
	
	public static void getRealName(CyrolioResponseHandler handler) {
		try {
			makeRequest(handler, getUrl(), "Cyrolio.GetRealName", getDbToken(), getUserToken());
		} catch (Exception e) {
			handler.onFailure(e, "");
		}
	}
}
