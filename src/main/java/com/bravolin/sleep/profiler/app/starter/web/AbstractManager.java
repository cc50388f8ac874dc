package com.bravolin.sleep.profiler.app.starter.web;

import com.bravolin.sleep.profiler.app.starter.leadit.util.Base64Converter;
import com.bravolin.sleep.profiler.app.starter.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each request method clears the outputs and then refills them. Every call overwrites them, so
 * read success, error and the data fields before the next request on the same instance.
 */
public abstract class AbstractManager {

	protected String processServerLocation;

	protected String user;
	protected String authId;

	// OUTPUTS
	protected boolean success;
	protected String error;
	protected String jsonDataString;
	protected JSONObject jsonData;
	protected byte[] byteData;

	protected AbstractManager(String locationOfProcessServer) {
		this.processServerLocation = locationOfProcessServer;
	}

	/**
	 * Appended to processServerLocation with no separator between them, so the returned path must
	 * begin with '/'.
	 */
	protected abstract String getServiceName();

	/**
	 * Resets success, jsonData, jsonDataString, byteData and error. Called at the start of
	 * each request method.
	 */
	private void prepareForCall() {
		this.success = false;

		this.jsonData = null;
		this.jsonDataString = null;
		this.byteData = null;
		this.error = null;
	}

	// ********************************************************************************************
	// ********************************************************************************************
	// ********************************************************************************************
	/**
	 * If the request to the server is successful, then the returned JSON
	 * String, called data, becomes a JSONObject that has the same name,
	 * jsonData.
	 *
	 * @param requestParameters
	 *            the requestParameters
	 */
	protected void sendRequestToServer(Map<String, String> requestParameters) {

		// A call that fails early leaves success false and jsonData, byteData and error null.
		this.prepareForCall();

		try {
			@SuppressWarnings("deprecation")
			URL url = new URL(this.processServerLocation + this.getServiceName());
			HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
			httpConn.setRequestMethod("POST");
			httpConn.setDoOutput(true);

			try (DataOutputStream writer = new DataOutputStream(httpConn.getOutputStream())) {
				writer.write(createPostDataByteArray(requestParameters));
				writer.flush();
				writer.close();

				// read data
				try (BufferedReader in = new BufferedReader(new InputStreamReader(httpConn.getInputStream()))) {
					StringBuilder content = new StringBuilder();
					String line;
					while ((line = in.readLine()) != null) {
						content.append(line);
						content.append(System.lineSeparator());
					}

					// Trimmed so the separator added after the last line does not reach the
					// parser.
					String responseString = content.toString().trim();
					// A body that is not a JSON object throws JSONException here, caught below like a
					// failed read.
					JSONObject fullJSON = new JSONObject(responseString);

					// jsonData is set only if the data section is present and is a JSON object
					this.error = (fullJSON.opt("error") == null) ? null : fullJSON.getString("error");
					this.jsonData = (fullJSON.opt("data") == null || !(fullJSON.get("data") instanceof JSONObject))
							? null : fullJSON.getJSONObject("data");
					try {
						// Get "success" attribute from server
						this.success = fullJSON.getBoolean("success");
					} catch (JSONException e) {
						// A missing success field counts as failure. getBoolean also accepts the
						// strings "true" and "false" in any case.
						this.success = false;
					}
				}

			} catch (IOException | JSONException e) {
				// Reached when writing fails or the response cannot be read or parsed. This includes an
				// HTTP error status, for which getInputStream throws. success stays false.
				Log.writeLog("ERROR: Exception: " + e.toString());
				e.printStackTrace();
			} finally {
				// Runs after both streams are closed, whether the exchange worked or not.
				httpConn.disconnect();
			}

		} catch (IOException e) {
			// Reached for a malformed URL or a failure in openConnection. No connection exists yet
			// to disconnect.
			Log.writeLog("ERROR: Exception: " + e.toString());
			e.printStackTrace();
		}
	}

