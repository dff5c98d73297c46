/*
 * Shows the status history of the selected package as list rows. The history is a JSON array
 * stored as text in the "TranslogicPreferences" preferences under the selected-details key. The
 * constructor parses it once so getCount has a length; getView reads and parses the stored text
 * again for every row, then shows the entry's status, its date with slashes turned into dots, and
 * a location icon. A parse failure is logged and leaves the array as it was.
 */
package app.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import em.translogic.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageStatusAdapter extends BaseAdapter {
    Activity activity;
    private LayoutInflater inflater;

    final String prefsName = "TranslogicPreferences";
    final String receptionsKey = "DemoAppRecepcionesJson";
    final String positionKey = "DemoAppPaqueteJsonPosition";
    final String detailKey = "DemoAppPaqueteJsonForDetail";
    final String selectedDetailsKey = "DetailsFromSelectedPackage";

    JSONArray packages;

    public PackageStatusAdapter(Activity a){
        activity = a;
        inflater = LayoutInflater.from(a.getBaseContext());
        loadPackages(a);
    }

    /**
     * Any location whose lower-cased text contains "mia" gets miabox; everything else, including
     * empty text, gets sdqbox.
     */
    private int getLocationIcon(String loc) {
        int result;
        if (loc.toLowerCase().contains("mia")) {
            result = R.drawable.miabox;
        }
        else {
            result = R.drawable.sdqbox;
        }

        return result;
    }

    public void loadPackages(Activity a) {
        try {
            SharedPreferences sP = a.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            // Null is passed on when the key is absent; a parse failure is caught below and leaves
            // packages unchanged.
            String packages_string = sP.getString(selectedDetailsKey, null);
            packages = new JSONArray(packages_string);
        }
        catch (JSONException je) {
            Log.e("ErrorJsonArrayPaquetes", je.getMessage());
        }
    }

    @Override
    public int getCount() {
        return packages.length();
    }

    @Override
    public Object getItem(int i) {
        // Rows can't be fetched through the adapter; callers get null for every position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        try {
            view = inflater.inflate(R.layout.grid_estadospaquete, null);

            SharedPreferences sP = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            String packages_string = sP.getString(selectedDetailsKey, null);

            // Parsing again for each row means rows follow the latest stored text, and the array
            // getCount reads is replaced too.
            packages = new JSONArray(packages_string);
            JSONObject package_state = packages.getJSONObject(i);

            TextView lblEstado = (TextView) view.findViewById(R.id.lblEstado);
            TextView lblFechaEstado = (TextView) view.findViewById(R.id.lblFechaEstado);
            ImageView imgLocation = (ImageView) view.findViewById(R.id.imgLocationCube);

            String estado_actual = package_state.getString("Estado");
            String action_date = package_state.getString("Fecha");
            action_date = action_date.replace("/", ".");
            String location = package_state.getString("Ubicacion");

            lblEstado.setText(estado_actual);
            lblFechaEstado.setText(action_date);
            imgLocation.setImageDrawable(view.getResources().getDrawable(getLocationIcon(location)));

        }
        catch (JSONException je) {
            Log.e("ErrorJsonArrayPaquetes", je.getMessage());
        }

        // On a JSON error the freshly inflated row comes back with only the fields set before the
        // failure.
        return view;
    }
}
