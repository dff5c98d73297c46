package em.translogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ProfileTest extends AppTestSupport {
	private ProfileActivity profile;

	/** Opens the profile from settings (perfil) and waits for it to load. */
	@Before
	public void openProfile() throws Exception {
		signedIn(USER, PASSWORD, "Juan Perez");
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// The shared helper in SettingsTest clicks the row whose preference key is "perfil", just
		// as a user would.
		SettingsTest.tap(settings, "perfil");
		// Robolectric only records the activity that settings asks to start, so that intent is
		// handed to a newly built ProfileActivity.
		profile = Robolectric.buildActivity(ProfileActivity.class, nextStartedActivity(settings)).setup().get();
		// Fields are read only after the progress bar is gone; before that they may not yet hold
		// the server's values.
		waitFor(() -> profile.findViewById(R.id.progressBarPerfil).getVisibility() == View.GONE);
	}

	/**
	 * Searches the whole window's decor view, so any label in the layout can be found by its id.
	 */
	private String field(int id) {
		return text(profile.getWindow().getDecorView(), id);
	}

	/**
	 * Rows are compared as the adapter items' toString values, which is why the expected strings
	 * keep their trailing space.
	 */
	private List<String> people() {
		ListAdapter adapter = ((ListView) profile.findViewById(R.id.listViewPersonasAdicionales)).getAdapter();
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			result.add(adapter.getItem(i).toString());
		}
		return result;
	}

	/**
	 * Fetched again on every call, so once a confirmation or message dialog opens, this returns
	 * that newer dialog.
	 */
	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void profileShowsTheClientRefreshesAndGoesUp() throws Exception {
		assertEquals(View.VISIBLE, profile.findViewById(R.id.linearLayoutDeScrollView).getVisibility());
		assertEquals(Arrays.asList("Juan Perez", "juan.perez@correo.example", "809-555-0150", "Calle Ejemplo #20, Santo Domingo"),
				Arrays.asList(field(R.id.lblNombreCliente), field(R.id.lblTextoCorreo), field(R.id.lblTextoTelefono),
						field(R.id.lblTextoDireccion)));
		assertEquals(Arrays.asList("Maria Perez - 001-0000001-1 "), people());

		// The phone number changes only on the server, so it can reach the label only through a
		// refresh.
		backend.client(USER).put("telefono", "829-555-0199");
		optionsMenu(profile).findMenuItem("Refresh").click();
		// A visible progress bar right after the click shows that the refresh really started a
		// reload.
		assertEquals(View.VISIBLE, profile.findViewById(R.id.progressBarPerfil).getVisibility());
		waitFor(() -> "829-555-0199".equals(field(R.id.lblTextoTelefono)));

		assertTrue(shadowOf(profile).clickMenuItem(android.R.id.home));
		// NavUtils reads the parent activity from the manifest, so this checks that Up leads back
		// to settings.
		assertEquals(SettingsActivity.class.getName(), NavUtils.getParentActivityIntent(profile).getComponent().getClassName());
	}

	@Test
	public void editarSendsTheChangesAndShowsThemReloaded() throws Exception {
		profile.findViewById(R.id.btnEditarInfoBasica).performClick();
		EditText phone = (EditText) dialog().findViewById(R.id.txtTelefonoActualizarPerfil);
		EditText address = (EditText) dialog().findViewById(R.id.txtDireccionActualizarPerfil);
		EditText email = (EditText) dialog().findViewById(R.id.txtEmailActualizarPerfil);
		assertEquals(Arrays.asList("809-555-0150", "Calle Ejemplo #20, Santo Domingo", "juan.perez@correo.example"),
				Arrays.asList(phone.getText().toString(), address.getText().toString(), email.getText().toString()));
		phone.setText("809-555-0111");
		address.setText("Av. Nueva #1");
		email.setText("juan@nuevo.example");
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForDialog("Su perfil ha sido actualizado!");
		// Waiting for the new phone number shows that the profile was reloaded after the
		// confirmation.
		waitFor(() -> "809-555-0111".equals(field(R.id.lblTextoTelefono)));
		assertEquals("Av. Nueva #1", field(R.id.lblTextoDireccion));
		assertEquals("juan@nuevo.example", field(R.id.lblTextoCorreo));
	}

	@Test
	public void agregarAddsAPersonAndTappingOneRemovesIt() throws Exception {
		profile.findViewById(R.id.btnAgregarPersonaAdicional).performClick();
		((EditText) dialog().findViewById(R.id.txtNombrePersonaAdicional)).setText("Luis Perez");
		((EditText) dialog().findViewById(R.id.txtCedulaPersonaAdicional)).setText("001-0000002-2");
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForDialog("Persona agregada satisfactoriamente!");
		waitFor(() -> people().size() == 2);
		assertEquals("Luis Perez - 001-0000002-2 ", people().get(1));

		ListView list = (ListView) profile.findViewById(R.id.listViewPersonasAdicionales);
		// Tapping row 0 (Maria) asks for confirmation, and the row's own text appears in the
		// question.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals("Desea eliminar a Maria Perez - 001-0000001-1 ?", latestDialogMessage());
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForDialog("Persona eliminada satisfactoriamente!");
		waitFor(() -> people().size() == 1);
		assertEquals("Luis Perez - 001-0000002-2 ", people().get(0));
	}

	/**
	 * Only a ProgressDialog that is still showing counts, so a dismissed progress dialog does not
	 * fail the checks.
	 */
	private static boolean progressShowing() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog && dialog.isShowing()) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void refusedChangesCloseTheProgressAndSayWhy() throws Exception {
		// The profile was loaded with the old guid, and actualizarcliente looks the client up by
		// the request's guid, so no client matches.
		backend.client(USER).put("guid", "other-guid");
		profile.findViewById(R.id.btnEditarInfoBasica).performClick();
		// The dialog is confirmed unchanged, so the refusal can come only from the guid.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForDialog("Error Servidor: Cliente no encontrado");
		// The failure path must dismiss the progress dialog as well as show the server's reason.
		assertFalse(progressShowing());

		profile.findViewById(R.id.btnAgregarPersonaAdicional).performClick();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForDialog("Error Servidor: Cliente no encontrado");
		assertFalse(progressShowing());
	}

	@Test
	public void failedRefreshesHideTheProgressAndSayWhy() throws Exception {
		// getperfilcliente signs in again with the stored password, which now fails and is
		// answered with exception "Usuario no encontrado".
		backend.client(USER).put("password", "changed");
		optionsMenu(profile).findMenuItem("Refresh").click();
		waitForDialog("Error Servidor: Usuario no encontrado");
		assertEquals(View.GONE, profile.findViewById(R.id.progressBarPerfil).getVisibility());

		backend.stop();
		optionsMenu(profile).findMenuItem("Refresh").click();
		waitFor(() -> latestDialogMessage().startsWith("VolleyError"));
		assertEquals(View.GONE, profile.findViewById(R.id.progressBarPerfil).getVisibility());
	}
}