	// ********************************************************************************************
	// ********************************************************************************************
	// ********************************************************************************************
	/**
	 * If the request to the server is successful, then the returned data
	 * section is stored as a String in jsonDataString.
	 *
	 * @param jSessionId
	 *            the jsessionid from server
	 * @param requestParameters
	 *            the requestParameters
	 */
	protected void sendRequestToServerWithCookie(String jSessionId, Map<String, String> requestParameters) {

		this.prepareForCall();

		try {
			@SuppressWarnings("deprecation")
			URL url = new URL(this.processServerLocation + this.getServiceName());
			HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
			httpConn.setRequestMethod("POST");
			// Reuses an existing server session by its id. The id is sent exactly as given.
			httpConn.setRequestProperty("Cookie", "JSESSIONID=" + jSessionId);
			httpConn.setDoOutput(true);

			try (DataOutputStream writer = new DataOutputStream(httpConn.getOutputStream())) {
				// An empty map writes no bytes, so the POST goes out with an empty body.
				// sendRequestToServer has no such check.
				if (!requestParameters.isEmpty()) {
					writer.write(createPostDataByteArray(requestParameters));
				}
				writer.flush();
				writer.close();

				// read data
				try (BufferedReader in = new BufferedReader(new InputStreamReader(httpConn.getInputStream()))) {
					StringBuilder content = new StringBuilder();
					String line;
					while ((line = in.readLine()) != null) {
						content.append(line);
						content.append(System.lineSeparator());
					}

					String responseString = content.toString().trim();
					JSONObject fullJSON = new JSONObject(responseString);

					this.error = (fullJSON.opt("error") == null) ? null : fullJSON.getString("error");
					this.jsonDataString = (fullJSON.opt("data") == null) ? null : fullJSON.getString("data");
					try {
						// Get "success" attribute from server
						this.success = fullJSON.getBoolean("success");
					} catch (JSONException e) {
						this.success = false;
					}
				}
			} catch (IOException | JSONException e) {
				Log.writeLog("ERROR: Exception: " + e.toString());
				e.printStackTrace();
			} finally {
				httpConn.disconnect();
			}
		} catch (IOException e) {
			Log.writeLog("ERROR: Exception: " + e.toString());
			e.printStackTrace();
		}
	}

	// ********************************************************************************************
	/**
	 * If the request to server is successful, then the returned data section
	 * is stored as a String in jsonDataString.
	 *
	 * @param authId
	 *            the authentication id/key
	 * @param user
	 *            the username
	 * @param requestParameters
	 *            the requestParameters
	 */
	protected void sendRequestToServerWithAuthorization(String authId, String user, Map<String, String> requestParameters) {
		this.prepareForCall();

		try {
			@SuppressWarnings("deprecation")
			URL url = new URL(this.processServerLocation + this.getServiceName());
			HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
			httpConn.setRequestMethod("POST");
			httpConn.setDoOutput(true);

			// The credential is user and authId joined by ':'. For example, "ab" and "12" give
			// "ab:12" before encoding. Basic authentication splits at the first colon, so user
			// must not contain ':'.
			String encoding = Base64Converter.encode(this.getUsernamePassword(user, authId));
			httpConn.setRequestProperty("Authorization", "Basic " + encoding);

			try (DataOutputStream writer = new DataOutputStream(httpConn.getOutputStream())) {
				if (!requestParameters.isEmpty()) {
					writer.write(createPostDataByteArray(requestParameters));
				}
				writer.flush();
				writer.close();

				// read data
				try (BufferedReader in = new BufferedReader(new InputStreamReader(httpConn.getInputStream()))) {
					StringBuilder content = new StringBuilder();
					String line;
					while ((line = in.readLine()) != null) {
						content.append(line);
						content.append(System.lineSeparator());
					}

					String responseString = content.toString().trim();
					JSONObject fullJSON = new JSONObject(responseString);

					this.error = (fullJSON.opt("error") == null) ? null : fullJSON.getString("error");
					this.jsonDataString = (fullJSON.opt("data") == null) ? null : fullJSON.getString("data");
					try {
						// Get "success" attribute from server
						this.success = fullJSON.getBoolean("success");
					} catch (JSONException e) {
						this.success = false;
					}
				}
			} catch (IOException | JSONException e) {
				Log.writeLog("ERROR: Exception: " + e.toString());
				e.printStackTrace();
			} finally {
				httpConn.disconnect();
			}
		} catch (IOException e) {
			Log.writeLog("ERROR: Exception: " + e.toString());
			e.printStackTrace();
		}
	}
	
	// ********************************************************************************************
	// ********************************************************************************************
	// ********************************************************************************************
	// Helper Methods

	private static byte[] createPostDataByteArray(Map<String, String> requestParameters) {
		// Builds a form-urlencoded body: each key and value is URL-encoded in UTF-8 and pairs are
		// joined as k=v&k=v. For example, {a: "x y"} gives "a=x+y". Pair order follows the map's
		// iteration order.
		byte[] res = null;
		try {
			StringBuilder postData = new StringBuilder();
			for (Map.Entry<String, String> param : requestParameters.entrySet()) {
				// '&' goes only between pairs, so an empty map yields a zero-length array.
				if (postData.length() != 0)
					postData.append('&');
				postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
				postData.append('=');
				// String.valueOf turns a null value into the text "null" instead of failing.
				postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
			}
			res = postData.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.writeLog("ERROR: Exception: " + e.toString());
			e.printStackTrace();
		}
		// Null only if UTF-8 were unsupported, and every Java platform must support it.
		return res;
	}

