package em.translogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTestSupport {
	private final String token = FirebaseInstanceId.getInstance().getToken();

	/**
	 * insertarcliente adds an id only when it is not already listed, so the count grows only when
	 * a new id is sent.
	 */
	private JSONArray startMainAndWaitForDevices(final int count) throws Exception {
		Robolectric.buildActivity(Main.class).setup();
		waitFor(() -> backend.client(USER).getJSONArray("devices").length() == count);
		return backend.client(USER).getJSONArray("devices");
	}

	private static void storeRegistration(String id, int appVersion) {
		// commit writes synchronously, so the next Main built reads these values.
		prefs().edit().putString("registration_id", id).putInt("appVersion", appVersion).commit();
	}

	@Test
	public void mainRegistersTheDeviceAndSendsTheStoredIdLater() throws Exception {
		signedIn(USER, PASSWORD, "Juan Perez");
		// With nothing stored, the token is sent first and then stored, with app version 1.
		assertEquals(token, startMainAndWaitForDevices(1).getString(0));
		waitFor(() -> token.equals(prefs().getString("registration_id", "")));
		assertEquals(1, prefs().getInt("appVersion", 0));

		storeRegistration("stored-id", 1);
		// A stored id whose version matches 1 is sent as it is, becoming the second device.
		assertEquals("stored-id", startMainAndWaitForDevices(2).getString(1));

		// Version 0 differs from the app's version, so the stored id is dropped and the token is
		// sent again; the count stays 2 because the token is already listed.
		storeRegistration("old-version-id", 0);
		startMainAndWaitForDevices(2);
		waitFor(() -> token.equals(prefs().getString("registration_id", "")));
	}

	private static Notification notificationFor(RemoteMessage message) {
		Robolectric.buildService(MyFcmListenerService.class).create().get().onMessageReceived(message);
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 1 is the notification id the service posts under.
		return shadowOf(manager).getNotification(1);
	}

	@Test
	public void pushMessageShowsANotificationThatOpensMain() throws Exception {
		Notification withText = notificationFor(new RemoteMessage("sender", Collections.singletonMap("ContentText", "Su paquete llegó")));
		assertEquals("Su paquete llegó", shadowOf(withText).getContentText());
		Intent open = shadowOf(withText.contentIntent).getSavedIntent();
		assertTrue(shadowOf(withText.contentIntent).isActivityIntent());
		assertEquals(Main.class.getName(), open.getComponent().getClassName());

		// With no "ContentText" in the data, the default text is used.
		Notification plain = notificationFor(new RemoteMessage("sender", Collections.<String, String>emptyMap()));
		assertEquals("Notificación ShipCo", shadowOf(plain).getContentText());
	}

	@Test
	public void refreshedTokenIsStoredAndSentAtTheNextStart() throws Exception {
		signedIn(USER, PASSWORD, "Juan Perez");
		storeRegistration("old-id", 1);
		// The refresh overwrites "old-id" with the token, and the next start sends that token as
		// the only device.
		Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onTokenRefresh();
		assertEquals(token, prefs().getString("registration_id", ""));
		assertEquals(token, startMainAndWaitForDevices(1).getString(0));
	}
}
