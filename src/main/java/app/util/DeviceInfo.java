/*
 * Copies the device model, brand, maker and OS release from android.os.Build into constants and
 * formats them, with the SDK level, as one string.
 */
package app.util;

import android.os.Build;

public abstract class DeviceInfo {

	public static final String model = Build.MODEL;
	public static final String brand = Build.BRAND;
	public static final String manufacturer = Build.MANUFACTURER;
	public static final String osVersion = Build.VERSION.RELEASE;

	/**
	 * Builds pipe-separated KEY:value pairs with a trailing pipe, e.g. "MODEL:x|BRAND:y|...|".
	 */
	public static String getDeviceInfo() {
		StringBuilder builder = new StringBuilder();

		builder.append("MODEL:").append(model).append("|");
		builder.append("BRAND:").append(brand).append("|");
		builder.append("MANUFACTURER:").append(manufacturer).append("|");
		builder.append("OS:").append(osVersion).append("|");
		// SDK_INT is read at call time rather than kept in a constant; on API 30 this appends
		// "OS_INT:30|".
		builder.append("OS_INT:").append(Build.VERSION.SDK_INT).append("|");

		return builder.toString();
	}
}
