/*
 * Sends lookup and user requests to a remote config service through the inherited makeRequest, and
 * decodes the JSON replies in abstract response handlers. Lookup calls post to the config service
 * address from configUrl. The device, smart-client, user and driver-GUID calls post to getUrl(),
 * and all but the driver-GUID call also pass getDbToken() and getUserToken(). Only
 * GetServiceDetailsHandler and GetServiceDetailsAppBuilderHandler store a url and token, through
 * setUrl and setDbToken. Each request method catches any exception and hands it to the handler's
 * onFailure with an empty response.
 */
package com.cyrolio.framework.communications;

import com.cyrolio.framework.Communications;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Works with a server's config
 * 
 */
public final class Config extends Communications {

    /**
     * The config service's address: the one stored under cyrolio/config_url, or the fixed
     * service address when none is stored.
     */
    private static String configUrl() {
        String url = com.cyrolio.framework.Config.get(com.cyrolio.framework.Config.Cyrolio.ConfigUrl);
        return url.equals("") ? "https://ccs1.config-service.example/" : url;
    }
    
    /**
     * The config service's address is used because getUrl() is only set once a service-details
     * lookup has succeeded. Any exception thrown while checking or sending goes to h.onFailure with an
     * empty response instead of to the caller.
     */
    public static void getServiceDetails(GetServiceDetailsHandler h, String accountName) {
        try {
            // Any exception from the validator lands in the catch below, so no request is sent for
            // a rejected account name.
            Validator.validateAccountName(accountName);
            makeRequest(h, configUrl(), "Config.GetServiceDetails", accountName);
        } catch (Exception e) {
            h.onFailure(e, "");
        }
    }    
    
    /**
     * Unlike getServiceDetails, the token is passed without validation; the reply goes through
     * GetServiceDetailsHandler, which stores the returned url and token.
     */
    public static void getServiceDetailsForDriver(GetServiceDetailsHandler h, String driverToken) {
        try {
            makeRequest(h, configUrl(), "Config.GetServiceDetailsForDriver", driverToken);
        } catch (Exception e) {
            h.onFailure(e, "");
        }
    }
    
    /**
     * A fixed "0" is sent as a second parameter after the username; the reply handler stores url
     * and token and also returns three further fields.
     */
    public static void getServiceDetailsForAppBuilder(GetServiceDetailsAppBuilderHandler h, String username) {
        try {
            makeRequest(h, configUrl(), "Config.GetServiceDetailsForAppBuilder", username, "0");
        } catch (Exception e) {
            h.onFailure(e, "");
        }
    }
    
    /**
     * The reply is read by GetServiceDetails2Handler, which returns only a driverGuid and leaves
     * the stored url and token unchanged.
     */
    public static void getServiceDetailsForDriverViaPIN(GetServiceDetails2Handler h, String pin) {
        try {
            makeRequest(h, configUrl(), "Config.GetServiceDetailsForDriverViaPin", pin);
        } catch (Exception e) {
            h.onFailure(e, "");
        }
    }
    
    public static void getServiceDetailsForMetaDevice(GetServiceDetailsHandler h, String imei) {
        try {
            makeRequest(h, configUrl(), "Config.GetServiceDetailsForMetaDevice", imei);
        } catch (Exception e) {
            h.onFailure(e, "");
        }
    }
    
    /**
     * The JDBC handler passes url, u and p to its callback without storing them, so getUrl() and
     * getDbToken() keep their earlier values.
     */
    public static void getServiceDetailsForMetaDeviceJDBC(GetJDBCServiceDetailsHandler h, String imei) {
        try {
            makeRequest(h, configUrl(), "Config.GetServiceDetailsForMetaDeviceJDBC", imei);
        } catch (Exception e) {
            h.onFailure(e, "");
        }
    }
    
    public static void getServiceDetailsForMobileNumber(GetServiceDetailsHandler h, String mobilenumber) {
        try {
            makeRequest(h, configUrl(), "Config.GetServiceDetailsForMobileNumber", mobilenumber);
        } catch (Exception e) {
            h.onFailure(e, "");
        }
    }
    
    public static void getServiceDetailsForSWDevice(CyrolioResponseHandler handler, String vehicleId, String recorderId) {
        try {
            // Null ids become empty strings so that every position in the request gets a string
            // value.
            if (vehicleId == null) { vehicleId = ""; }
            if (recorderId == null) { recorderId = ""; }
            // The stored db token and user token go ahead of the call's own arguments, so those
            // must already be set for the request to carry them.
            makeRequest(handler, getUrl(), "Config.GetServiceDetailsForSWDevice", 
                    getDbToken(), getUserToken(), vehicleId, recorderId);
        } catch (Exception e) {
            handler.onFailure(e, "");
        }
    }
    
