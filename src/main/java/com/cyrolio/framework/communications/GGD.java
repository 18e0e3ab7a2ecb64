/*
 * Client-side wrappers for remote calls. Each static method turns its Java arguments into an
 * ordered argument list and hands it to the inherited makeRequest or makeRequestGeneric, together
 * with getUrl(), a method name such as "GGD.StartTrip" and the two tokens from getDbToken and
 * getUserToken. Results and errors reach the caller only through the CyrolioResponseHandler,
 * because every method is void and each body catches any Exception and passes it to
 * handler.onFailure(e, ""). Many methods turn null strings into "" first, and startTrip and
 * updateJourneyDetails also run Validator checks; a failed check ends in onFailure with no request
 * made. Location and AccelEventPoint are immutable records that the two bundle uploads flatten
 * into nested JSON arrays.
 */
package com.cyrolio.framework.communications;

import com.cyrolio.framework.Communications;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Extends Communications to reach its static request helpers and token getters. All members here
 * are static, and the class is final.
 */
public final class GGD extends Communications {

	/**
	 * The reply type of a call that answers with an empty body, such as GGD.SendGPSBundle.
	 */
	public static final class Void {
		/**
		 * The private constructor means no instance can ever exist, so the class works only as a
		 * type marker.
		 */
		private Void() {
		}
	}

	/**
	 * Immutable GPS fix. sendGPSBundle writes its eight fields in declaration order, so a new
	 * field also needs a put in that loop. The timestamp is a String here, unlike the long in
	 * AccelEventPoint.
	 */
	public static final class Location {
		public final String timestamp;
		public final double latitude;
		public final double longitude;
		public final double altitude;
		public final double speed;
		public final double bearing;
		public final double horizontalAccuracy;
		public final double verticalAccuracy;

		public Location(String timestamp,
				double latitude,
				double longitude,
				double altitude,
				double speed,
				double bearing,
				double horizontalAccuracy,
				double verticalAccuracy) {
			this.timestamp = timestamp;
			this.latitude = latitude;
			this.longitude = longitude;
			this.altitude = altitude;
			this.speed = speed;
			this.bearing = bearing;
			this.horizontalAccuracy = horizontalAccuracy;
			this.verticalAccuracy = verticalAccuracy;
		}

		@Override
		public String toString() {
			return String
					.format("Location [timestamp=%s, latitude=%s, longitude=%s, altitude=%s, speed=%s, bearing=%s, horizontalAccuracy=%s, verticalAccuracy=%s]",
							timestamp,
							latitude,
							longitude,
							altitude,
							speed,
							bearing,
							horizontalAccuracy,
							verticalAccuracy);
		}
	}

	/**
	 * Immutable sample of x, y and z readings with a numeric timestamp. sendAccelEventPointsBundle
	 * writes it as a four-element array.
	 */
	public static final class AccelEventPoint {
		public final long timestamp;
		public final double x;
		public final double y;
		public final double z;

		public AccelEventPoint(long timestamp, double x, double y, double z) {
			this.timestamp = timestamp;
			this.x = x;
			this.y = y;
			this.z = z;
		}

		@Override
		public String toString() {
			return String.format("AccelEventPoint [timestamp=%s, x=%s, y=%s, z=%s]",
					timestamp, x, y, z);
		}
	}

	/**
	 * Uploads the points for one trip as a JSON array of arrays, one eight-element inner array per
	 * Location in list order. For example, two points give [[ts1, lat1, lon1, ...], [ts2, lat2,
	 * lon2, ...]], and an empty list sends []. A null list or a null element throws
	 * NullPointerException inside the try and goes to onFailure. So does the JSONException
	 * org.json raises when put receives NaN or an infinite double.
	 */
	public static void sendGPSBundle(final CyrolioResponseHandler handler,
			long tripid,
			ArrayList<Location> points) {
		try {
			JSONArray arr = new JSONArray();
			for (Location l : points) {
				JSONArray point = new JSONArray();
				// The inner arrays carry no keys, so the position of each put is the only thing
				// that identifies its value in the request. Keep this order in step with the
				// fields.
				point.put(l.timestamp);
				point.put(l.latitude);
				point.put(l.longitude);
				point.put(l.altitude);
				point.put(l.speed);
				point.put(l.bearing);
				point.put(l.horizontalAccuracy);
				point.put(l.verticalAccuracy);
				arr.put(point);
			}

			// Make request
			makeRequest(handler, getUrl(), "GGD.SendGPSBundle", getDbToken(),
					getUserToken(), tripid, arr);
		} catch (Exception e) {
			handler.onFailure(e, "");
		}

	}

