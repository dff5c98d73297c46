/*
 * Hosts two swipeable tabs, available packages and history, backed by PendientesFragment and
 * HistorialFragment. onCreate attaches a ViewPager to the adapter and adds ActionBar tabs in the
 * same order. The two are kept in sync by position: swiping selects the matching tab and tapping a
 * tab moves the pager. No menu is inflated, and a settings item, if one is present, is consumed
 * without any action.
 */
package em.translogic;

import app.ui.HistorialFragment;
import app.ui.PendientesFragment;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

public class PagarNavigationActivity extends FragmentActivity implements ActionBar.TabListener {

	PagarPagerAdapter tabsAdapter;
	ViewPager viewPager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pagar_navigation);

		final ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		tabsAdapter = new PagarPagerAdapter(getSupportFragmentManager());
		
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(tabsAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}
		});

		// Tab order must match getItem: tab 0 maps to PendientesFragment and tab 1 to
		// HistorialFragment.
		actionBar.addTab(actionBar.newTab()
				.setText("Paquetes Disponibles")
				.setTag("Paquetes Disponibles")
				.setTabListener(this));
		actionBar.addTab(actionBar.newTab()
				.setText("Historial")
				.setTag("Historial")
				.setTabListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without inflating anything leaves the options menu empty.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction transaction) {

	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction) {
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction transaction) {

	}
	
	/**
	 * Two pages match the two tabs; any position other than 0 yields HistorialFragment.
	 */
	public class PagarPagerAdapter extends FragmentPagerAdapter {

		public PagarPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			return i == 0 ? new PendientesFragment() : new HistorialFragment();
		}

		@Override
		public int getCount() {
			return 2;
		}
	}
}
