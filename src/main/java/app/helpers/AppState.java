package app.helpers;

/**
 * Process-wide flag that starts false. It has no synchronization.
 */
public class AppState {
	public static boolean refreshRequired;
	
	static {
		refreshRequired = false;
	}
}