	/**
	 * Flattens the points the same way as sendGPSBundle, but for an event id instead of a trip id.
	 * Each AccelEventPoint becomes [timestamp, x, y, z]; for example, a point (1000, 0.1, 9.8,
	 * 0.0) becomes [1000, 0.1, 9.8, 0.0].
	 */
	public static void sendAccelEventPointsBundle(
			final CyrolioResponseHandler handler,
			long eventid,
			ArrayList<AccelEventPoint> points) {
		try {
			JSONArray arr = new JSONArray();
			for (AccelEventPoint l : points) {
				JSONArray point = new JSONArray();
				point.put(l.timestamp);
				point.put(l.x);
				point.put(l.y);
				point.put(l.z);
				arr.put(point);
			}

			// Make request
			makeRequest(handler, getUrl(), "GGD.SendAccelEventPointsBundle",
					getDbToken(), getUserToken(), eventid, arr);
		} catch (Exception e) {
			handler.onFailure(e, "");
		}

	}

	/**
	 * Sends only the two tokens, like the other wrappers here that take no arguments.
	 */
	public static void getVehicles(final CyrolioResponseHandler handler) {
		try {
			// Make request
			makeRequest(handler, getUrl(), "GGD.GetVehicles", getDbToken(),
					getUserToken());
		} catch (Exception e) {
			handler.onFailure(e, "");
		}

	}

	/**
	 * Registration, from and to must be at most 50 characters, and empty is allowed. A
	 * 51-character registration makes Validator throw; the catch reports it through onFailure and
	 * makeRequest is never reached. The arguments go in the order registration, description,
	 * startMileage, startTime, from, to, deviceId.
	 */
	public static void startTrip(
			final CyrolioResponseHandler handler,
			String vehicleRegistration,
			String tripDescription,
			int startMileage,
			String startTime,
			String from,
			String to,
			int deviceId) {
		try {

			// Null must become "" before validation, because Validator calls length() on its
			// argument.
			vehicleRegistration = (vehicleRegistration == null) ? ""
					: vehicleRegistration;
			tripDescription = (tripDescription == null) ? ""
					: tripDescription;
			startTime = (startTime == null) ? "" : startTime;
			from = (from == null) ? "" : from;
			to = (to == null) ? "" : to;

			// Validate
			Validator.validateEmptyVarchar50(vehicleRegistration);
			Validator.validateEmptyVarchar50(from);
			Validator.validateEmptyVarchar50(to);

			// Make request
			makeRequest(handler, getUrl(), "GGD.StartTrip", getDbToken(),
					getUserToken(), vehicleRegistration, tripDescription,
					startMileage, startTime, from, to, deviceId);
		} catch (Exception e) {
			handler.onFailure(e, "");
		}

	}

	/**
	 * Only endTime can be null here. tripId and endMileage are primitives and go through as given.
	 */
	public static void endTrip(
			final CyrolioResponseHandler handler,
			int tripId,
			int endMileage,
			String endTime) {
		try {

			endTime = (endTime == null) ? "" : endTime;

			// Make request
			makeRequest(handler, getUrl(), "GGD.EndTrip", getDbToken(),
					getUserToken(), tripId, endMileage, endTime);
		} catch (Exception e) {
			handler.onFailure(e, "");
		}

	}

	public static void getJourneys(final CyrolioResponseHandler handler) {
		try {
			// Make request
			makeRequest(handler, getUrl(), "GGD.GetJourneys", getDbToken(),
					getUserToken());
		} catch (Exception e) {
			handler.onFailure(e, "");
		}

	}

	public static void getJourneyDetails(final CyrolioResponseHandler handler,
			int tripId) {
		try {
			// Make request
			makeRequest(handler, getUrl(), "GGD.GetJourneyDetails", getDbToken(),
					getUserToken(), tripId);
		} catch (Exception e) {
			handler.onFailure(e, "");
		}

	}

	/**
	 * Null strings become "" first. from and to are capped at 50 characters and the description at
	 * 200, so a 201-character description ends in onFailure with no request. The arguments are
	 * sent as tripId, from, to, description, startMileage, endMileage, startTime, endTime, which
	 * is not the parameter order startTrip uses.
	 */
	public static void updateJourneyDetails(
			final CyrolioResponseHandler handler,
			int tripId,
			String from,
			String to,
			String description,
			int startMileage,
			int endMileage,
			String startTime,
			String endTime) {
		try {

			from = (from == null) ? "" : from;
			to = (to == null) ? "" : to;
			description = (description == null) ? "" : description;
			startTime = (startTime == null) ? "" : startTime;
			endTime = (endTime == null) ? "" : endTime;

			// Validate
			Validator.validateEmptyVarchar50(from);
			Validator.validateEmptyVarchar50(to);
			// validateTripDescription has no minimum, so a null description passes as "".
			Validator.validateTripDescription(description);

			// Make request
			makeRequest(handler, getUrl(), "GGD.UpdateJourneyDetails",
					getDbToken(), getUserToken(), tripId, from, to, description,
					startMileage, endMileage, startTime, endTime);
		} catch (Exception e) {
			handler.onFailure(e, "");
		}

	}

