/*
 * Keeps the cached push token current: when Firebase issues a new token, handleToken writes it
 * under "registration_id" in the preferences file that Main reads.
 */
package em.translogic;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {
	final String logTag = "FCM Process Tag";
	@Override
	public void onTokenRefresh() {
		// Get updated InstanceID token.
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		Log.d(logTag, "Refreshed token: " + refreshedToken);

		handleToken(refreshedToken);
	}
	
	private void handleToken(String token)
	{
		// Only the token key is written; Main.getStoredRegistrationId also checks a stored
		// "appVersion" before it reuses the token.
		getSharedPreferences("TranslogicPreferences", MODE_PRIVATE).edit().putString("registration_id", token).commit();
	}
}
