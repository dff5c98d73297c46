/*
 * Lists past transactions from a JSON array, showing a 1-based row number with the authorization
 * number, the date and the total in RD$. Tapping a row shows a progress dialog and passes that
 * authorization number and a fixed counter message to PagoExitosoActivity in a Bundle keyed by
 * resource strings. The dialog is then closed whether or not the start succeeds.
 */
package app.helpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import em.translogic.PagoExitosoActivity;
import em.translogic.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionHistoryAdapter extends BaseAdapter {

	final String preferencesName = "TranslogicPreferences";
	private JSONArray items;
	private Activity activity;
	private LayoutInflater inflater;

	public TransactionHistoryAdapter(Activity act, JSONArray src) {
		activity = act;
		inflater = LayoutInflater.from(act.getBaseContext());
		items = src;
	}

	@Override
	public int getCount() {
		return items.length();
	}

	@Override
	public Object getItem(int i) {
		Object obj;
		try {
			obj = items.get(i);
		} catch (JSONException e) {
			e.printStackTrace();
			// An unreadable index gives the integer 0 in place of a row object.
			obj = 0;
		}
		return obj;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// The row is inflated anew on every call, which is what the suppressed ViewHolder and
		// InflateParams lint warnings refer to.
		view = inflater.inflate(R.layout.item_transaccion_historial, null);
		final JSONObject item = (JSONObject)getItem(i);
		TextView lblCodigoTransaccion = (TextView) view.findViewById(R.id.lblCodigoTransaccion);
		TextView lblTotalTransaccion = (TextView) view.findViewById(R.id.lblTotalTransaccion);
		TextView lblFechaTransaccion = (TextView) view.findViewById(R.id.lblFechaTransaccion);
		try {
			// Numbering starts at 1, so row index 0 shows "1. " before its authorization number.
			lblCodigoTransaccion.setText(((i + 1) + ". ") + item.getString("numero_autorizacion"));
			lblFechaTransaccion.setText(item.getString("fecha"));
			lblTotalTransaccion.setText("RD$" + item.getString("precio_total"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final ProgressDialog progres = new ProgressDialog(activity);
				progres.setTitle("Generando Codigo QR");
				progres.show();
				final Bundle bundle = new Bundle();
				
				try {
					bundle.putString(activity.getResources().getString(R.string.tag_bundle_numeroconfirmacion), item.getString("numero_autorizacion"));
					bundle.putString(activity.getResources().getString(R.string.tag_bundle_mensaje), "Muestre el codigo de barra en el counter para completar el proceso!");
					UiHelper.startActivityWithExtras(activity, PagoExitosoActivity.class, bundle);
					
					progres.cancel();
				} catch (Resources.NotFoundException | JSONException e) {
					// Cancelling here as well means a missing JSON key or resource string still
					// closes the dialog.
					progres.cancel();
				}
				
				
			}
		});
		
		return view;
	}

}
