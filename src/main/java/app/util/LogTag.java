/*
 * Builds log tags from a fixed prefix, adding the calling code's file, method and line from the
 * current thread's stack trace when debugEnabled is set.
 */
package app.util;

public abstract class LogTag {
	public static boolean debugEnabled;
	public static String logPrefix = "APAT/";
	/**
	 * Stack frame index read by every getter; it reaches the logging caller only through the
	 * getLogTag to getCallerLocation chain.
	 */
	public static int stackDepth = 5;

	// Caller's file name without the ".java" extension
	public static String getCallerClassName() {
		String fullClassName = Thread.currentThread().getStackTrace()[stackDepth].getFileName();
		// Dropping the last 5 characters strips ".java", so "Dialogs.java" gives "Dialogs".
		return fullClassName.substring(0, fullClassName.length()-5);
	}

	public static String getCallerLocation() {
		return "[" + getCallerClassName() + '.' + getCallerMethod() + "()::" + getCallerLine() + "]: ";
	}

	public static int getCallerLine() {
		return Thread.currentThread().getStackTrace()[stackDepth].getLineNumber();
	}

	public static String getCallerMethod() {
		return Thread.currentThread().getStackTrace()[stackDepth].getMethodName();
	}

	public static String getLogTag() {
		if (debugEnabled) {
			// The prefix already ends in "/", so this yields e.g.
			// "APAT//[Dialogs.showError()::42]: ".
			return logPrefix + '/' + getCallerLocation();
		} else {
			return logPrefix;
		}
	}
}
