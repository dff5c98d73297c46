/*
 * Tests the payment flow that starts from settings. It covers the pending packages list with its
 * running total, Confirmar leading to ConfirmarPagoActivity, and card selection. Payment runs
 * against the backend, which refuses by default, approves once when told to, and can be
 * unreachable. The transaction history and the success screen's QR code are covered too.
 */
package em.translogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PaymentsTest extends AppTestSupport {

	/** Signs in, loads the packages on the Paquetes tab (they are stored for payments). */
	@Before
	public void loadPackages() throws Exception {
		// Waiting for all six rows makes sure the stored package list is complete before a test
		// begins.
		PackagesTest.waitForRows(PackagesTest.openMain(USER, PASSWORD), 6);
	}

	/** Opens payments from settings, as a user does. */
	private static PagarNavigationActivity openPayments() throws Exception {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// SettingsTest.tap clicks the "pagar" entry; the intent it starts is then built into the
		// payments activity.
		SettingsTest.tap(settings, "pagar");
		return Robolectric.buildActivity(PagarNavigationActivity.class, nextStartedActivity(settings)).setup().get();
	}

	private static String total(Activity pagar) {
		return text(pagar.getWindow().getDecorView(), R.id.lblPrecioTotalPaquetesPagarPendientes);
	}

	private static JSONArray picked() throws Exception {
		// Picks are written to preferences under this key as they change.
		return new JSONArray(prefs().getString("ConfirmarRecepcionesJson", ""));
	}

	@Test
	public void pendingPackagesAreListedAndTheTotalFollowsThePicks() throws Exception {
		PagarNavigationActivity pagar = openPayments();
		LinearLayout rows = (LinearLayout) pagar.findViewById(R.id.linearLayoutPagarPendientesPaquetes);
		// Only two of the six packages are pending payment. Each row reads the checkbox text
		// (empty), name, weight, and price with a thousands separator.
		assertEquals(2, rows.getChildCount());
		assertEquals(Arrays.asList("", "Juego de sartenes", "8.0 Lbs", "RD$120.25"), texts(rows.getChildAt(0)));
		assertEquals(Arrays.asList("", "Libros", "4.5 Lbs", "RD$1,030.10"), texts(rows.getChildAt(1)));

		optionsMenu(pagar).findMenuItem("Confirmar").click();
		// Confirmar with nothing picked stops with a message.
		assertEquals("No ha elegido ningun paquete.", latestDialogMessage());

		// Tapping a row toggles its checkbox and recomputes the total: 120.25, then 120.25 +
		// 1030.10 = 1150.35, then back to 1030.10. The total has no thousands separator, unlike
		// the rows.
		rows.getChildAt(0).performClick();
		assertTrue(((CheckBox) rows.getChildAt(0).findViewById(R.id.CheckBoxElegirPagarPaquetePendiente)).isChecked());
		assertEquals("Total: RD$120.25", total(pagar));
		rows.getChildAt(1).performClick();
		assertEquals("Total: RD$1150.35", total(pagar));
		assertEquals(2, picked().length());
		rows.getChildAt(0).performClick();
		assertFalse(((CheckBox) rows.getChildAt(0).findViewById(R.id.CheckBoxElegirPagarPaquetePendiente)).isChecked());
		assertEquals("Total: RD$1030.10", total(pagar));
		// Unpicking the first package removes it from the stored picks, leaving only WH100004.
		assertEquals("WH100004", picked().getJSONObject(0).getString("Tracking"));
		assertEquals(1, picked().length());

		optionsMenu(pagar).findMenuItem("Confirmar").click();
		assertEquals(ConfirmarPagoActivity.class.getName(), nextStartedActivity(pagar).getComponent().getClassName());
	}

	private static void selectCard(ConfirmarPagoActivity confirm, int position) {
		((Spinner) confirm.findViewById(R.id.spinnerTarjetaExistente)).setSelection(position);
		// Idling lets the spinner's selection listener run and fill the card fields before they
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void confirmAndPayRefusedApprovedThenUnreachable() throws Exception {
		PagarNavigationActivity pagar = openPayments();
		LinearLayout rows = (LinearLayout) pagar.findViewById(R.id.linearLayoutPagarPendientesPaquetes);
		rows.getChildAt(0).performClick();
		rows.getChildAt(1).performClick();
		optionsMenu(pagar).findMenuItem("Confirmar").click();
		final ConfirmarPagoActivity confirm = Robolectric.buildActivity(ConfirmarPagoActivity.class, nextStartedActivity(pagar)).setup().get();
		LinearLayout confirmRows = (LinearLayout) confirm.findViewById(R.id.linearLayoutConfirmarPaquetes);
		assertEquals(Arrays.asList("Juego de sartenes", "RD$120.25"), texts(confirmRows.getChildAt(0)));
		assertEquals(2, confirmRows.getChildCount());

		// Position 1 fills the saved card's name, number, CVV and expiry month. Position 0 clears
		// the fields, and position 2 is a second saved card.
		selectCard(confirm, 1);
		assertEquals(Arrays.asList("Juan Perez", "5555555555554444", "023"), Arrays.asList(
				text(confirm.getWindow().getDecorView(), R.id.txtNombreTarjeta),
				text(confirm.getWindow().getDecorView(), R.id.txtNumeroTarjeta),
				text(confirm.getWindow().getDecorView(), R.id.txtCCV)));
		assertEquals("04", ((Spinner) confirm.findViewById(R.id.spinnerMesExpiracion)).getSelectedItem());
		selectCard(confirm, 0);
		assertEquals("", text(confirm.getWindow().getDecorView(), R.id.txtNumeroTarjeta));
		selectCard(confirm, 2);
		assertEquals("4111111111111111", text(confirm.getWindow().getDecorView(), R.id.txtNumeroTarjeta));

		// Without approveNextPayment the backend refuses; a toast says the card was not charged,
		// and no transaction is recorded.
		confirm.findViewById(R.id.btnProcesarPago).performClick();
		waitFor(() -> "Error con la transaccion, su tarjeta NO ha sido cargada.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, backend.client(USER).getJSONArray("transacciones").length());

		// Only the next payment is approved. The success screen's intent carries the backend's
		// authorization number, and the recorded total is the two packages' 1150.35.
		backend.approveNextPayment();
		confirm.findViewById(R.id.btnProcesarPago).performClick();
		waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
		Bundle extras = nextStartedActivity(confirm).getExtras();
		JSONObject transaction = backend.client(USER).getJSONArray("transacciones").getJSONObject(0);
		assertEquals(transaction.getString("numero_autorizacion"), extras.getString("NumeroConfirmacion"));
		assertEquals("1150.35", transaction.getString("precio_total"));
		assertEquals("Felicidades! Su pago ha sido realizado satisfactoriamente", extras.getString("MensajeConfirmacion"));

		// With the backend down, the same button shows the processing-error dialog instead of a
		// toast.
		backend.stop();
		confirm.findViewById(R.id.btnProcesarPago).performClick();
		waitForDialog("Error Procesando Pago, favor reintentar mas tarde");
	}

	@Test
	public void historialListsTransactionsAndOpensTheQrOfOne() throws Exception {
		// A transaction added to the backend before the screen opens is listed with its position
		// and number, its date, and its amount in RD$.
		backend.client(USER).getJSONArray("transacciones")
				.put(new JSONObject().put("numero_autorizacion", "AZ555").put("fecha", "12/10/2026").put("precio_total", "45.00"));
		final PagarNavigationActivity pagar = openPayments();
		// The history loads asynchronously, so the test waits for its row.
		waitFor(() -> ((LinearLayout) pagar.findViewById(R.id.linarLayoutTransaccionesListas)).getChildCount() == 1);
		LinearLayout rows = (LinearLayout) pagar.findViewById(R.id.linarLayoutTransaccionesListas);
		assertEquals(Arrays.asList("1. AZ555", "12/10/2026", "RD$45.00"), texts(rows.getChildAt(0)));
		// Tapping a past transaction opens the success screen with that transaction's number.
		rows.getChildAt(0).performClick();
		Intent qr = nextStartedActivity(pagar);
		assertEquals(PagoExitosoActivity.class.getName(), qr.getComponent().getClassName());
		assertEquals("AZ555", qr.getStringExtra("NumeroConfirmacion"));
	}

	@Test
	public void pagoExitosoShowsTheMessageAndAQrOfTheNumber() throws Exception {
		Intent intent = new Intent().putExtra("NumeroConfirmacion", "AZ100001").putExtra("MensajeConfirmacion", "Felicidades!");
		PagoExitosoActivity done = Robolectric.buildActivity(PagoExitosoActivity.class, intent).setup().get();
		assertEquals("Felicidades!", text(done.getWindow().getDecorView(), R.id.lblMensaje));
		// The QR image is decoded back with ZXing, so the test checks its content rather than its
		// pixels.
		Bitmap qr = ((BitmapDrawable) ((ImageView) done.findViewById(R.id.imgViewQR)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels);
		// RGBLuminanceSource takes the packed ARGB ints that getPixels returns. The binarizer
		// turns them into the black-and-white matrix the reader decodes.
		assertEquals("AZ100001", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
	}
}
