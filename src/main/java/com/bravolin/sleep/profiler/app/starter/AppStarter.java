package com.bravolin.sleep.profiler.app.starter;

import com.bravolin.sleep.profiler.app.starter.data.AppStarterFileInfoData;
import com.bravolin.sleep.profiler.app.starter.data.FileType;
import com.bravolin.sleep.profiler.app.starter.data.JarType;
import com.bravolin.sleep.profiler.app.starter.data.LibType;
import com.bravolin.sleep.profiler.app.starter.data.TokenData;
import com.bravolin.sleep.profiler.app.starter.data.TokenDataDeviceManager;
import com.bravolin.sleep.profiler.app.starter.leadit.util.FormattingUtils;
import com.bravolin.sleep.profiler.app.starter.macos.OSXAppleEventHelper;
import com.bravolin.sleep.profiler.app.starter.macos.OpenUriAppleEventHandler;
import com.bravolin.sleep.profiler.app.starter.util.Log;
import com.bravolin.sleep.profiler.app.starter.util.MyProgressBarCircle;
import com.bravolin.sleep.profiler.app.starter.web.AppStarterJarManager;
import com.bravolin.sleep.profiler.app.starter.web.AppStarterLibManager;
import com.bravolin.sleep.profiler.app.starter.web.DeviceManagerParamsManager;
import com.bravolin.sleep.profiler.app.starter.web.StudyEditorParamsManager;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.json.JSONException;
import org.json.JSONObject;

public class AppStarter {
	
	private static final String osName = System.getProperty("os.name");
	public static final String ABM_HOME = ".abmSleepProfiler";
	private static final String tokenAttName = "token";
	
	private static final String configStudyEditorJarVersion = "Study Editor version"; //$NON-NLS-1$
	private static final String configStudyEditorJarReleaseDate = "Study Editor release date"; //$NON-NLS-1$
	private static final String configStudyEditorLibVersion = "Study Editor library version"; //$NON-NLS-1$
	private static final String configStudyEditorLibReleaseDate = "Study Editor library release date"; //$NON-NLS-1$
	
	private static final String configDeviceManagerJarVersion = "Device Manager version"; //$NON-NLS-1$
	private static final String configDeviceManagerJarReleaseDate = "Device Manager release date"; //$NON-NLS-1$
	
	private static LibType libType;

	public static void main(String[] args) {

		// If ABM home does not exist create it before anything else
		String homeDirectory = System.getProperty("user.home"); //$NON-NLS-1$
		 // Check if directory already exists
		File homeDir = new File(homeDirectory);
		File abmDir = new File(homeDir, ABM_HOME);
		if (!abmDir.exists() && !abmDir.mkdirs()) {
			// Can't create home directory
			System.out.println("ERROR: Failed to create ABM home directory");
			return;
		}
		
		File libDir = new File(abmDir, "lib");
		if (!libDir.exists() && !libDir.mkdirs()) {
			// Can't create lib directory
			System.out.println("ERROR: Failed to create ABM lib directory");
			return;
		}
		
		// Sets the log file path
		Log.setLogFilePath(System.getProperty("user.home") + "/" + ABM_HOME + "/app-starter.log");
		
		try {	
			// Case Windows URI comes into args array
			if (osName.toLowerCase().contains("win")) { //$NON-NLS-1$
				if (args.length > 0) {
					try {
						startAppFromUri(new URI(args[0]));
					} catch (URISyntaxException ex) {
						Log.writeLog("ERROR: Exception: " + ex.toString());
					}
				}
			// Case OSX URI comes from OSXAppleEventHelper
			} else if (osName.toLowerCase().contains("mac")) { //$NON-NLS-1$
				OSXAppleEventHelper.setOpenURIAppleEventHandler(
					new OpenUriAppleEventHandler() {
					
					@Override
					public void handleURI(URI url) {
						try {
							startAppFromUri(url);
						} catch (Exception ex) {
							Log.writeLog("ERROR: Exception: " + ex.toString());
						}
					} 
				});
			}
		} catch (Exception e) {
			Log.writeLog("ERROR: Exception " + e);
		}
	}

