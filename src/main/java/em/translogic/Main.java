/*
 * Main hosts two swipeable tabs and registers the device for push messages. onCreate lays out the
 * tabs and then, unless AppState.refreshRequired is set, checks Play Services. It then either
 * reuses a registration id cached in the "TranslogicPreferences" file or fetches a new token on a
 * worker thread. Either way the id reaches sendRegistrationToServer, which posts it with the
 * stored username and password to the InsertarCliente endpoint through the shared Volley queue.
 * The cached id is tied to the app's versionCode, so an upgrade forces a fresh token, and the
 * ActionBar tabs and the ViewPager each update the other so both show the same page.
 */
package em.translogic;

import app.ui.LocalidadesFragment;
import app.ui.PaquetesFragment;
import app.helpers.AppState;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONException;
import org.json.JSONObject;

public class Main extends FragmentActivity implements ActionBar.TabListener {

	MainPagerAdapter tabsAdapter;
	ViewPager viewPager;
	Context appContext;
	private FirebaseAnalytics firebaseAnalytics;
	
	// gcm
	String registrationId;
	/**
	 * The same file name is used by MyInstanceIDListenerService and PaqueteDetail, which read and
	 * write it directly.
	 */
	final String prefsName = "TranslogicPreferences";
	final String usernameKey = "TranslogicUsername";
	final String passwordKey = "TranslogicPassword";
	final String serverUrl = "http://203.0.113.10:86/api/shipco";
	final String logTag = "GCM Process Tag";

	private SharedPreferences getPrefs(Context context) {
		return getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}
	
	/**
	 * The id is saved together with the current versionCode so that getStoredRegistrationId can
	 * later tell whether it was obtained by this build.
	 */
	private void storeRegistrationId(Context context, String registrationId) {
		Log.d(logTag, "Store Registration Id Entered");
		SharedPreferences prefs = getPrefs(context);
		int appVersion = getAppVersion(context);
		Log.i(logTag, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("registration_id", registrationId);
		editor.putInt("appVersion", appVersion);
		editor.commit();
	}
	
	/**
	 * NameNotFoundException is rethrown unchecked rather than returned as a sentinel, so callers
	 * never compare against a made-up version.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	
	/**
	 * Returns "" to mean "no usable id" in two cases: nothing is stored, or it was stored under a
	 * different versionCode. Example: an id saved at version 7 with the app now at 8 fails 7 != 8,
	 * so "" comes back and the caller fetches a new token. If no version was saved, the
	 * Integer.MIN_VALUE default never equals a real versionCode, so the id is discarded then too.
	 */
	private String getStoredRegistrationId(Context context) {
		final SharedPreferences prefs = getPrefs(context);
		String registrationId = prefs.getString("registration_id", "");
		if (registrationId.isEmpty()) {
			Log.i(logTag, "Registration not found.");
			return "";
		}
		
		// Check if app was updated; if so, the stored registration ID is discarded.
		int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i(logTag, "App version changed.");
			return "";
		}
		
		return registrationId;
	}
	
