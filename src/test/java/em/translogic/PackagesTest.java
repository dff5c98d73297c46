/*
 * Covers the Paquetes tab of Main. Its rows come from the backend's package list for the stored
 * user and are also saved to preferences. Refrescar reloads them, and a date search from Buscar
 * narrows them. It also checks the messages for empty results and refusals, leaving the screen
 * before the answer arrives, and the demo list shown when AppState.refreshRequired is set.
 */
package em.translogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.helpers.AppState;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class PackagesTest extends AppTestSupport {

	@After
	public void clearDemo() {
		// The flag is static, so it is reset after every test to keep one test's setting from
		// reaching the next.
		AppState.refreshRequired = false;
	}

	static Main openMain(String user, String password) {
		signedIn(user, password, "Juan Perez");
		return Robolectric.buildActivity(Main.class).setup().get();
	}

	static LinearLayout waitForRows(Main main, final int count) throws Exception {
		final LinearLayout rows = (LinearLayout) main.findViewById(R.id.linearLayoutPaquetesModern);
		// The count must match exactly, so a list of any other length keeps it waiting.
		waitFor(() -> rows.getChildCount() == count);
		return rows;
	}

	static int iconOf(View row) {
		// The resource id the drawable was inflated from tells which status icon the row shows.
		return shadowOf(((ImageView) row.findViewById(R.id.imageViewEstado)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void paquetesTabListsEachPackageAndRefrescarReloads() throws Exception {
		Main main = openMain(USER, PASSWORD);
		LinearLayout rows = waitForRows(main, 6);
		assertEquals(USER, text(main.getWindow().getDecorView(), R.id.lblUsername));
		View first = rows.getChildAt(0);
		// The first row's texts in layout order are the name cut to 22 characters plus "...",
		// status, date with dots, warehouse and supplier tracking. After them come the upper-cased
		// service and supplier, the weight, and the amount with a thousands separator.
		assertEquals(Arrays.asList("Laptop Inspiron 15 con...", "Recibido Miami", "12.1.2026", "WH100001",
				"1Z999AA10123456784", "SDQ PRIORITY", "AMAZON", "25.5 lbs", "$1,250.50"), texts(first));
		assertEquals(R.drawable.mailbox_yellow, iconOf(first));
		assertEquals(Color.parseColor("#ffd200"), ((TextView) first.findViewById(R.id.lblNombrePaquete)).getCurrentTextColor());
		assertEquals(R.drawable.avion, iconOf(rows.getChildAt(1)));
		assertEquals(6, new JSONArray(prefs().getString("DemoAppRecepcionesJson", "")).length());

		// Changing the backend's copy of the second package before reloading shows that Refrescar
		// asks the backend again rather than reusing the stored list.
		backend.client(USER).getJSONArray("packages").getJSONObject(1).put("Estatus", "Disponible para Retirar");
		optionsMenu(main).findMenuItem("Refrescar").click();
		rows = waitForRows(main, 6);
		assertEquals("Disponible para Retirar", text(rows.getChildAt(1), R.id.lblEstadoPaquete));
		assertEquals(R.drawable.checkmark_green, iconOf(rows.getChildAt(1)));
	}

	@Test
	public void userWithoutPackagesIsTold() throws Exception {
		openMain("TL-000003", "clave789");
		waitForDialog("No hay paquetes pendientes en esta cuenta");
	}

	private static void searchDates(Main main, int sYear, int sMonth, int sDay, int eYear, int eMonth, int eDay) {
		// Both pickers are set on the dialog before the positive button sends the search;
		// updateDate counts months from zero, so 10 and 11 are the eleventh and twelfth months.
		optionsMenu(main).findMenuItem("Buscar").click();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.dpStartDate)).updateDate(sYear, sMonth, sDay);
		((DatePicker) dialog.findViewById(R.id.dpEndDate)).updateDate(eYear, eMonth, eDay);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void buscarShowsOnlyThePackagesInTheRange() throws Exception {
		Main main = openMain(USER, PASSWORD);
		waitForRows(main, 6);
		searchDates(main, 2026, 10, 28, 2026, 11, 5);
		// Three of the six packages fall in the range.
		LinearLayout rows = waitForRows(main, 3);
		assertEquals(Arrays.asList("WH100001", "WH100002", "WH100004"), Arrays.asList(
				text(rows.getChildAt(0), R.id.lblWarehouse), text(rows.getChildAt(1), R.id.lblWarehouse),
				text(rows.getChildAt(2), R.id.lblWarehouse)));

		// A range with no packages gets its own message instead of an empty list.
		searchDates(main, 2020, 0, 1, 2020, 0, 2);
		waitForDialog("No hay paquetes pendientes en estas fechas");
	}

	@Test
	public void buscarRefusedByTheServerStopsLoadingAndSaysSo() throws Exception {
		// This user has no packages, and the backend also refuses the search; the progress bar
		// must be hidden after the error.
		Main main = openMain("TL-000009", "clave000");
		waitForDialog("No hay paquetes pendientes en esta cuenta");
		searchDates(main, 2026, 10, 28, 2026, 11, 5);
		waitForDialog("Error cargando paquetes, favor reintentar");
		assertEquals(View.GONE, main.findViewById(R.id.progressBarPaquetes).getVisibility());
	}

	@Test
	public void leavingBeforeThePackagesArriveIsSafe() throws Exception {
		signedIn(USER, PASSWORD, "Juan Perez");
		synchronized (backend) { // the stand-in answers once the screen is gone
			Robolectric.buildActivity(Main.class).setup().pause().stop().destroy();
		}
		// A later Main for the same user must still load all six rows.
		waitForRows(openMain(USER, PASSWORD), 6);
	}

	@Test
	public void refreshRequiredShowsTheDemoPackagesWithoutTheServer() throws Exception {
		// With the backend stopped, the 14 demo packages still show and are stored, and no error
		// dialog appears.
		backend.stop();
		AppState.refreshRequired = true;
		Main main = openMain(USER, PASSWORD);
		LinearLayout rows = waitForRows(main, 14);
		assertEquals("Paquete Prueba 1", text(rows.getChildAt(0), R.id.lblNombrePaquete));
		assertEquals(14, new JSONArray(prefs().getString("DemoAppRecepcionesJson", "")).length());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);
	}
}
