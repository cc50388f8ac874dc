package com.bravolin.sleep.profiler.app.starter.web;

import com.bravolin.sleep.profiler.app.starter.util.Log;

import java.util.HashMap;
import java.util.Map;

public class DeviceManagerParamsManager extends AbstractManager {

	public DeviceManagerParamsManager(String locationOfProcessServer) {
		super(locationOfProcessServer);
	}

	@Override
	protected String getServiceName() {
		return "/members/device-manager/app-starter";
	}

	/**
	 * @param jsessionid
	 *            the current HTTPSessionId
	 * @param sid
	 *            the sid for a user
	 *
	 * @return String If successful, returns the data found about that sid
	 *         stored as this.jsonDataString. If unsuccessful, returns null.
	 */
	public String getDeviceManagerParameters(String jsessionid, String sid) {
		Map<String, String> parameters = new HashMap<>();
		// A null or blank sid is left out entirely, so the POST body is then empty.
		if( sid != null && !sid.trim().isEmpty() ) {
			parameters.put("sid", sid );
		}
		// Authenticated only by the session cookie. The data field comes back as the raw string
		// from the response.
		this.sendRequestToServerWithCookie( jsessionid, parameters );
		if (this.success) {
			return this.jsonDataString;
		} else {
			Log.writeLog("ERROR: Failed to fetch Device Manager parameters! Server returned error: " + this.error);
			return null;
		}
	}
}