    public static void getServiceDetailsForSmartClient(CyrolioResponseHandler handler, String username) {
        try {
            if (username == null) { username = ""; }
            makeRequest(handler, getUrl(), "Config.GetServiceDetailsForSmartClient", 
                    getDbToken(), getUserToken(), username);
        } catch (Exception e) {
            handler.onFailure(e, "");
        }
    }
    
    /**
     * The same call is used to insert or update, as its name says; both null arguments are sent as
     * empty strings.
     */
    public static void insertUpdateCYROLIOUser(CyrolioResponseHandler handler, String username, String accountName) {
        try {
            if (username == null) { username = ""; }
            if (accountName == null) { accountName = ""; }
            makeRequest(handler, getUrl(), "Config.InsertUpdateCYROLIOUser", 
                    getDbToken(), getUserToken(), username, accountName);
        } catch (Exception e) {
            handler.onFailure(e, "");
        }
    }
    
    public static void deleteCYROLIOUser(CyrolioResponseHandler handler, String username) {
        try {
            if (username == null) { username = ""; }
            makeRequest(handler, getUrl(), "Config.DeleteCYROLIOUser", 
                    getDbToken(), getUserToken(), username);
        } catch (Exception e) {
            handler.onFailure(e, "");
        }
    }
    
    /**
     * Only the pin is sent here, with no db or user token, but the address still comes from
     * getUrl().
     */
    public static void getDriverGuidViaPIN(CyrolioResponseHandler handler, String pin) {
        try {
            if (pin == null) { pin = ""; }
            makeRequest(handler, getUrl(), "Config.GetDriverGuidViaPIN", pin);
        } catch (Exception e) {
            handler.onFailure(e, "");
        }
    }
    
    
    /**
     * Hands the raw reply body to onSuccess unchanged, with no JSON parsing and no failure path of
     * its own; the nested exception class is never thrown here.
     */
    public static abstract class ActivationHandler extends AsyncHttpResponseHandler {

        @Override
        public void handleSuccessMessage(int statusCode, String message) {
            super.handleSuccessMessage(statusCode, message);

            onSuccess(message);
        }

        @Override
        public abstract void onSuccess(String rowAsJSONString);

        public static class GetServiceDetailsException extends Exception {
            private static final long serialVersionUID = -2930253909861205016L;

        }

    }
    

    /**
     * Same behaviour as ActivationHandler: the body string reaches onSuccess as is, and the nested
     * exception is unused by this class.
     */
    public static abstract class ObjectHandler extends AsyncHttpResponseHandler {

        @Override
        public void handleSuccessMessage(int statusCode, String message) {
            super.handleSuccessMessage(statusCode, message);

            onSuccess(message);
        }

        @Override
        public abstract void onSuccess(String rowAsJSONString);

        public static class GetServiceDetailsException extends Exception {
            private static final long serialVersionUID = -2930253909861205016L;

        }
    }

    
    /**
     * Parses a service-details reply, stores its url and token as the shared state later
     * getUrl-based calls rely on, then reports both to onSuccess.
     */
    public static abstract class GetServiceDetailsHandler extends AsyncHttpResponseHandler {

        @Override
        public void handleSuccessMessage(int statusCode, String message) {
            super.handleSuccessMessage(statusCode, message);
            
            try {
                // An exact "[[]]" means no match and is reported as GetServiceDetailsException; an
                // empty reply in any other spacing falls through, and get(0) then throws
                // JSONException, which also reaches onFailure.
                if (message.equals("[[]]")) {
                    onFailure(new GetServiceDetailsException() ,message);
                } else {
                    JSONTokener tokener = new JSONTokener(message);
                    JSONArray array = (JSONArray)tokener.nextValue();
                    // The reply is an array of arrays of rows; only the first row of the first
                    // inner array is read, e.g. [[{"url":"U","tok":"T"},{...}]] yields url U and
                    // token T and ignores the rest.
                    JSONObject obj = (JSONObject)((JSONArray)array.get(0)).get(0);
                    String url = obj.getString("url");
                    String tok = obj.getString("tok");
                    // Storing happens before onSuccess, so the callback can at once issue calls
                    // that use getUrl() and getDbToken(); a missing key throws before this point
                    // and nothing is stored.
                    Config.setUrl(url);
                    Config.setDbToken(tok);
                    onSuccess(url, tok);
                }
            } catch (JSONException e) {
                onFailure(e, message);
            }
        }

        public abstract void onSuccess(String url, String token);

        public static class GetServiceDetailsException extends Exception {
            private static final long serialVersionUID = -2930253909861205017L;

        }
    }
    
    /**
     * Reads an authtoken from a reply that is a single JSON object rather than nested arrays, and
     * stores nothing.
     */
    public static abstract class ImaInstallationHandler extends AsyncHttpResponseHandler {