	/**
	 * Sends every parameter after the two tokens, positionally and in exactly the declared order.
	 * The nine String parameters are null-guarded; the int and boolean flags pass as given.
	 * Reordering these parameters changes which value lands in which position of the request.
	 */
	public static void insertIncident(final CyrolioResponseHandler handler,
			int incType,
			String incDesc,
			boolean incES,
			boolean incSO,
			boolean incMovObj,
			boolean incAdvWeat,
			boolean incSOVeh,
			boolean incDebris,
			boolean incLampPost,
			boolean incBridgeTunn,
			boolean incMOVeh,
			boolean incPeople,
			boolean incAnimals,
			boolean incMistFog,
			boolean incSnowIce,
			boolean incRain,
			boolean incSunlight,
			String incCause,
			boolean incPolice,
			boolean incThirdParty,
			boolean incDetailsExchanged,
			int incInjury,
			boolean incAtt,
			String incFileName,
			String incOccured,
			String strdriverid,
			String strvehicleid,
			String longitude,
			String latitude,
			String otherLoc) {
		try {

			incDesc = (incDesc == null) ? "" : incDesc;
			incCause = (incCause == null) ? "" : incCause;
			incFileName = (incFileName == null) ? "" : incFileName;
			incOccured = (incOccured == null) ? "" : incOccured;
			strdriverid = (strdriverid == null) ? "" : strdriverid;
			strvehicleid = (strvehicleid == null) ? "" : strvehicleid;
			longitude = (longitude == null) ? "" : longitude;
			latitude = (latitude == null) ? "" : latitude;
			otherLoc = (otherLoc == null) ? "" : otherLoc;

			// Make request
			makeRequest(handler, getUrl(), "GGD.InsertIncident", getDbToken(),
					getUserToken(), incType, incDesc, incES, incSO, incMovObj,
					incAdvWeat, incSOVeh, incDebris, incLampPost,
					incBridgeTunn, incMOVeh, incPeople, incAnimals, incMistFog,
					incSnowIce, incRain, incSunlight, incCause, incPolice,
					incThirdParty, incDetailsExchanged, incInjury, incAtt,
					incFileName, incOccured, strdriverid, strvehicleid,
					longitude, latitude, otherLoc);
		} catch (Exception e) {
			handler.onFailure(e, "");
		}

	}

	/**
	 * Coordinates and time travel as strings here, while createAccelEvent takes doubles. Any null
	 * among them is sent as an empty string.
	 */
	public static void raiseAlarm(final CyrolioResponseHandler handler,
			String longitude,
			String latitude,
			String time) {
		try {

			longitude = (longitude == null) ? "" : longitude;
			latitude = (latitude == null) ? "" : latitude;
			time = (time == null) ? "" : time;

			// Make request
			makeRequest(handler, getUrl(), "GGD.RaiseAlarm", getDbToken(),
					getUserToken(), longitude, latitude, time);
		} catch (Exception e) {
			handler.onFailure(e, "");
		}

	}

	/**
	 * content is passed exactly as given, and no encoding happens here, so the caller must supply
	 * the Base64 text. A null filename or content is sent as "".
	 */
	public static void uploadPhotoBase64(
			final CyrolioResponseHandler handler,
			String filename,
			String content) {
		try {

			filename = (filename == null) ? "" : filename;
			content = (content == null) ? "" : content;

			// Make request
			makeRequest(handler, getUrl(), "GGD.UploadPhotoBase64", getDbToken(),
					getUserToken(), filename, content);
		} catch (Exception e) {
			handler.onFailure(e, "");
		}

	}