	// Get Username and Password combo to be used as Base 64 encoded value
	// in Authorization header
	private String getUsernamePassword(String user, String authId) {
		return user + ":" + authId;
	}

	// Processing binary data response from server
	// ********************************************************************************************

	/**
	 * If the request to the server is successful, then the returned binary
	 * response is stored in byteData.
	 *
	 * NOTE: It is assumed that this request is used to obtain binary files
	 * (such as binary zip or jar files) from the server.<br>
	 *
	 * @param requestParameters
	 *            the requestParameters
	 */
	protected void sendRequestToServerBinaryResponse(Map<String, String> requestParameters) {

		this.prepareForCall();

		try {
			@SuppressWarnings("deprecation")
			URL url = new URL(this.processServerLocation + this.getServiceName());
			HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
			httpConn.setRequestMethod("POST");
			httpConn.setDoOutput(true);

			InputStream responseStream = null;

			try (DataOutputStream writer = new DataOutputStream(httpConn.getOutputStream())) {

				// Written even when the map is empty.
				writer.write(createPostDataByteArray(requestParameters));
				writer.flush();
				writer.close();

				responseStream = httpConn.getInputStream();
				if (responseStream == null) {
					this.error = "ERROR: Data bytes unreadable! Response stream is null.";
					Log.writeLog(this.error);
				} else {
					// Read the whole response into a byte array
					this.byteData = this.inputStreamToByteArray(responseStream);
					// An empty body counts as failure, so success means at least one byte arrived.
					// The bytes themselves are not checked.
					if (this.byteData.length == 0) {
						this.error = "ERROR: Data bytes unreadable! ";
						Log.writeLog(this.error);
					} else {
						this.success = true;
						Log.writeLog("INFO: Successfully read binary response from server. ");
					}
				}
			} catch (Exception e) {
				Log.writeLog("ERROR: Exception: " + e.toString());
				e.printStackTrace();
			} finally {
				// Closed here because responseStream is not a try-with-resources resource.
				try {
					if (responseStream != null) {
						responseStream.close();
					}
				} catch (IOException e) {
					Log.writeLog("ERROR: Failed to close response input stream when sending request for binary data to the server.");
				}
			}

		} catch (IOException e) {
			Log.writeLog("ERROR: Exception: " + e.toString());
			e.printStackTrace();
		}
	}

	// ********************************************************************************************
	// ********************************************************************************************
	// ********************************************************************************************
	// Helper Methods

	/**
	 * This method reads a portion of an InputStream and returns it as a byte
	 * array, or null if the stream ends before sizeToRead bytes are read.
	 *
	 * @param in
	 *            the input stream
	 * @param sizeToRead
	 *            the size to read
	 *
	 * @return the byte[]
	 */
	private byte[] inputStreamToByteArray(InputStream in, int sizeToRead)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream(sizeToRead);

		final int BUF_SIZE = 4096;
		byte[] buffer = new byte[BUF_SIZE];
		int bytesRead = -1; // initialize as error
		try {
			while (true) {
				if (sizeToRead < BUF_SIZE) {
					bytesRead = in.read(buffer, 0, sizeToRead);
				} else {
					bytesRead = in.read(buffer, 0, BUF_SIZE);
				}
				if (bytesRead == -1) {
					return null;
				}
				out.write(buffer, 0, bytesRead);

				sizeToRead = sizeToRead - bytesRead;
				if (sizeToRead == 0) {
					break;
				}
			}
		} catch (IOException e) {
			Log.writeLog("ERROR: Exception: " + e.toString());
			e.printStackTrace();
		}

		return out.toByteArray();
	}

	/**
	 * This method reads the entire InputStream and returns it as a byte array.
	 *
	 * @param in
	 *            the input stream
	 *
	 * @return the byte[]
	 */
	private byte[] inputStreamToByteArray(InputStream in) {
		// Reads to end of stream in 4096-byte chunks. Never returns null: if an IOException occurs
		// midway, it is logged and the bytes read so far are returned.
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		final int BUF_SIZE = 4096;
		byte[] buffer = new byte[BUF_SIZE];
		try {
			for (int len = in.read(buffer); len != -1; len = in.read(buffer)) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			Log.writeLog("ERROR: Exception: " + e.toString());
			e.printStackTrace();
		}
		return out.toByteArray();
	}

}
