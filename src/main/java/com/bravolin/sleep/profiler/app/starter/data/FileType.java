package com.bravolin.sleep.profiler.app.starter.data;

/**
 * Kind of file that the app starter downloads. It decides which version and release date entries
 * of the config file a download updates.
 */
public enum FileType {

	STUDY_EDITOR_JAR,
	STUDY_EDITOR_LIB,
	DEVICE_MANAGER_JAR;
}