        @Override
        public void handleSuccessMessage(int statusCode, String message) {
            super.handleSuccessMessage(statusCode, message);
            
            try {
                // The same "[[]]" no-match check as the other handlers; any other non-object body
                // makes the JSONObject constructor throw, which is routed to onFailure.
                if (message.equals("[[]]")) {
                    onFailure(new GetServiceDetailsException() ,message);
                } else {
                    JSONObject obj = new JSONObject(message);
                    String userToken = obj.getString("authtoken");
                    
                    onSuccess(userToken);
                }
            } catch (JSONException e) {
                onFailure(e, message);
            }
        }

        @Override
        public abstract void onSuccess(String inUserToken);

        public static class GetServiceDetailsException extends Exception {
            private static final long serialVersionUID = -2930253909861205016L;

        }
    }

    public static abstract class GetServiceDetails2Handler extends AsyncHttpResponseHandler {

        @Override
        public void handleSuccessMessage(int statusCode, String message) {
            super.handleSuccessMessage(statusCode, message);
            
            try {
                if (message.equals("[[]]")) {
                    onFailure(new GetServiceDetailsException() ,message);
                } else {
                    JSONTokener tokener = new JSONTokener(message);
                    JSONArray array = (JSONArray)tokener.nextValue();
                    JSONObject obj = (JSONObject)((JSONArray)array.get(0)).get(0);
                    // Only driverGuid is required in the first row; other keys in the row are
                    // ignored.
                    String driverGuid = obj.getString("driverGuid");
                    
                    onSuccess(driverGuid);
                }
            } catch (JSONException e) {
                onFailure(e, message);
            }
        }

        @Override
        public abstract void onSuccess(String driverGuid);

        public static class GetServiceDetailsException extends Exception {
            private static final long serialVersionUID = -2930253909861205019L;

        }
    }

    public static abstract class GetServiceDetailsAppBuilderHandler extends AsyncHttpResponseHandler {

        @Override
        public void handleSuccessMessage(int statusCode, String message) {
            super.handleSuccessMessage(statusCode, message);
            
            try {
                if (message.equals("[[]]")) {
                    onFailure(new GetServiceDetailsException() ,message);
                } else {
                    JSONTokener tokener = new JSONTokener(message);
                    // The reply has the same nested layout as GetServiceDetailsHandler, but its
                    // first row carries three more keys.
                    JSONArray array = (JSONArray)tokener.nextValue();
                    JSONObject obj = (JSONObject)((JSONArray)array.get(0)).get(0);
                    String url = obj.getString("url");
                    
                    // All five keys must be present: getString throws on the first missing one, so
                    // setUrl and setDbToken are skipped and onFailure gets the raw message.
                    String tcusapiurl = obj.getString("tcusapiurl");
                    String tcusapidevicetestsocket = obj.getString("tcusapidevicetestsocket");
                    String tcusapitoken = obj.getString("tcusapitoken");
                    
                    String tok = obj.getString("tok");
                    // Only url and tok become shared state; the three extra values are passed to
                    // onSuccess and not kept.
                    Config.setUrl(url);
                    Config.setDbToken(tok);
                    onSuccess(url, tok, tcusapiurl, tcusapidevicetestsocket, tcusapitoken);
                }
            } catch (JSONException e) {
                onFailure(e, message);
            }
        }

        public abstract void onSuccess(String inUrl, String token, String tcusapiurl, String tcusapidevicetestsocket, String tcusapitoken);

        public static class GetServiceDetailsException extends Exception {
            private static final long serialVersionUID = -2930253909861205016L;
        }
    }

    public static abstract class GetJDBCServiceDetailsHandler extends AsyncHttpResponseHandler {

        @Override
        public void handleSuccessMessage(int statusCode, String message) {
            super.handleSuccessMessage(statusCode, message);
            
            try {
                if (message.equals("[[]]")) {
                    // A no-match reply gets this handler's own exception type, so callers can tell
                    // it apart from JSON errors, which arrive as JSONException.
                    onFailure(new GetJDBCServiceDetailsException() ,message);
                } else {
                    JSONTokener tokener = new JSONTokener(message);
                    JSONArray array = (JSONArray)tokener.nextValue();
                    JSONObject obj = (JSONObject)((JSONArray)array.get(0)).get(0);
                    String url = obj.getString("url");
                    String u = obj.getString("u");
                    String p = obj.getString("p");
                    // Values are handed over in reply order url, u, p; the shared url and db token
                    // are not touched by this lookup.
                    onSuccess(url, u, p);
                }
            } catch (JSONException e) {
                onFailure(e, message);
            }
        }

        public abstract void onSuccess(String url, String u, String p);

        public static class GetJDBCServiceDetailsException extends Exception {
            private static final long serialVersionUID = -2930253909861205018L;

        }
    }

}
