package app.helpers;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Process-wide state: a flag that starts false and has no synchronization, and the one Volley
 * request queue that every screen adds its requests to.
 */
public class AppState {
	public static boolean refreshRequired;
	private static RequestQueue requestQueue;
	
	static {
		refreshRequired = false;
	}

	/** Started once, on the application context, so its dispatcher threads are not started again per request. */
	public static synchronized RequestQueue requestQueue(Context context) {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return requestQueue;
	}
}