	/**
	 * Starts the the actual application (either study editor or device manager)
	 * from the supplied URI.
	 * @param uri
	 */
	private static void startAppFromUri(final URI uri) {
		// First log statement
		Log.writeLog("INFO: START at " + new Timestamp(System.currentTimeMillis()));
		
		// Show progress indicator frame
        final JFrame frame = new JFrame();
		final MyProgressBarCircle myProgressBar = new MyProgressBarCircle(0, 100);
		 
		createProgressIndicator(frame, myProgressBar);
		
		// Start new thread because parsing and launching are long tasks
		Thread thread = new Thread(new Runnable() {			

			@Override
			public void run() {
				try {
					// Extract the host = action name from the URI
					String applicationId = uri.getHost();
					if (applicationId != null && applicationId.trim().equalsIgnoreCase("study-editor")) { //$NON-NLS-1$

						if (osName.toLowerCase().contains("win")) {
							libType = LibType.DLL_LIB;
						} else {
							libType = LibType.DYLIB_LIB;
						}
						
						// Start the study editor sequence flow
						startStudyEditor(uri.getQuery());
						// Dismiss the progress indicator form
						dismissProgressIndicator(frame, myProgressBar);

					} else if (applicationId != null && applicationId.trim().equalsIgnoreCase("device-manager")) { //$NON-NLS-1$

						// Start the device manager sequence flow
						startDeviceManager(uri.getQuery());
						// Dismiss the progress indicator form
						dismissProgressIndicator(frame, myProgressBar);
					} else {
						// Unknown application: nothing to start
						dismissProgressIndicator(frame, myProgressBar);
					}
				} catch (IOException e) {
					Log.writeLog("ERROR: Exception " + e.toString());
					// Dismiss the progress indicator form
					dismissProgressIndicator(frame, myProgressBar);
				}
			}
		});
		
		thread.start();
	}
	
