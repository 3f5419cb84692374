/*
 * Reports a feature switch whose answer is always true.
 */
package app.util;

public abstract class FeatureFlags {

	public static final boolean isEnabled() {
		return true;
	}
}
