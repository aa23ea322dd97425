package unnamed;

/**
 * The log that every class writes to: one line on the standard output, written only in debug
 * mode.
 */
public class Logger {

	public static void log(String msg) {
		if (GameCanvas2.debugMode) System.out.println(msg);
	}

	public static void log(String tag, String msg) {
		log(tag + ": " + msg);
	}

	public static void log(String tag, int value) {
		log(tag + ": " + value);
	}

	public static void log(Throwable t) {
		log(t.toString());
	}
}
