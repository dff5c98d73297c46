/*
 * Opens Main with a stored user. Checks that its two action bar tabs and the ViewPager stay in
 * step both ways, and that the settings menu item starts SettingsActivity.
 */
package em.translogic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainTest extends AppTestSupport {

	@Test
	public void tabsPageTheViewPagerAndSettingsOpens() throws Exception {
		signedIn(USER, PASSWORD, "Juan Perez");
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		ActionBar bar = main.getActionBar();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		assertEquals(2, bar.getTabCount());
		assertEquals("Paquetes", bar.getTabAt(0).getText());
		assertEquals("Direcciones", bar.getTabAt(1).getText());

		// Selecting a tab moves the pager, and moving the pager selects the tab.
		bar.selectTab(bar.getTabAt(1));
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0);
		assertEquals(0, bar.getSelectedNavigationIndex());

		shadowOf(main).clickMenuItem(R.id.action_settings);
		assertEquals(SettingsActivity.class.getName(), nextStartedActivity(main).getComponent().getClassName());
	}
}
