// Stand-in for Windows' link handler: Windows starts the app starter with the opened link as its
// only argument. Run with the JDK's source launcher:
//   java -cp target/app-starter.jar stubs/WindowsUriLaunch.java "<link>"

public class WindowsUriLaunch {

	public static void main(String[] args) throws Exception {
		// The app starter reads os.name once, when its class initializes; the real value comes
		// back at once so that the JDK's own code keeps seeing this platform.
		String realOsName = System.getProperty("os.name");
		System.setProperty("os.name", "Windows 10");
		try {
			Class.forName("com.bravolin.sleep.profiler.app.starter.AppStarter");
		} finally {
			System.setProperty("os.name", realOsName);
		}
		com.bravolin.sleep.profiler.app.starter.AppStarter.main(args);
	}
}
