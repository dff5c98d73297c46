/*
 * Lists packages from a JSON array, one row each showing the "DescripcionMercancia" text and the
 * "Total" prefixed with RD$.
 */
package app.helpers;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import em.translogic.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmPackageAdapter extends BaseAdapter{

	final String preferencesName = "TranslogicPreferences";
	private JSONArray items;
	private Activity activity;
	private LayoutInflater inflater;

	public ConfirmPackageAdapter(Activity act, JSONArray src) {
		activity = act;
		inflater = LayoutInflater.from(act.getBaseContext());
		items = src;
	}

	@Override
	public int getCount() {
		// The row count follows the array length, so an empty array shows no rows.
		return items.length();
	}

	/**
	 * An index the array cannot read yields the integer 0 instead of an element.
	 */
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
	public View getView(int i, View view, ViewGroup viewGroup) {
		// A new row is inflated on every call, and the recycled view passed in is not reused.
		view = inflater.inflate(R.layout.item_confirmar_paquete, null);
		JSONObject item = (JSONObject)getItem(i);
		TextView lblNombrePaquete = (TextView) view.findViewById(R.id.lblNombrePaquete);
		TextView lblPrecio = (TextView) view.findViewById(R.id.lblPrecio);
		try {
			// If a key is missing, the exception is printed and the labels keep whatever was set
			// before it.
			lblNombrePaquete.setText(item.getString("DescripcionMercancia"));
			lblPrecio.setText("RD$" + item.getString("Total"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return view;
	}

}
