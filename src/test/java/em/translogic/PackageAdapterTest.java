/*
 * Tests PackageAdapter outside any screen. Its status helpers map a status and service pair to an
 * icon resource and a colour. getView fills one row from a package object and cuts long texts to
 * fixed lengths.
 */
package em.translogic;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import app.helpers.PackageAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PackageAdapterTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * An empty array is enough for the status helpers, which take their inputs as arguments.
	 */
	private final PackageAdapter adapter = new PackageAdapter(activity, new JSONArray());

	private void assertStatus(String status, String service, int icon, String colour) {
		// The message names the pair, so a failing case stands out among the many checks.
		assertEquals(status + "/" + service, icon, (int) adapter.getStatusIcon(status, service));
		assertEquals(status + "/" + service, Color.parseColor(colour), (int) adapter.getStatusColor(status, service));
	}

	@Test
	public void statusIconAndColourFollowTheFirstMatchingRule() {
		assertStatus("Embarcado", "Maritimo", R.drawable.estatus_embarcado_maritimo, "#00a2e4");
		assertStatus("En el aeropuerto", "MARITIMO", R.drawable.avion, "#DD098B");
		assertStatus("En el Puerto", "SDQ Priority", R.drawable.estatus_embarcado_maritimo, "#00a2e4");
		assertStatus("Recibido Miami", "Maritimo", R.drawable.mailbox_yellow, "#ffd200");
		assertStatus("Retenido", "SDQ Priority", R.drawable.warning, "#A4479C");
		assertStatus("En Aduanas", "SDQ Priority", R.drawable.warning, "#A4479C");
		assertStatus("Disponible para Retirar", "SDQ Priority", R.drawable.checkmark_green, "#00d747");
		assertStatus("Despacho Autorizado", "SDQ Priority", R.drawable.checkmark_green, "#00d747");
		assertStatus("Almacen SDQ", "Maritimo", R.drawable.estatus_almacen, "#dd098b");
		assertStatus("En transito", "Maritimo", R.drawable.estatus_embarcado_maritimo, "#00a2e4");
		assertStatus("Embarcado", "SDQ Priority", R.drawable.avion, "#DD098B");
	}

	private View row(String name, String supplierTracking, String service, String supplier) throws Exception {
		JSONObject pack = new JSONObject().put("DescripcionMercancia", name).put("Estatus", "Embarcado")
				.put("Fecha", "1/2/2026").put("Tracking", "WH1").put("TrackingSuplidor", supplierTracking)
				.put("Servicio", service).put("Suplidor", supplier).put("Total", "1").put("Libras", "1");
		// A null recycled view makes the adapter inflate a new row for position 0.
		return new PackageAdapter(activity, new JSONArray().put(pack)).getView(0, null, null);
	}

	@Test
	public void longTextsAreCutToTheirLabels() throws Exception {
		// Each text sits exactly at its limit and is shown whole; the service is upper-cased.
		View kept = row("1234567890123456789012345", "12345678901234567890", "sdq priority express", "1234567890123456");
		assertEquals("1234567890123456789012345", AppTestSupport.text(kept, R.id.lblNombrePaquete));
		assertEquals("12345678901234567890", AppTestSupport.text(kept, R.id.lblTrackingSuplidor));
		assertEquals("SDQ PRIORITY EXPRESS", AppTestSupport.text(kept, R.id.lblServicio));
		assertEquals("1234567890123456", AppTestSupport.text(kept, R.id.lblSuplidor));

		// One character more cuts each field and adds "...". The 26-character name keeps 22, the
		// 21-character tracking keeps 20, and the 21-character service keeps 20. The 17-character
		// supplier keeps 13, so the cut texts run 25, 23, 23 and 16 characters.
		View cut = row("12345678901234567890123456", "123456789012345678901", "sdq priority express!", "12345678901234567");
		assertEquals("1234567890123456789012...", AppTestSupport.text(cut, R.id.lblNombrePaquete));
		assertEquals("12345678901234567890...", AppTestSupport.text(cut, R.id.lblTrackingSuplidor));
		assertEquals("SDQ PRIORITY EXPRESS...", AppTestSupport.text(cut, R.id.lblServicio));
		assertEquals("1234567890123...", AppTestSupport.text(cut, R.id.lblSuplidor));
		// The date's slashes are shown as dots.
		assertEquals("1.2.2026", AppTestSupport.text(cut, R.id.lblFecha));
	}
}
