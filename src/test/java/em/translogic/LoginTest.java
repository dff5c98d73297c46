/*
 * Drives the Login screen from the app launcher through each outcome of a sign-in. These are
 * success, a format check made before any request, backend refusals, an unreachable server, a
 * broken or newer config, and a stored auto sign-in. Each case types into both fields and clicks
 * the button through typeAndSignIn. It then pumps the main looper until the asynchronous answer
 * shows.
 */
package em.translogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestSupport {

	static Login launch() throws Exception {
		// The cast makes these tests fail if the launcher opens anything other than Login.
		return (Login) StartApp.launch();
	}

	static void typeAndSignIn(Login login, String user, String password) {
		((EditText) login.findViewById(R.id.txtUsuario)).setText(user);
		((EditText) login.findViewById(R.id.txtContrasena)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
	}

	@Test
	public void launcherShowsSignInFields() throws Exception {
		Login login = launch();
		assertEquals(View.VISIBLE, login.findViewById(R.id.txtUsuario).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.txtContrasena).getVisibility());
		assertEquals("acceder", text(login.getWindow().getDecorView(), R.id.btnLogin));
	}

	@Test
	public void signInStoresTheClientAndOpensMain() throws Exception {
		final Login login = launch();
		// Lower-case input is accepted and stored upper-cased, as the assertion against USER
		// shows.
		typeAndSignIn(login, "tl-000001", PASSWORD);
		// Finishing marks the end of the sign-in flow; Main's intent and the stored values are
		// read only after it.
		waitFor(() -> login.isFinishing());
		Intent next = nextStartedActivity(login);
		assertEquals(Main.class.getName(), next.getComponent().getClassName());
		assertEquals(USER, prefs().getString("TranslogicUsername", ""));
		assertEquals(PASSWORD, prefs().getString("TranslogicPassword", ""));
		assertEquals("Juan Perez", prefs().getString("TranslogicNombreCliente", ""));
		assertTrue(prefs().getBoolean("AutoLoginSharedPreference", false));
		assertEquals("true", prefs().getString("PagosHabilitados", ""));
	}

	/**
	 * After a refusal both fields must be visible again and the button enabled with its original
	 * label, so the user can retry.
	 */
	private static void assertFieldsBack(Login login) {
		assertEquals(View.VISIBLE, login.findViewById(R.id.txtUsuario).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.txtContrasena).getVisibility());
		assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
		assertEquals("acceder", text(login.getWindow().getDecorView(), R.id.btnLogin));
	}

	@Test
	public void userNameWithAtShowsTheHintAndSendsNothing() throws Exception {
		Login login = launch();
		// The '@' is rejected on the device: the hint dialog is there at once without waitFor, the
		// progress bar is gone and nothing is stored.
		typeAndSignIn(login, "juan@correo.example", PASSWORD);
		assertEquals("Debe introducir su usuario de la manera TL-000000", latestDialogMessage());
		assertEquals(View.GONE, login.findViewById(R.id.progressBarLogin).getVisibility());
		assertEquals("", prefs().getString("TranslogicUsername", ""));
	}

	@Test
	public void refusedSignInsSayWhyAndGiveTheFieldsBack() throws Exception {
		Login login = launch();
		typeAndSignIn(login, USER, "wrong");
		waitForDialog("Error en usuario y/o contraseña");
		assertFieldsBack(login);

		// A second user with a pending password change gets its own message, and the screen stays
		// open.
		typeAndSignIn(login, "TL-000002", "clave456");
		waitForDialog("Usted ha solicitado un cambio de contraseña, debe entrar a la pagina web y completar el proceso");
		assertFieldsBack(login);
		assertFalse(login.isFinishing());
	}

	@Test
	public void unreachableServerShowsTheNetworkError() throws Exception {
		// Stopping the backend before launch makes the request fail to connect, which the screen
		// reports as error E1.
		backend.stop();
		Login login = launch();
		typeAndSignIn(login, USER, PASSWORD);
		waitForDialog("Error en nuestro sistema, favor intentar mas tarde. Error E1");
		assertFieldsBack(login);
	}

	@Test
	public void configWithoutAFieldSaysSoAndGivesTheFieldsBack() throws Exception {
		// Removing versionCode from the config the backend serves leads to the communication
		// message, with the spinner hidden again.
		backend.setConfig("versionCode", null);
		Login login = launch();
		typeAndSignIn(login, USER, PASSWORD);
		waitForDialog("Error de comunicación, favor verificar conectividad y volver a intentar");
		assertFieldsBack(login);
		assertEquals(View.GONE, login.findViewById(R.id.progressBarLogin).getVisibility());
	}

	@Test
	public void newerVersionShowsTheToastAndGoesOn() throws Exception {
		// A versionCode of 2 in the config only warns with a toast; sign-in still completes and
		// Main opens.
		backend.setConfig("versionCode", 2);
		final Login login = launch();
		typeAndSignIn(login, USER, PASSWORD);
		waitFor(() -> login.isFinishing());
		assertEquals("Existe una actualización en Google Play para TPack", ShadowToast.getTextOfLatestToast());
		assertEquals(Main.class.getName(), nextStartedActivity(login).getComponent().getClassName());
	}

	@Test
	public void forcedUpdateBlocksWithTheDialog() throws Exception {
		backend.setConfig("versionCode", 2);
		// With forceUpdate as well, a non-cancelable dialog stops the flow and Main is never
		// started; the negative button closes the screen.
		backend.setConfig("forceUpdate", true);
		final Login login = launch();
		typeAndSignIn(login, USER, PASSWORD);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Actualización Disponible", dialog.getTitle().toString());
		assertEquals("Debe descargar la última versión del app para continuar", dialog.getMessage().toString());
		assertFalse(dialog.isCancelable());
		assertNull(nextStartedActivity(login));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> login.isFinishing());
	}

	@Test
	public void storedAutoSignInSignsInAtStart() throws Exception {
		// Stored credentials with the auto-login flag make Login sign in by itself, with no
		// typing.
		signedIn(USER, PASSWORD, "Juan Perez");
		final Login login = launch();
		waitFor(() -> login.isFinishing());
		assertEquals(Main.class.getName(), nextStartedActivity(login).getComponent().getClassName());
	}
}
