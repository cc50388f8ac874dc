package com.bravolin.sleep.profiler.app.starter.web;

import com.bravolin.sleep.profiler.app.starter.data.AppStarterFileInfoData;
import com.bravolin.sleep.profiler.app.starter.data.FileType;
import com.bravolin.sleep.profiler.app.starter.data.LibType;
import com.bravolin.sleep.profiler.app.starter.leadit.util.FormattingUtils;
import com.bravolin.sleep.profiler.app.starter.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Same two-step flow as AppStarterJarManager, against the library service path.
 */
public class AppStarterLibManager extends AbstractManager {

	public AppStarterLibManager(String locationOfProcessServer) {
		super(locationOfProcessServer);
	}

	@Override
	protected String getServiceName() {
		return "/app-starter-lib-manager";
	}

	/**
	 * @param currentVersion
	 *            current version of the lib
	 * @param libTypeArg
	 *            type of lib to check for
	 *
	 * @return AppStarterFileInfoData If successful, an object with an (imbedded
	 *         uuid as a String) fileId. This fileId can be used to actually
	 *         request and download data from the server. This method is the
	 *         first step to finding if there is a new version of the lib for
	 *         the loader app. It is upto the client logic to store and keep
	 *         track of the fileId and the data later.
	 */
	public AppStarterFileInfoData getLatestAppStarterLib(String currentVersion, LibType libTypeArg) {
		AppStarterFileInfoData appStarterFileInfoData = null;

		Map<String, String> parameters = new HashMap<>();
		parameters.put("actionToPerform", "getLatestAppStarterLibrary");
		parameters.put("currentVersion", currentVersion);
		// libTypeArg must not be null. A null currentVersion is sent as the text "null".
		parameters.put("libType", libTypeArg.getValue());
		this.sendRequestToServer(parameters);
		if (this.success) {
			try {
				// Created before parsing, so a JSONException on a later field returns a partly
				// filled object rather than null.
				appStarterFileInfoData = new AppStarterFileInfoData();

				// Always STUDY_EDITOR_LIB, whatever libType was requested. No type is read from
				// the response.
				appStarterFileInfoData.setFileType(FileType.STUDY_EDITOR_LIB);

				appStarterFileInfoData.setVersion(this.jsonData.getString("version"));

				// Make sure we parse JSON null objects appropriately.
				String releaseDate = this.jsonData.isNull("releaseDate") ? null : this.jsonData.getString("releaseDate");

				appStarterFileInfoData.setReleaseDate(FormattingUtils.parseDate(releaseDate));

				appStarterFileInfoData.setFileId(this.jsonData.getString("fileId"));

				appStarterFileInfoData.setFileName(this.jsonData.getString("name"));

				// Make sure we parse JSON null objects appropriately.
				String needsUpdate = this.jsonData.isNull("needsUpdate") ? null : this.jsonData.getString("needsUpdate");

				// True only for "true" in any case, ignoring whitespace. A missing key or JSON
				// null gives false.
				appStarterFileInfoData.setNeedsUpdate(needsUpdate == null ? false : "true".equalsIgnoreCase(needsUpdate.trim()));

				appStarterFileInfoData.setChecksum(this.jsonData.getString("checksum"));

			} catch (JSONException e) {
				Log.writeLog("ERROR: Exception: " + e.toString());
				e.printStackTrace();
			}
		} else {
			Log.writeLog("ERROR: Failed to fetch latest app starter Lib! Server returned error: " + this.error);
		}
		return appStarterFileInfoData;
	}

	/**
	 * @param fileId
	 *            the fileId
	 *
	 * @return byte[] If successful, a byte array with the data for a file on
	 *         the server. This method should be called only after a call to
	 *         method getLatestAppStarterLib with no errors is made and a
	 *         non-null fileId is obtained from that call.
	 */
	public byte[] getLatestAppStarterLibData(String fileId) {
		// A null or blank id returns null without a request. Whitespace is trimmed before sending.
		if (fileId != null)
			fileId = fileId.trim();
		if (fileId == null || "".equals(fileId))
			return null;

		Map<String, String> parameters = new HashMap<>();
		parameters.put("actionToPerform", "getAppStarterLibraryData");
		parameters.put("fileId", fileId);
		this.sendRequestToServerBinaryResponse(parameters);
		// NOTE: Success means that binary data returned from server is readable
		if (this.success) {
			// Non-empty whenever success is true.
			return this.byteData;
		} else {
			Log.writeLog("ERROR: Failed to fetch latest app starter library data! Server returned error: " + this.error);
			return null;
		}
	}
}