	/**
	 * Starts the study editor from the supplied URI.
	 */
	private static void startStudyEditor(String urlQuery) throws IOException {
		// Read the home application (sleep profiler application) directory 
		String homeDirectory = System.getProperty("user.home");
		// Current java executable
		String javaExe = System.getProperty("java.home") + "/bin/java";
		// The path where the StudyEdit is expected to be
		String studyEditorJarPath = homeDirectory + "/" + ABM_HOME + "/lib/sleep-profiler-study-editor.jar";
		// Path for lib/dll updates
		String studyEditorLibPath = homeDirectory + "/" + ABM_HOME + "/lib/sleep-profiler-study-editor.lib";
		// Configuration for version update system
		String sleepProfilerConfigFilePath = homeDirectory + "/" + ABM_HOME + "/lib/sleep-profiler-config.ini";
		// Name of the main class to start the study editor
		String studyEditorMainClass = "com.bravolin.sleep.profiler.study.editor.StudyEditorFrame";
		
		// Parse the token
		String token = getArgumentFromURL(urlQuery, tokenAttName);	
		TokenData tokenData = parseStudyEditorToken(token);
		
		if (tokenData == null) {
			Log.writeLog("ERROR: Token data is empty. ");
			return;
		}

		// Retrieve the arguments from the original URL
		StudyEditorParamsManager studyEditorParamsManager = new StudyEditorParamsManager(tokenData.getRemoteServerURL());

		// Retrieve the arguments array as string(String[] is not accepted as application start up arguments)
		String studyEditParams = studyEditorParamsManager.getStudyEditingParameters(tokenData.getAuthId(), tokenData.getUser(), token);

		if (studyEditParams == null) {
			Log.writeLog("ERROR: Could not retrieve study editing parameters.");
			return;
		}
		List<String> arguments = new ArrayList<>();
		addArguments(arguments, studyEditParams, "\\r?\\n");

		// Library path is appended to the parameters list
		arguments.add("managerDllPath=" + studyEditorLibPath);
		
		// Read the config params
		HashMap<String, String> sleepProfilerConfigParams = readConfigFile(sleepProfilerConfigFilePath);
		String currentJarVersion = "";		
		if (sleepProfilerConfigParams.get(configStudyEditorJarVersion) != null) {
			currentJarVersion = sleepProfilerConfigParams.get(configStudyEditorJarVersion);
		}
		
		Log.writeLog("INFO: Current version of config params JAR: " + currentJarVersion);
		
		// Get the latest JAR info
		AppStarterJarManager appStarterJarManager = new AppStarterJarManager(tokenData.getHomePageURL());
		AppStarterFileInfoData appStarterJarInfoData = appStarterJarManager.getLatestAppStarterJarInfo(currentJarVersion, JarType.STUDY_EDITOR_JAR);
		
		// Check if we have to update the version of the JAR
		if (appStarterJarInfoData != null &&
				appStarterJarInfoData.getNeedsUpdate() &&
				appStarterJarInfoData.getFileId() != null) {
			Log.writeLog("INFO: Fetch new version of the JAR ");

			byte[] appStarterJarData = appStarterJarManager.getLatestAppStarterJarData(appStarterJarInfoData.getFileId());
			// Check if we have valid data
			if (appStarterJarData != null) {
				// Write the jar to the path the application is expecting it
				boolean success = writeAppStarterToFile(studyEditorJarPath, appStarterJarData);
				if (success) {
					// Write changes to config file
					writeFileInfoToConfigFile(sleepProfilerConfigFilePath, appStarterJarInfoData, sleepProfilerConfigParams);
					sleepProfilerConfigParams = readConfigFile(sleepProfilerConfigFilePath);
				}
			}
		}
		
		String currentLibVersion = "";		
		if (sleepProfilerConfigParams.get(configStudyEditorLibVersion) != null) {
			currentLibVersion = sleepProfilerConfigParams.get(configStudyEditorLibVersion);
		}
		
		Log.writeLog("INFO: Current version of config params lib: " + currentLibVersion);
		
		// Get the latest Lib info
		AppStarterLibManager appStarterLibManager = new AppStarterLibManager(tokenData.getHomePageURL());
		AppStarterFileInfoData appStarterLibInfoData = appStarterLibManager.getLatestAppStarterLib(currentLibVersion, libType);
		
		// Check if we have to update the version of the Lib
		if (appStarterLibInfoData != null &&
				appStarterLibInfoData.getNeedsUpdate() &&
				appStarterLibInfoData.getFileId() != null) {
			Log.writeLog("INFO: Fetch new version of the library ");

			byte[] appStarterLibData = appStarterLibManager.getLatestAppStarterLibData(appStarterLibInfoData.getFileId());
			// Check if we have valid data
			if (appStarterLibData != null) {
				// Write the library to the path expected by the application
				boolean success = writeAppStarterToFile(studyEditorLibPath, appStarterLibData);
				if (success) {
					// Update the config file to store the latest version info
					writeFileInfoToConfigFile(sleepProfilerConfigFilePath, appStarterLibInfoData, sleepProfilerConfigParams);
				}
			}
		}
		
		// Start the actual app navigating the jar to the StudyEditorFrame main class
		List<String> command = new ArrayList<>();
		command.add(javaExe);
		command.add("-cp"); //$NON-NLS-1$
		command.add(studyEditorJarPath);
		command.add(studyEditorMainClass);
		command.addAll(arguments);
		try {
			Runtime.getRuntime().exec(command.toArray(new String[0]));
		} catch (Exception e) {
			Log.writeLog("ERROR: Exception " + e.toString());
		}
	}
	
