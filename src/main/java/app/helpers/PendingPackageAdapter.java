/*
 * Lists pending packages from a JSON array and lets the user pick which ones to pay. Tapping a row
 * toggles its checkbox and adds or subtracts that package's Total in the screen's total label. It
 * also keeps a JSON array of the picked packages in a stored setting under a resource-string key,
 * which the constructor resets to an empty array.
 */
package app.helpers;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import em.translogic.R;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PendingPackageAdapter extends BaseAdapter{

	private JSONArray items;
	private Activity activity;
	private LayoutInflater inflater;

	public PendingPackageAdapter(Activity act, JSONArray src) {
		activity = act;
		inflater = LayoutInflater.from(act.getBaseContext());
		items = src;
		
		// The reset makes the stored selection start empty, matching rows whose checkboxes have
		// not been tapped.
		JSONArray arr = new JSONArray();
		UiHelper.saveSetting(this.activity, activity.getString(R.string.confirmar_recepciones_jsonarray_string_tag), arr.toString());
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
			obj = 0;
		}
		return obj;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		// A new row is inflated on every call instead of reusing the view passed in.
		view = inflater.inflate(R.layout.item_pagar_paquete_pendiente, null);
		final JSONObject item = (JSONObject)getItem(i);
		TextView lblNombrePagarPaquete = (TextView) view.findViewById(R.id.lblNombrePagarPaquete);
		TextView lblPesoPagarPaquete = (TextView) view.findViewById(R.id.lblPesoPagarPaquete);
		TextView lblPrecioPagarPaquete = (TextView) view.findViewById(R.id.lblPrecioPagarPaquete);
		try {
			lblNombrePagarPaquete.setText(item.getString("DescripcionMercancia"));
			lblPesoPagarPaquete.setText(item.getString("Libras") + " Lbs");
			lblPrecioPagarPaquete.setText("RD$" + item.getString("Total"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView lblPrecioTotalPaquetesPagarPendientes = (TextView) activity.findViewById(R.id.lblPrecioTotalPaquetesPagarPendientes);
				// skip the "Total: RD$" prefix
				String strTotal = lblPrecioTotalPaquetesPagarPendientes.getText().toString().substring(10).replace(",", "");
				BigDecimal total = new BigDecimal(strTotal);
				CheckBox checkBox = (CheckBox) v.findViewById(R.id.CheckBoxElegirPagarPaquetePendiente);
				// The checkbox state before the tap decides the direction: a checked row is being
				// removed from the selection, an unchecked one added.
				if(checkBox.isChecked()){
					checkBox.setChecked(false);
					try {
						BigDecimal paqueteTotal = new BigDecimal(item.getString("Total").replace(",", ""));
						// For example, a shown total of 1250.50 less a package Total of "250.00"
						// becomes Total: RD$1000.50.
						BigDecimal newTotal = total.subtract(paqueteTotal);
						lblPrecioTotalPaquetesPagarPendientes.setText("Total: RD$" + newTotal);
						
						final String tag = activity.getString(R.string.confirmar_recepciones_jsonarray_string_tag);
						JSONArray arr = new JSONArray(UiHelper.loadSetting(activity, tag));
						// The deselected package is dropped by passing its Tracking value to
						// JsonFilter.removeMatching, and the result is saved back.
						arr = JsonFilter.removeMatching(arr, "Tracking", item.getString("Tracking"));
						UiHelper.saveSetting(activity, tag, arr.toString());
					} catch (NumberFormatException  e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					checkBox.setChecked(true);
					try {
						BigDecimal paqueteTotal = new BigDecimal(item.getString("Total").replace(",", ""));
						BigDecimal newTotal = total.add(paqueteTotal);
						lblPrecioTotalPaquetesPagarPendientes.setText("Total: RD$" + newTotal);

						final String tag = activity.getString(R.string.confirmar_recepciones_jsonarray_string_tag);
						JSONArray arr = new JSONArray(UiHelper.loadSetting(activity, tag));
						// The whole package object is appended, so the stored selection holds the
						// same fields as the row data.
						arr.put(item);
						UiHelper.saveSetting(activity, tag, arr.toString());
					} catch (NumberFormatException  e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		return view;
	}

}
