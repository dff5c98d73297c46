package em.translogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;

public class LoginTest extends AppTestSupport {

	static Login launch() throws Exception {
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
		typeAndSignIn(login, "tl-000001", PASSWORD);
		waitFor(() -> login.isFinishing());
		Intent next = nextStartedActivity(login);
		assertEquals(Main.class.getName(), next.getComponent().getClassName());
		assertEquals(USER, prefs().getString("TranslogicUsername", ""));
		assertEquals(PASSWORD, prefs().getString("TranslogicPassword", ""));
		assertEquals("Juan Perez", prefs().getString("TranslogicNombreCliente", ""));
		assertTrue(prefs().getBoolean("AutoLoginSharedPreference", false));
		assertEquals("true", prefs().getString("PagosHabilitados", ""));
	}
}