	/**
	 * Starts the device manager.
	 * @param urlQuery
	 */
	private static void startDeviceManager(String urlQuery) throws IOException {
		// Read the home application (sleep profiler application) directory 
		String homeDirectory = System.getProperty("user.home");
		
		// Current java executable
		String javaExe = System.getProperty("java.home") + "/bin/java";
		// The path where the DeviceManager Jar is expected to be
		String deviceManagerJarPath = homeDirectory + "/" + ABM_HOME + "/lib/sleep-profiler-device-manager.jar";
		// Configuration for version update system
		String sleepProfilerConfigFilePath = homeDirectory + "/" + ABM_HOME + "/lib/sleep-profiler-config.ini";
		// Name of the main class to start the device manager
		String deviceManagerMainClass = "com.bravolin.sleep.profiler.device.manager.DeviceManagerFrame";
		
		// Parse the token
		String token = getArgumentFromURL(urlQuery, tokenAttName);		
		TokenDataDeviceManager tokenDataDeviceManager = parseDeviceManagerToken(token);
		
		if (tokenDataDeviceManager == null) {
			Log.writeLog("ERROR: Token data is empty. ");
			return;
		}

		// Retrieve the arguments from the original URL
		DeviceManagerParamsManager deviceManagerParamsManager = new DeviceManagerParamsManager(tokenDataDeviceManager.getHomePageURL());

		// Retrieve the arguments array as string(String[] is not accepted as application start up arguments)
		String deviceManagerParams = deviceManagerParamsManager.getDeviceManagerParameters(tokenDataDeviceManager.getJsessionid(), tokenDataDeviceManager.getSid());

		if (deviceManagerParams == null) {
			Log.writeLog("ERROR: Could not retrieve device manager parameters.");
			return;
		}
		List<String> arguments = new ArrayList<>();
		addArguments(arguments, deviceManagerParams, "\\r?\\n");
		
		// Read the config params
		HashMap<String, String> sleepProfilerConfigParams = readConfigFile(sleepProfilerConfigFilePath);
		String currentVersion = "";
		if (sleepProfilerConfigParams.get(configDeviceManagerJarVersion) != null) {
			currentVersion = sleepProfilerConfigParams.get(configDeviceManagerJarVersion);
		}
		
		Log.writeLog("INFO: Current version of config params DeviceManager JAR: " + currentVersion);
		
		// Get the latest JAR info
		AppStarterJarManager appStarterJarManager = new AppStarterJarManager(tokenDataDeviceManager.getHomePageURL());
		AppStarterFileInfoData appStarterFileInfoData = appStarterJarManager.getLatestAppStarterJarInfo(currentVersion, JarType.DEVICE_MANAGER_JAR);
		
		// Check if we have to update the version of the JAR
		if (appStarterFileInfoData != null &&
				appStarterFileInfoData.getNeedsUpdate() &&
				appStarterFileInfoData.getFileId() != null) {
			Log.writeLog("INFO: Fetch new version of the DeviceManager JAR ");

			byte[] deviceManagersJarData = appStarterJarManager.getLatestAppStarterJarData(appStarterFileInfoData.getFileId());
			// Check if we have valid data
			if (deviceManagersJarData != null) {
				// Write the jar to the path the application is expecting it
				boolean success = writeAppStarterToFile(deviceManagerJarPath, deviceManagersJarData);
				if (success) {
					// Write changes to config file
					writeFileInfoToConfigFile(sleepProfilerConfigFilePath, appStarterFileInfoData, sleepProfilerConfigParams);
				}
			}
		}
		
		// Start the actual app navigating the jar to the DeviceManagerFrame main class
		List<String> command = new ArrayList<>();
		command.add(javaExe);
		command.add("-cp"); //$NON-NLS-1$
		command.add(deviceManagerJarPath);
		command.add(deviceManagerMainClass);
		command.addAll(arguments);
		try {		
			Runtime.getRuntime().exec(command.toArray(new String[0]));
		} catch (Exception e) {
			Log.writeLog("ERROR: Exception " + e.toString());
		}
	}

