/*
 * Shows one package's details and tracking history, and lets an eligible package change its
 * shipping service. The package arrives as a JSON string extra. onCreate first deserialises it
 * into packageInfo with Gson, then decides whether to offer the service-change button, then
 * requests the tracking states. That order matters because loadTrackingStates reads packageInfo.
 * The states reply is committed to preferences before showTrackingStates rebuilds the list, and a
 * service change posts the chosen id and reports the server's answer in a message.
 */
package em.translogic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import app.helpers.AppState;
import app.helpers.PackageStatusAdapter;
import app.helpers.UiHelper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.Locale;

import model.PackageInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaqueteDetail extends Activity {

	final String prefsName = "TranslogicPreferences";
	final String recepcionesJsonKey = "DemoAppRecepcionesJson";
	final String positionKey = "DemoAppPaqueteJsonPosition";
	final String detailJsonKey = "DemoAppPaqueteJsonForDetail";
	final String selectedPackageDetailsKey = "DetailsFromSelectedPackage";
	final String serverUrl = "http://203.0.113.10:86/api/shipco";
	final String usernameKey = "TranslogicUsername";
	
	/**
	 * Set in onCreate and used inside the Volley callbacks, where `this` would refer to the
	 * anonymous listener.
	 */
	private Activity activity;
	private PackageInfo packageInfo;

	/**
	 * An empty tracking or supplier tracking shows "No digitado" instead of a blank label.
	 */
	private void showPackageInfo(PackageInfo pi) 
	{
		((TextView) findViewById(R.id.lblContentWarehouse)).setText(
				pi.tracking.isEmpty() ? "No digitado" : pi.tracking);
		((TextView) findViewById(R.id.lblContentTrackingSuplidor)).setText(
				pi.supplierTracking.isEmpty() ? "No digitado" : pi.supplierTracking);
	}

	private void loadPackageFromIntent()
	{
		Intent i = getIntent();
		JSONObject packageJson;
		try {
			// The extra is parsed as JSON first and then handed back to Gson as text. A
			// JSONException leaves packageInfo null, which loadTrackingStates then reports as a
			// loading problem.
			packageJson = new JSONObject(i.getStringExtra(detailJsonKey));
			PackageInfo imported = new Gson().fromJson(String.valueOf(packageJson), PackageInfo.class);
			if (imported != null) 
			{
				packageInfo = imported;
				showPackageInfo(imported);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public AlertDialog buildServiceDialog(final String tracking) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Modificar Servicio")
		.setItems(R.array.ServiciosEmbarque, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				int serviceId = 0;
				if (which == 0) serviceId = 5;
				else if (which == 1) serviceId = 4;
				updateShippingService(tracking, serviceId);
			}
		});
		// Create the AlertDialog object and return it
		return builder.create();
	}
	
	protected void loadTrackingStates()
	{
		if (packageInfo == null)
		{
			UiHelper.showMessage(this, "Problema cargando los estados, por favor "
					+ "intente mas tarde");
			return;
		}
		
		try 
		{
			final SharedPreferences prefs = getSharedPreferences(
					prefsName, Context.MODE_PRIVATE);
			final String packageDescription = packageInfo.description;
			// The username is URI-encoded because it goes into the query string.
			final String username = Uri.encode(prefs.getString(usernameKey, ""));

			((TextView) findViewById(R.id.lblNombrePaqueteDetailScreen))
				.setText(packageDescription);
		
			final String tracking = packageInfo.tracking;
			RequestQueue requestQueue = AppState.requestQueue(this);
			final String getEstadosFullUrl = String.format(serverUrl 
					+ "/GetEstadosPorTracking?username=%s&tracking=%s", username, tracking);
						
			JsonArrayRequest estadosRequest = new JsonArrayRequest(getEstadosFullUrl, 
					new Response.Listener<JSONArray>() {
						@Override
						public void onResponse(JSONArray jsonResponse) {
							// The array is committed before the list is rebuilt, so the details
							// stored under selectedPackageDetailsKey are in place when
							// showTrackingStates runs.
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString(selectedPackageDetailsKey, jsonResponse.toString());
							editor.commit();
							// The progress bar is hidden on both success and failure.
							findViewById(R.id.progressBarPaqueteDetailScreen).setVisibility(View.GONE);
							showTrackingStates();
					}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					findViewById(R.id.progressBarPaqueteDetailScreen).setVisibility(View.GONE);
					UiHelper.showMessage(activity, "Problema cargando los estados, por favor intente mas tarde");
				}
			});			
			requestQueue.add(estadosRequest);
		} catch (Exception e)
		{
		}
	}
	
	/**
	 * Shows a progress dialog, posts the tracking and service id as query parameters with no body,
	 * and cancels the dialog in both listeners.
	 */
	public void updateShippingService(String tracking, int serviceId)
	{
		final ProgressDialog loading = new ProgressDialog(this);
		loading.setTitle("Actualizando Servicio..");
		loading.show();
		
		RequestQueue requestQueue = AppState.requestQueue(this);
		final String serviceUpdateUrl = String.format(serverUrl + "/ModificarServicioEmbarque?tracking=%s&servicioid=%s",
				tracking, serviceId);
		JsonObjectRequest serviceUpdateRequest = new JsonObjectRequest(Request.Method.POST,
				serviceUpdateUrl, null, 
				new Response.Listener<JSONObject>(){

					@Override
					public void onResponse(JSONObject response) {
						loading.cancel();
						try
						{
							// A JSON null in "exception" reads back as the text "null", which
							// means the server reported no error. Then "actualizado" in "message"
							// means the change was applied, and any other message means the
							// package does not qualify.
							if ("null".equals(response.getString("exception")))
							{
								if (response.getString("message").contains("actualizado"))
								{
									UiHelper.showMessage(activity,
											"Usted ha actualizado su Servicio de Embarque. "
											+ "Espere unos minutos y refresque la pantalla principal para "
											+ "ver el cambio. Gracias.");
								}
								else
								{
									UiHelper.showMessage(activity, "Este paquete no cumple los requisitos para "
											+ "este Servicio");
								}
							}
							else
							{
								UiHelper.showMessage(activity, "Error Servidor: " + 
										response.getString("exception"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							UiHelper.showMessage(activity, "Error Local: " + e.getMessage());
						}
					}}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loading.cancel();
						UiHelper.showMessage(activity, "Error Volley: " + error.getMessage());
					}
				});
		
		requestQueue.add(serviceUpdateRequest);
	}
	
	public void showTrackingStates() 
	{
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.LinearLayoutEstadosPaquete);
		// Old rows are cleared first so a repeated call replaces the list instead of appending to
		// it.
		linearLayout.removeAllViews();
		ListAdapter adapter = new PackageStatusAdapter(this);
		// The adapter creates each row with no recycled view and no parent, and the row is added
		// straight to the linear layout.
		for(int i = 0; i < adapter.getCount(); i++)
			linearLayout.addView(adapter.getView(i, null, null));
	}
	
	public void checkServiceChangeEligibility()
	{
		String packageJsonString = getIntent().getStringExtra(detailJsonKey);
		JSONObject jsonPackage;
		try 
		{
			jsonPackage = new JSONObject(packageJsonString);
			String status = jsonPackage.getString("Estatus");
			String service = jsonPackage.getString("Servicio");
			final String tracking = jsonPackage.getString("Tracking");
			Double libras = Double.parseDouble(jsonPackage.getString("Libras"));
			// The button appears only for status "recibido miami" in any letter case and a weight
			// above 20. Example: Libras "25.5" shows it, but "20" does not, because the check is
			// strictly greater.
			if (status.toLowerCase(Locale.US).equals("recibido miami") && libras > 20)
			{
				Button serviceButton = (Button) findViewById(R.id.btnCambiarServicio);
				serviceButton.setVisibility(View.VISIBLE);
				serviceButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AlertDialog dialog = buildServiceDialog(tracking);
						dialog.show();
					}
				});
				// Si es maritimo, lo convierte en maritimo priority
				if (service.toLowerCase(Locale.US).contains("maritimo")) 
					service = "Maritimo Priority";
				TextView tipoServicio = (TextView) findViewById(R.id.lblTipoServicio);
				tipoServicio.setText(String.format("Servicio Actual: %s", service));
				tipoServicio.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) 
		{
			e.printStackTrace();
			// A missing field in the extra leaves the button hidden and shows this message
			// instead.
			UiHelper.showMessage(this, "Problemas verificando el Estado/Tipo de Embarque");
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paquete_detail);
		activity = this;
		loadPackageFromIntent();
		checkServiceChangeEligibility();
		loadTrackingStates();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) 
		{
		// The home/up action simply finishes this activity.
		case android.R.id.home:
			super.finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
}
