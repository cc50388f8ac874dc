/*
 * Fetches study editing parameters from a process server by sending the trimmed token through the
 * inherited authorized request, then returns the raw JSON text, or logs the server error and
 * returns null.
 */
package com.bravolin.sleep.profiler.app.starter.web;

import com.bravolin.sleep.profiler.app.starter.util.Log;

import java.util.HashMap;
import java.util.Map;

public class StudyEditorParamsManager extends AbstractManager {

    public StudyEditorParamsManager(String processServerLocation) {
        super(processServerLocation + "-new");
    }

    @Override
    protected String getServiceName() {
        return "/fetchStudyEditingParameters";
    }

    public String getStudyEditingParameters(String authId, String user, String token) {
        Map<String, String> parameters = new HashMap<String, String>();
        // A null token throws NullPointerException here, before any request is sent.
        parameters.put("token", token.trim());
        sendRequestToServerWithAuthorization(authId, user, parameters);
        // The outcome is read from inherited fields after the request returns.
        if (!success) {
            Log.writeLog("ERROR: Failed to fetch Study Editor parameters! Server returned error: "
                    + error);
            return null;
        }

        return jsonDataString;
    }

}