	/**
	 * All five values are strings, null-guarded and sent without any Validator check.
	 */
	public static void runMiscBackgroundTasks(
			final CyrolioResponseHandler handler,
			String longitude,
			String latitude,
			String batteryLevel,
			String osName,
			String osVersion) {
		try {

			longitude = (longitude == null) ? "" : longitude;
			latitude = (latitude == null) ? "" : latitude;
			batteryLevel = (batteryLevel == null) ? "" : batteryLevel;
			osName = (osName == null) ? "" : osName;
			osVersion = (osVersion == null) ? "" : osVersion;

			// Make request
			makeRequest(handler, getUrl(), "GGD.RunMiscBackgroundTasks",
					getDbToken(), getUserToken(), longitude, latitude,
					batteryLevel, osName, osVersion);
		} catch (Exception e) {
			handler.onFailure(e, "");
		}

	}

	public static void getIncidents(final CyrolioResponseHandler handler) {
		try {
			// Make request
			makeRequest(handler, getUrl(), "GGD.GetIncidents", getDbToken(),
					getUserToken());
		} catch (Exception e) {
			handler.onFailure(e, "");
		}

	}

	public static void getIncidentDetails(final CyrolioResponseHandler handler,
			int incidentId) {
		try {
			// Make request
			makeRequest(handler, getUrl(), "GGD.GetIncidentDetails", getDbToken(),
					getUserToken(), incidentId);
		} catch (Exception e) {
			handler.onFailure(e, "");
		}

	}

	public static void getMessages(final CyrolioResponseHandler handler) {
		try {
			// Make request
			makeRequest(handler, getUrl(), "GGD.GetMessages", getDbToken(),
					getUserToken());
		} catch (Exception e) {
			handler.onFailure(e, "");
		}

	}

	public static void getMessageDetails(final CyrolioResponseHandler handler,
			int messageId) {
		try {
			// Make request
			makeRequest(handler, getUrl(), "GGD.GetMessageDetails", getDbToken(),
					getUserToken(), messageId);
		} catch (Exception e) {
			handler.onFailure(e, "");
		}

	}

	public static void ackMessage(final CyrolioResponseHandler handler,
			int messageId) {
		try {
			// Make request
			makeRequest(handler, getUrl(), "GGD.AckMessage", getDbToken(),
					getUserToken(), messageId);
		} catch (Exception e) {
			handler.onFailure(e, "");
		}

	}

	public static void getSettings(final CyrolioResponseHandler handler) {
		try {
			// Make request
			makeRequest(handler, getUrl(), "GGD.GetSettings", getDbToken(),
					getUserToken());
		} catch (Exception e) {
			handler.onFailure(e, "");
		}

	}

	public static void getGeoFences(final CyrolioResponseHandler handler) {
		try {
			// Make request
			makeRequest(handler, getUrl(), "GGD.GetGeoFences", getDbToken(),
					getUserToken());
		} catch (Exception e) {
			handler.onFailure(e, "");
		}

	}

	/**
	 * Sends the trip id and the flag after the tokens, with no reason. includeTrip2 is the variant
	 * that carries one.
	 */
	public static void includeTrip(final CyrolioResponseHandler handler,
			int tripid,
			boolean included) {
		try {
			// Make request
			makeRequest(handler, getUrl(), "GGD.IncludeTrip", getDbToken(),
					getUserToken(), tripid, included);
		} catch (Exception e) {
			handler.onFailure(e, "");
		}

	}

	public static void getNewMessages(final CyrolioResponseHandler handler) {
		try {
			// Make request
			makeRequest(handler, getUrl(), "GGD.GetNewMessages", getDbToken(),
					getUserToken());
		} catch (Exception e) {
			handler.onFailure(e, "");
		}

	}

	public static void getDayStatistics(final CyrolioResponseHandler handler,
			int selectedDay) {
		try {
			// Make request
			makeRequest(handler, getUrl(), "GGD.GetDayStatistics", getDbToken(),
					getUserToken(), selectedDay);
		} catch (Exception e) {
			handler.onFailure(e, "");
		}

	}

	/**
	 * longitude and latitude are primitive doubles, so they cannot be null and pass as given. The
	 * four strings are null-guarded.
	 */
	public static void createAccelEvent(
			final CyrolioResponseHandler handler,
			int tripid,
			String start,
			String finish,
			double longitude,
			double latitude,
			String threshold,
			String type) {
		try {

			start = (start == null) ? "" : start;
			finish = (finish == null) ? "" : finish;
			threshold = (threshold == null) ? "" : threshold;
			type = (type == null) ? "" : type;

			// Make request
			makeRequest(handler, getUrl(), "GGD.CreateAccelEvent", getDbToken(),
					getUserToken(), tripid, start, finish, longitude, latitude,
					threshold, type);
		} catch (Exception e) {
			handler.onFailure(e, "");
		}

	}

