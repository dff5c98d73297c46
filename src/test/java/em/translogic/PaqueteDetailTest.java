/*
 * Tests PaqueteDetail, reached by tapping a row on the Paquetes tab or directly from an intent
 * carrying the package as JSON. The screen shows the package fields and loads its tracking states
 * from the backend into a list. It offers Cambiar Servicio only for some packages, and picking a
 * service sends it to the backend with the answer shown in a dialog.
 */
package em.translogic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class PaqueteDetailTest extends AppTestSupport {

	/** Taps the package's row on the Paquetes tab and opens the screen it starts. */
	private PaqueteDetail tapRow(int index) throws Exception {
		Main main = PackagesTest.openMain(USER, PASSWORD);
		PackagesTest.waitForRows(main, 6).getChildAt(index).performClick();
		// Robolectric only records the started intent, so the test builds the detail activity from
		// it.
		return Robolectric.buildActivity(PaqueteDetail.class, nextStartedActivity(main)).setup().get();
	}

	private static LinearLayout waitForStates(PaqueteDetail detail, final int count) throws Exception {
		final LinearLayout states = (LinearLayout) detail.findViewById(R.id.LinearLayoutEstadosPaquete);
		// States arrive asynchronously, so the list is polled until it holds the expected number.
		waitFor(() -> states.getChildCount() == count);
		return states;
	}

	private static int locationIcon(View state) {
		return shadowOf(((ImageView) state.findViewById(R.id.imgLocationCube)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void detailShowsThePackageAndItsTrackingStates() throws Exception {
		PaqueteDetail detail = tapRow(1);
		LinearLayout states = waitForStates(detail, 2);
		View screen = detail.getWindow().getDecorView();
		assertEquals("Zapatos deportivos", text(screen, R.id.lblNombrePaqueteDetailScreen));
		assertEquals("WH100002", text(screen, R.id.lblContentWarehouse));
		// The second package shows "No digitado" in place of a supplier tracking number.
		assertEquals("No digitado", text(screen, R.id.lblContentTrackingSuplidor));
		assertEquals(View.GONE, detail.findViewById(R.id.progressBarPaqueteDetailScreen).getVisibility());
		assertEquals("Recibido Miami", text(states.getChildAt(0), R.id.lblEstado));
		assertEquals("11.30.2026", text(states.getChildAt(0), R.id.lblFechaEstado));
		// Each state has its own location icon: miabox for the Miami state, sdqbox for the airport
		// state.
		assertEquals(R.drawable.miabox, locationIcon(states.getChildAt(0)));
		assertEquals("En el aeropuerto", text(states.getChildAt(1), R.id.lblEstado));
		assertEquals(R.drawable.sdqbox, locationIcon(states.getChildAt(1)));
		// The second package does not qualify for a service change, so the button is hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.btnCambiarServicio).getVisibility());
	}

	private void pickService(PaqueteDetail detail, int item) {
		detail.findViewById(R.id.btnCambiarServicio).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void cambiarServicioSendsThePickedServiceAndShowsTheAnswer() throws Exception {
		PaqueteDetail detail = tapRow(0);
		waitForStates(detail, 1);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btnCambiarServicio).getVisibility());
		// The first package, received in Miami at 25.5 lbs, qualifies; its current service is
		// labelled above the button.
		assertEquals("Servicio Actual: SDQ Priority", text(detail.getWindow().getDecorView(), R.id.lblTipoServicio));

		// Item 1 is Maritimo Priority, and the backend's stored service changes to it.
		pickService(detail, 1);
		waitForDialog("Usted ha actualizado su Servicio de Embarque. Espere unos minutos y refresque la pantalla "
				+ "principal para ver el cambio. Gracias.");
		JSONObject pack = backend.client(USER).getJSONArray("packages").getJSONObject(0);
		assertEquals("Maritimo Priority", pack.getString("Servicio"));

		// Setting the backend copy to Embarcado makes it refuse the next change, and the service
		// stays as it was.
		pack.put("Estatus", "Embarcado");
		pickService(detail, 0);
		waitForDialog("Este paquete no cumple los requisitos para este Servicio");
		assertEquals("Maritimo Priority", pack.getString("Servicio"));
	}

	private static PaqueteDetail openWith(String status, String pounds, String service) throws Exception {
		// Only the fields the detail reads are set; the intent extra takes the place of a tap on
		// Main.
		JSONObject pack = new JSONObject().put("Estatus", status).put("Libras", pounds).put("Servicio", service)
				.put("Tracking", "WH1").put("TrackingSuplidor", "").put("DescripcionMercancia", "Caja");
		Intent intent = new Intent().putExtra("DemoAppPaqueteJsonForDetail", pack.toString());
		return Robolectric.buildActivity(PaqueteDetail.class, intent).setup().get();
	}

	@Test
	public void onlyPackagesReceivedInMiamiOverTwentyPoundsMayChange() throws Exception {
		// Only a "Recibido Miami" status, in any case, with more than 20 lbs shows the button. 20
		// lbs is too light, a 30-lb Embarcado package has the wrong status, and 20.5 lbs passes. A
		// Maritimo service is labelled "Maritimo Priority".
		assertEquals(View.GONE, openWith("Recibido Miami", "20", "SDQ Priority").findViewById(R.id.btnCambiarServicio).getVisibility());
		assertEquals(View.GONE, openWith("Embarcado", "30", "SDQ Priority").findViewById(R.id.btnCambiarServicio).getVisibility());
		PaqueteDetail maritime = openWith("RECIBIDO MIAMI", "20.5", "Maritimo");
		assertEquals(View.VISIBLE, maritime.findViewById(R.id.btnCambiarServicio).getVisibility());
		assertEquals("Servicio Actual: Maritimo Priority", text(maritime.getWindow().getDecorView(), R.id.lblTipoServicio));
	}

	@Test
	public void serverAndNetworkErrorsAreShown() throws Exception {
		PaqueteDetail unknown = openWith("Recibido Miami", "30", "SDQ Priority");
		// The backend does not know WH1, so its error text, naming that tracking number, appears
		// in the dialog.
		pickService(unknown, 0);
		waitForDialog("Error Servidor: Paquete WH1 no encontrado");

		// Stopping the backend makes the state load fail; the message appears and the progress bar
		// is hidden.
		backend.stop();
		PaqueteDetail detail = openWith("Embarcado", "5", "SDQ Priority");
		waitForDialog("Problema cargando los estados, por favor intente mas tarde");
		assertEquals(View.GONE, detail.findViewById(R.id.progressBarPaqueteDetailScreen).getVisibility());
	}
}
