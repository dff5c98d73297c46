/*
 * Robolectric tests of the settings screen for a signed-in user. Rows are tapped through the
 * preference list's adapter. Each test then checks the shared preferences that were written or the
 * activity that settings started. The static tap is also used by ProfileTest to reach the profile.
 */
package em.translogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsTest extends AppTestSupport {
	private SettingsActivity settings;

	@Before
	public void openSettings() {
		signedIn(USER, PASSWORD, "Juan Perez");
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	private static PreferenceFragment fragment(SettingsActivity settings) {
		// The preference fragment is placed in android.R.id.content, so it is looked up there.
		return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
	}

	private void tap(String key) {
		tap(settings, key);
	}

	/** Taps the preference's row, as a user does. */
	static void tap(SettingsActivity settings, String key) {
		// Matches rows by preference key, not by title. If no row has the key, an AssertionError
		// naming the key is thrown, as happens when "pagar" is hidden.
		ListView list = (ListView) fragment(settings).getView().findViewById(android.R.id.list);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
				// The row's position is passed as both position and id.
				list.performItemClick(adapter.getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError("no preference " + key);
	}

	private String nextScreen() {
		return nextStartedActivity(settings).getComponent().getClassName();
	}

	@Test
	public void notificationsCheckboxStoresPushNotifs() {
		tap("NotificationsCheckBox");
		// Each default is the opposite of the expected value, so only a stored value passes: the
		// first tap stores false, the second stores true.
		assertFalse(prefs().getBoolean("PushNotifs", true));
		tap("NotificationsCheckBox");
		assertTrue(prefs().getBoolean("PushNotifs", false));
	}

	@Test
	public void profileAndPaymentsOpenTheirScreens() {
		tap("perfil");
		assertEquals(ProfileActivity.class.getName(), nextScreen());
		tap("pagar");
		assertEquals(PagarNavigationActivity.class.getName(), nextScreen());
	}

	@Test
	public void paymentsAreNotOfferedWhenSignInStoredTheFlagOff() {
		// The flag is stored as a string. A fresh activity is built because the one from
		// openProfile was created before the write.
		prefs().edit().putString("PagosHabilitados", "false").commit();
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertNull(fragment(settings).findPreference("pagar"));
	}

	@Test
	public void logoutTurnsAutoSignInOffAndOpensLogin() {
		tap("logout");
		// A default of true means only a stored false passes.
		assertFalse(prefs().getBoolean("AutoLoginSharedPreference", true));
		assertEquals(Login.class.getName(), nextScreen());
	}
}