	public static void getReminders(final CyrolioResponseHandler handler) {
		try {
			// Make request
			makeRequest(handler, getUrl(), "GGD.GetReminders", getDbToken(),
					getUserToken());
		} catch (Exception e) {
			handler.onFailure(e, "");
		}

	}

	public static void getJourneysByPeriod(final CyrolioResponseHandler handler,
			int type) {
		try {
			// Make request
			makeRequest(handler, getUrl(), "GGD.GetJourneysByPeriod", getDbToken(),
					getUserToken(), type);
		} catch (Exception e) {
			handler.onFailure(e, "");
		}

	}

	/**
	 * Same call shape as includeTrip, with a reason string after the flag. A null reason becomes
	 * "".
	 */
	public static void includeTrip2(final CyrolioResponseHandler handler,
			int tripid,
			boolean included,
			String reason) {
		try {

			reason = (reason == null) ? "" : reason;

			// Make request
			makeRequest(handler, getUrl(), "GGD.IncludeTrip2", getDbToken(),
					getUserToken(), tripid, included, reason);
		} catch (Exception e) {
			handler.onFailure(e, "");
		}

	}

	public static void getChecklistDetails(final CyrolioResponseHandler handler,
			String type,
			String vehicleReg) {
		try {

			type = (type == null) ? "" : type;
			vehicleReg = (vehicleReg == null) ? "" : vehicleReg;

			// Make request
			makeRequest(handler, getUrl(), "GGD.GetChecklistDetails", getDbToken(),
					getUserToken(), type, vehicleReg);
		} catch (Exception e) {
			handler.onFailure(e, "");
		}

	}

	public static void saveChecklist(final CyrolioResponseHandler handler,
			int id) {
		try {
			// Make request
			makeRequest(handler, getUrl(), "GGD.SaveChecklist", getDbToken(),
					getUserToken(), id);
		} catch (Exception e) {
			handler.onFailure(e, "");
		}

	}

	public static void getDriverBehaviourDetail(
			final CyrolioResponseHandler handler) {
		try {
			// Make request
			makeRequest(handler, getUrl(), "GGD.GetDriverBehaviourDetail", getDbToken(),
					getUserToken());
		} catch (Exception e) {
			handler.onFailure(e, "");
		}

	}

	/**
	 * This is the only wrapper here whose remote name does not start with "GGD."; it still sends
	 * the same two tokens.
	 */
	public static void getAwaitingInstallations(
			final CyrolioResponseHandler handler) {
		try {
			// Make request
			makeRequest(handler, getUrl(), "IMA.GetAwaitingInstalation2", getDbToken(),
					getUserToken());
		} catch (Exception e) {
			handler.onFailure(e, "");
		}

	}
	
	/**
	 * Calls any remote method by name. It builds a new list of dbToken, userToken and then the
	 * varargs in order; for example, genericMethod(h, "GGD.GetJourneyDetails", 5) sends [dbToken,
	 * userToken, 5]. A null parameters array, such as an explicit (Object[]) null, sends only the
	 * two tokens. Null elements inside the array are kept.
	 */
	public static void genericMethod(final CyrolioResponseHandler handler,String method,Object... parameters) {
		try {
			ArrayList<Object> lstParams = new ArrayList<Object>();
			
			// The tokens go first, the same leading position they take in every fixed wrapper
			// above.
			lstParams.add(getDbToken());
			lstParams.add(getUserToken());
			
			if(parameters!=null)
			{
				for(Object obj:parameters)
				{
					lstParams.add(obj);
				}
			}

			// Make request
			makeRequestGeneric(handler, getUrl(), method, lstParams);
		} catch (Exception e) {
			handler.onFailure(e, "");
		}

	}
	
	/**
	 * Changes the caller's own list. Presence is tested with contains, so equality anywhere in the
	 * list counts, not position: [7] becomes [dbToken, userToken, 7]. A list that already holds
	 * the db token at some other index only gets the user token inserted at index 1. A null list
	 * throws inside the try and goes to onFailure.
	 */
	public static void implementMethod(final CyrolioResponseHandler handler,String method,ArrayList<Object> params) {
		try {
			// Prepend the tokens unless the caller already supplied them
			if(!params.contains(getDbToken()))
			{
				// The db token is inserted at index 0 first, so the user-token insert at index 1
				// lands right after it. That insert is always in range, because the list then
				// holds at least one element.
				params.add(0,getDbToken());
			}
			
			if(!params.contains(getUserToken()))
			{
				params.add(1,getUserToken());
			}
			makeRequestGeneric(handler, getUrl(), method, params);
		} catch (Exception e) {
			handler.onFailure(e, "");
		}

	}
	
}