	/**
	 * Writes the input data to file.
	 * @param filePath
	 * @param appStarterFileDataBytes
	 * @return true if writing was successful or false otherwise
	 */
	private static boolean writeAppStarterToFile(String filePath, byte[] appStarterFileDataBytes) {
		// If app file is null the function returns false without doing anything
		if (appStarterFileDataBytes == null || appStarterFileDataBytes.length == 0) {
			System.out.println("ERROR: No app starter jar data supplied!");
			return false;
		}
		// If path is invalid return function without doing anything
		if (filePath == null) {
			Log.writeLog("ERROR: Jar file path is invalid!");
			return false;
		}
		
		File appStarterFile = new File(filePath);
		// Remove previous version
		if (appStarterFile.exists()) {
			Log.writeLog("INFO: Remove previous version of file.");
			appStarterFile.delete();
		}
		RandomAccessFile fileReaderWriter = null;
		try {
			fileReaderWriter = new RandomAccessFile(filePath, "rw");
		} catch (FileNotFoundException e) {
			Log.writeLog("ERROR: Failed to open file!");
			e.printStackTrace();
			return false;
		}
		
		try {
			fileReaderWriter.write(appStarterFileDataBytes, 0, appStarterFileDataBytes.length);
			return true;
		} catch (IOException e) {
			Log.writeLog("ERROR: Exception occurred while trying to write jar file!");
			e.printStackTrace();
			return false;
			
		} finally {
			if (fileReaderWriter != null) {
				try {
					fileReaderWriter.close();
				} catch (IOException e) {
					Log.writeLog("WARN: Failed to close file!");
					e.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * Writes the summary of the written data into the config file for future
	 * version comparison.
	 * @param configFilePath
	 * @param appStarterFileInfoData
	 * @param configParams
	 */
	private static void writeFileInfoToConfigFile(String configFilePath, AppStarterFileInfoData appStarterFileInfoData, HashMap<String, String> configParams) {		
		// If file info is null the function returns without doing anything
		if (appStarterFileInfoData == null) {
			Log.writeLog("ERROR: No data to write to config file!");
			return;
		}
		if (appStarterFileInfoData.getVersion() == null) {
			Log.writeLog("ERROR: No data to write to config file!");
			return;
		}
		
		if (appStarterFileInfoData.getFileType().equals(FileType.STUDY_EDITOR_JAR)) {
			configParams.put(configStudyEditorJarVersion, appStarterFileInfoData.getVersion());
			configParams.put(configStudyEditorJarReleaseDate, FormattingUtils.formatDate(appStarterFileInfoData.getReleaseDate()));
		} else if (appStarterFileInfoData.getFileType().equals(FileType.STUDY_EDITOR_LIB)) {
			configParams.put(configStudyEditorLibVersion, appStarterFileInfoData.getVersion());
			configParams.put(configStudyEditorLibReleaseDate, FormattingUtils.formatDate(appStarterFileInfoData.getReleaseDate()));
		} else {
			// device manager
			configParams.put(configDeviceManagerJarVersion, appStarterFileInfoData.getVersion());
			configParams.put(configDeviceManagerJarReleaseDate, FormattingUtils.formatDate(appStarterFileInfoData.getReleaseDate()));
		}
		
		// Write to config file
		writeConfigFile(configFilePath, configParams);
	}

	private static void writeConfigFile(String configFilePath,
			HashMap<String, String> configParams) {
		
		// If path is invalid return function without doing anything
		if (configFilePath == null) {
			Log.writeLog("ERROR: Jar file path is invalid!");
			return;
		}
		
		List<String> configLinesList = new ArrayList<>();
		for (Map.Entry<String, String> pair : configParams.entrySet()) {
			if (pair.getValue() != null) {
				configLinesList.add(pair.getKey() + "=" + pair.getValue());
			}
		}
		
		try {
			Files.write(Paths.get(configFilePath), configLinesList, StandardCharsets.UTF_8);
		} catch (IOException e) {
			Log.writeLog("ERROR: IOException!"  + e.toString());
			e.printStackTrace();
		}
	}
	
	private static HashMap<String, String> readConfigFile(String configFilePath) {
		
		HashMap<String, String> configParams = new HashMap<>();
		// If path is invalid return function without doing anything
		if (configFilePath == null) {
			Log.writeLog("ERROR: Jar file path is invalid!");
			return configParams;
		}
		
		File configFile = new File(configFilePath);
		if (!configFile.exists()) {
			Log.writeLog("WARN: Config file does not exists");
			return configParams;
		}
		
		try (Stream<String> stream = Files.lines(Paths.get(configFilePath))) {
			List<String> list = stream.collect(Collectors.toList());
			for (String item : list) {
				String[] pair = item.split("=");
				if (pair.length != 2) {
					Log.writeLog("ERROR: Wrong line in config.ini");
					continue;
				}
				configParams.put(pair[0], pair[1]);
			}
		} catch (IOException e) {
			Log.writeLog("ERROR: Exception: " + e.toString());
			e.printStackTrace();
		}
		
		return configParams;
	}

	private static void addArguments(List<String> arguments, String s, String regex) {
		if (s == null) {
			return;
		}
		for (String argument : s.split(regex)) {
			if (!argument.isEmpty()) {
				arguments.add(argument);
			}
		}
	}

	private static String getArgumentsAsString(String s, String regex) {
		String[] arguments = (s == null) ? new String[0] : s.split(regex);
		return getArgumentsAsString(arguments);
	}
	
	private static String getArgumentsAsString(String[] arguments) {
		StringBuilder argumentsAsString = new StringBuilder();
		for (String argument : arguments) {
			// Add new blank space and other compulsory characters
			argumentsAsString.append(" "); //$NON-NLS-1$
			// MS-DOS systems really needs to quote strings with blanks
			if (osName.toLowerCase().contains("win")) { //$NON-NLS-1$
				argumentsAsString.append('"');
			}
			// Append the content of the argument
			argumentsAsString.append(getArgumentValueAsString(argument));
			// MS-DOS systems really needs to quote strings with blanks
			if (osName.toLowerCase().contains("win")) { //$NON-NLS-1$
				argumentsAsString.append('"');
			}
		}

		return argumentsAsString.toString();
	}
	
	private static String getArgumentAsString(String argument) {
		StringBuilder argumentAsString = new StringBuilder();
		// Add new blank space and other compulsory characters
		argumentAsString.append(" "); //$NON-NLS-1$
		// MS-DOS systems really needs to quote strings with blanks
		if (osName.toLowerCase().contains("win")) { //$NON-NLS-1$
			argumentAsString.append('"');
		}
		// Append the content of the argument
		argumentAsString.append(argument);
		// MS-DOS systems really needs to quote strings with blanks
		if (osName.toLowerCase().contains("win")) { //$NON-NLS-1$
			argumentAsString.append('"');
		}

		return argumentAsString.toString();
	}
	
	private static String getArgumentValueAsString(String s) {
		if (osName.toLowerCase().contains("win")) { //$NON-NLS-1$
			// MS Windows does not worry about blanks in file paths
			return s;
		} else {
			String[] parts = (s == null) ? new String[0] : s.split("=");
			if (parts.length > 1 && parts[1] != null) {
				// Escape all the blanks that occur in the file path
				return parts[0] + "=" + parts[1].replace(" ", "\\ ");
			} else {
				// Something we do not expect here(does not start with text then =)
				return s;
			}
		}
	}

	/**
	 * Get argument from URL.
	 * @param argumentAttr, e.g. token
	 * @return argument value
	 */
	private static String getArgumentFromURL(String urlQuery, String argumentAttr) {
		String result = null;

		String[] arguments = (urlQuery == null) ? new String[0] : urlQuery.split("&");
		for ( String argument : arguments ) 
		{
			String[] pair = argument.split("=");
			if (pair.length > 1 && pair[0].equalsIgnoreCase(argumentAttr)) 
			{
				result = pair[1].trim();
				break;
			}
		}
		return result;
	}
	
	private static TokenData parseStudyEditorToken(String token)
	{
		TokenData tokenData = null;
		
		// Split the token into header.data.signature(we are interested in data)
		String parts[] = (token == null) ? new String[0] : token.split("\\.");
	   
		if (parts.length != 3) {
			Log.writeLog("ERROR: Invalid token. ");
			return tokenData;
		}  		
	    
		String decodedData = null;
	    try
	    {
	    	// Decode data using base64 decoder
		    byte[] dataBytes = Base64.getDecoder().decode(parts[1].getBytes());
		    decodedData = new String(dataBytes);
	    }
	    catch (Exception e)
	    {
	    	Log.writeLog("ERROR: Exception " + e.toString());
	    	return tokenData;
	    }
	    
		try {
			JSONObject fullJSON = new JSONObject(decodedData);
			tokenData = new TokenData();
			
			String authId = fullJSON.getString("authId");
			tokenData.setAuthId(authId);
			
			String user = fullJSON.getString("user");
			tokenData.setUser(user);
			
			Boolean guest = fullJSON.getBoolean("guest");
			tokenData.setGuest(guest);
			
			String headerId = fullJSON.getString("headerId");
			tokenData.setHeaderId(headerId);
			
			String remoteServerURL = fullJSON.getString("remoteServerURL");
			tokenData.setRemoteServerURL(remoteServerURL);
			
			String homePageURL = fullJSON.getString("homePageURL");
			tokenData.setHomePageURL(homePageURL);

		} catch (JSONException e) {
			Log.writeLog("ERROR: Exception: " + e.toString());
			e.printStackTrace();
			// A token without one of the fields is not used
			tokenData = null;
		}
		
		return tokenData;
	}
	
	private static TokenDataDeviceManager parseDeviceManagerToken(String token)
	{
		TokenDataDeviceManager tokenDataDeviceManager = null;
		
		// Split the token into header.data.signature(we are interested in data)
		String parts[] = (token == null) ? new String[0] : token.split("\\.");
	   
		if (parts.length != 3) {
			Log.writeLog("ERROR: Invalid token. ");
			return tokenDataDeviceManager;
		}  		
	    
		String decodedData = null;
	    try
	    {
	    	// Decode data using base64 decoder
		    byte[] dataBytes = Base64.getDecoder().decode(parts[1].getBytes());
		    decodedData = new String(dataBytes);
	    }
	    catch (Exception e)
	    {
	    	Log.writeLog("ERROR: Exception " + e.toString());
	    	return tokenDataDeviceManager;
	    }
	    
		try {
			JSONObject fullJSON = new JSONObject(decodedData);
			tokenDataDeviceManager = new TokenDataDeviceManager();
			
			String jsessionid = fullJSON.getString("jsessionid");
			tokenDataDeviceManager.setJsessionid(jsessionid);
			
			String homePageURL = fullJSON.getString("homePageURL");
			tokenDataDeviceManager.setHomePageURL(homePageURL);
						
			try {
				String sid = fullJSON.getString("sid");
				tokenDataDeviceManager.setSid(sid);
				Log.writeLog("INFO: Token data sid value: " + sid);
			} catch (Exception e) {
				Log.writeLog("INFO: Study id value not found in the token.");
			}

		} catch (JSONException e) {
			Log.writeLog("ERROR: Exception: " + e.toString());
			e.printStackTrace();
			// A token without one of the fields is not used
			tokenDataDeviceManager = null;
		}
		
		return tokenDataDeviceManager;
	}
	
	
	private static void createProgressIndicator(final JFrame frame, final MyProgressBarCircle myProgressBar) {
		// Create the progress bar
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {

				Dimension expectedDimension = new Dimension(100, 100);

				myProgressBar.setPreferredSize(expectedDimension);
				myProgressBar.setMaximumSize(expectedDimension);
				myProgressBar.setMinimumSize(expectedDimension);				
				myProgressBar.setIndeterminate(true);
				
				// Use a box layout to get nice spaces around the progress
				// bar
				Box box = new Box(BoxLayout.Y_AXIS);
				box.add(Box.createVerticalGlue());
				box.add(myProgressBar);
				box.add(Box.createVerticalGlue());

				frame.add(box);

				Dimension frameSize = new Dimension(100, 100);
				frame.setSize(frameSize);

				// Set the frame to be disposed on close and make it
				// visible
				frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				frame.setUndecorated(true);
				
				frame.setMinimumSize(frame.getMinimumSize());
			
				center(frame);

				frame.setVisible(true);

			}
		});
	}
	
	/**
	 * Dismiss the progress bar form and stop progress circle.
	 */
	private static void dismissProgressIndicator(final JFrame frame, final MyProgressBarCircle myProgressBar)
	{
		Thread thread = new Thread(new Runnable() {			
			public void run() {
				try {
					// Sleep for a second to make sure that according process was started
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				// Stop the progress bar
				if (myProgressBar != null) {
					myProgressBar.stopProgressBar();
				}
				
				// Close the frame
				if (frame != null) {
					frame.dispose();
				}
				Log.writeLog("INFO: END");
				Log.writeLog("--------------------------------");
			}
		});
		
		thread.start();
	}
		
	public static void center(JFrame frame ) {
	      Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
	      int w = frame.getSize().width;
	      int h = frame.getSize().height;
	      int x = (dim.width-w)/2;
	      int y = (dim.height-h)/2;
	      frame.setLocation(x, y);
	}
}
