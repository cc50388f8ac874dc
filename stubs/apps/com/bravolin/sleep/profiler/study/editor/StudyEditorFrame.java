// Stand-in for the Study Editor that the app starter downloads and starts: it only records that
// it was started, and with which arguments, in <user.home>/.abmSleepProfiler/launched.log.
package com.bravolin.sleep.profiler.study.editor;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public class StudyEditorFrame {

	public static void main(String[] args) throws Exception {
		String line = StudyEditorFrame.class.getSimpleName() + " " + String.join(" ", args) + "\n";
		Files.write(Paths.get(System.getProperty("user.home"), ".abmSleepProfiler", "launched.log"),
				line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}
}