	/**
	 * Tabs and pages are paired purely by position, so tab 0 "Paquetes" must stay page 0 and tab 1
	 * "Direcciones" page 1.
	 */
	private void setupTabs() {

		final ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		tabsAdapter = new MainPagerAdapter(getSupportFragmentManager());
		
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(tabsAdapter);
		// Swiping the pager moves the tab highlight; onTabSelected does the reverse.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}
		});

		actionBar.addTab(actionBar.newTab().setText("Paquetes").setTag("Paquetes").setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText("Direcciones").setTag("Direcciones").setTabListener(this));
	}

	/**
	 * When checkPlayServices fails nothing is registered; the user has either been shown a
	 * recovery dialog or the activity is already finishing.
	 */
	private void checkPlayServicesAndRegister() {
		// Check device for Play Services APK. If check succeeds, proceed with
		// GCM registration.
		if (checkPlayServices()) {
			// The empty string is the sentinel from getStoredRegistrationId meaning a token must
			// be fetched.
			registrationId = getStoredRegistrationId(appContext);
			if (registrationId.isEmpty())
				registerInBackground();
			else {
				// The cached id is also sent from a worker thread, so both branches return to the
				// UI thread right away.
				new Thread(new Runnable() {
						@Override
						public void run() {
							sendRegistrationToServer(registrationId);
						}
					}).start();
			}
		} else {
			Log.i(logTag, "No valid Google Play Services APK found.");
		}
	}
	
	private void registerInBackground() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String msg;
				try {
					registrationId = FirebaseInstanceId.getInstance().getToken();
					if (registrationId == null) return; // no token yet: onTokenRefresh stores it for the next start
					msg = "Device registered, registration ID= " + registrationId;

					Log.i(logTag, msg);
					// The send only enqueues a Volley request, so the id is cached right after,
					// whether or not the server later accepts it.
					sendRegistrationToServer(registrationId);

					// Persist the regID - no need to register again.
					storeRegistrationId(appContext, registrationId);
				} catch (Exception ex) {
					// Any exception from getToken or the send ends up as a log line, and the id
					// stays unsaved, so the next start tries again.
					msg = "Error :" + ex.getMessage();
				}
				Log.i(logTag, msg);
			}
		}).start();
	}
	
	private boolean checkPlayServices() 
	{
	    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
	    if (resultCode != ConnectionResult.SUCCESS) {
	        // For recoverable problems the library's own dialog is shown, with 9000 passed as its
	        // request code. Any other problem finishes the activity. Both paths return false.
	        if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
	            GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000).show();
	        } else {
	            Log.i(logTag, "This device is not supported.");
	            finish();
	        }
	        return false;
	    }
	    return true;
	}

	/**
	 * The body is built from credentials stored under usernameKey and passwordKey, with "" when
	 * they are absent. A JSONException is only printed, so the request still goes out with
	 * whatever fields were put before the failure.
	 */
	protected void sendRegistrationToServer(String token) 
	{
		SharedPreferences prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		final JSONObject jsonBody = new JSONObject();
		try 
		{
			jsonBody.put("Username", prefs.getString(usernameKey, ""));
			jsonBody.put("Password", prefs.getString(passwordKey, ""));
			jsonBody.put("IsActive", true);
			jsonBody.put("Platform", "Android");
			jsonBody.put("UniqueId", token);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}		

		// Volley delivers the listener callbacks below on the main thread.
		RequestQueue requestQueue = AppState.requestQueue(this);
		String insertarClienteFullUrl = serverUrl + "/InsertarCliente";
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, insertarClienteFullUrl, jsonBody, 
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonResponse) {
				Log.i(logTag, "JsonResponseInsert Successful");
				try {
					// Only the "ResponseMessage" field is read; a reply without it lands in the
					// catch and is logged.
					Log.i(logTag, jsonResponse.getString("ResponseMessage"));
				} catch (JSONException e) {
					Log.i(logTag, "Error with onResponse");
					Log.i(logTag, e.getMessage());
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i(logTag, "JsonResponseInsert Failure");
				// String.valueOf turns a null error message into the text "null" before logging.
				Log.i(logTag, String.valueOf(error.getMessage()));
			}
		});
		requestQueue.add(jsonRequest);
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// With readAgain set to false, defaults from the preferences XML are written only the
		// first time, so values the user has already set are kept.
		PreferenceManager.setDefaultValues(this, R.xml.preferences_translogic, false);
		appContext = getApplicationContext();
		setupTabs();

		firebaseAnalytics = FirebaseAnalytics.getInstance(this);
		
		// Registration runs only when AppState.refreshRequired is false; otherwise this start
		// skips it entirely.
		if (!AppState.refreshRequired) 
		{
			checkPlayServicesAndRegister();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case R.id.action_settings:
				Intent i = new Intent(this, SettingsActivity.class);
				startActivity(i);
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The check repeats on every resume, so the recovery dialog or finish() also applies after
		// returning from another screen or app.
		checkPlayServices();
	}
	
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction transaction) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction) {
		// Tab clicks drive the pager by position, which together with the page listener in
		// setupTabs keeps the two in step.
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction transaction) {
	}
	
	/**
	 * getCount of 2 must equal the number of tabs added in setupTabs. Position 0 creates
	 * PaquetesFragment and any other position LocalidadesFragment, and this happens only when the
	 * pager asks for a page it does not already hold.
	 */
	public class MainPagerAdapter extends FragmentPagerAdapter {

		public MainPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			return i == 0 ? new PaquetesFragment() : new LocalidadesFragment();
		}

		@Override
		public int getCount() {
			return 2;
		}
	}
}
