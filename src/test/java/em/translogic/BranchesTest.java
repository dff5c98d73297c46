/*
 * Checks the Direcciones tab of Main, which lays out branch cards by region. Tapping a card asks
 * before calling that branch, then starts a call intent. It also opens Localidades and Modern
 * directly to see their layouts and menus.
 */
package em.translogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class BranchesTest extends AppTestSupport {

	@Test
	public void direccionesShowsEachRegionAndACardCallsItsBranch() throws Exception {
		Main main = PackagesTest.openMain(USER, PASSWORD);
		main.getActionBar().selectTab(main.getActionBar().getTabAt(1));
		int[] regions = {R.id.linearLayoutLocalidades, R.id.linearLayoutDireccionesSantoDomingo,
				R.id.linearLayoutDireccionesSantoDomingoEste, R.id.linearLayoutDireccionesZonaEste,
				R.id.linearLayoutDireccionesZonaNorte, R.id.linearLayoutDireccionesZonaSur};
		// Expected card counts, in the same order as regions: one Miami card, then three, three,
		// four, four and two.
		int[] cards = {1, 3, 3, 4, 4, 2};
		for (int i = 0; i < regions.length; i++) {
			assertEquals(cards[i], ((LinearLayout) main.findViewById(regions[i])).getChildCount());
		}
		LinearLayout miami = (LinearLayout) main.findViewById(R.id.linearLayoutLocalidades);
		assertEquals("Juan Perez TL-000001\n100 Example Blvd. Doral FL 00000", text(miami.getChildAt(0), R.id.lblDireccion));

		((LinearLayout) main.findViewById(R.id.linearLayoutDireccionesSantoDomingo)).getChildAt(1).performClick();
		// The tap only shows a confirmation; the call starts from the positive button.
		assertEquals("Desea llamar a ParcelCo Gascue ?", latestDialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the click's work finish before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = nextStartedActivity(main);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:8095550102", call.getDataString());
	}

	@Test
	public void localidadesAndModernOpenWithTheirLayoutsAndMenus() {
		// setup drives create, start and resume, so the layout and options menu exist when
		// checked.
		Localidades localidades = Robolectric.buildActivity(Localidades.class).setup().get();
		assertNotNull(localidades.findViewById(R.id.linearLayoutDireccionesZonaSur));
		assertNotNull(optionsMenu(localidades).findItem(R.id.action_settings));
		Modern modern = Robolectric.buildActivity(Modern.class).setup().get();
		assertNotNull(modern.findViewById(R.id.linearLayoutPaquetesModern));
		assertNotNull(optionsMenu(modern).findItem(R.id.action_settings));
	}
}
