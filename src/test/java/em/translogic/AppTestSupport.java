/*
 * Base for the app's Robolectric tests. Each test gets a fresh BackendStub, started before it and
 * stopped after it. Static helpers seed the app's preferences, pump the main looper until
 * asynchronous answers land, and read dialogs, started intents, menus and view texts. Subclasses
 * call signedIn before opening screens that need a stored user, then call waitFor or waitForDialog
 * after any action that reaches the backend.
 */
package em.translogic;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import backend.BackendStub;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the backend stand-in for each test and waits for the app's Volley answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
	/**
	 * Credentials the backend accepts; LoginTest signs in with them successfully.
	 */
	static final String USER = "TL-000001";
	static final String PASSWORD = "clave123";

	protected BackendStub backend;

	@Before
	public void startBackend() throws Exception {
		backend = BackendStub.start();
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	static SharedPreferences prefs() {
		// The file name must match the app's, or signedIn and the assertions would work on a
		// different store.
		return RuntimeEnvironment.getApplication().getSharedPreferences("TranslogicPreferences", Context.MODE_PRIVATE);
	}

	/** Stores what a sign-in stores, for screens that come after it. */
	static void signedIn(String user, String password, String name) {
		prefs().edit().putString("TranslogicUsername", user).putString("TranslogicPassword", password)
				.putString("TranslogicNombreCliente", name).putBoolean("AutoLoginSharedPreference", true)
				.putString("PagosHabilitados", "true").commit();
	}

	/** Runs the main looper until the condition holds, as the app's Volley answers arrive. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Gives up after 15 seconds; fail throws, so the loop never runs past the deadline.
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting");
			}
			// Idling runs callbacks posted to the main thread, where Volley delivers its answers;
			// the short sleep lets background work advance between passes.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	static String latestDialogMessage() {
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		return dialog == null ? null : String.valueOf(dialog.getMessage());
	}

	static void waitForDialog(final String message) throws Exception {
		// Checks that a dialog exists before latestDialogMessage runs; a dialog with a different
		// message keeps it waiting.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && message.equals(latestDialogMessage()));
	}

	static Intent nextStartedActivity(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The options menu as the activity and its fragments fill it. */
	static RoboMenu optionsMenu(Activity activity) {
		RoboMenu menu = new RoboMenu(activity);
		// Nothing is drawn; the RoboMenu only collects the items so tests can find and click them.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The texts of every TextView under root, in layout order. */
	static List<String> texts(View root) {
		List<String> result = new ArrayList<String>();
		// Depth-first: a TextView (Buttons, EditTexts and CheckBoxes too, being subclasses) adds
		// its own text, and a ViewGroup adds its children's texts in child order. Other views add
		// nothing, and a CheckBox often adds "".
		if (root instanceof TextView) {
			result.add(((TextView) root).getText().toString());
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				result.addAll(texts(((ViewGroup) root).getChildAt(i)));
			}
		}
		return result;
	}
}
