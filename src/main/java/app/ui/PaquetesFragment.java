/*
 * Shows the user's received packages, fetched from a web service or built as demo data, and lets
 * the user refresh them or filter them by a date range. onActivityCreated may first draw a list
 * restored from the state bundle, then either loads demo data or calls fetchPackages, depending on
 * AppState.refreshRequired. Every load path ends in showPackages, which hides the spinner and
 * rebuilds the list with PackageAdapter. The packages field keeps the last array so
 * onSaveInstanceState can store it. fetchPackages and loadDemoPackages also save the array as a
 * setting under the recepciones key, where the pending-payments screen reads it.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import app.helpers.AppState;
import app.helpers.PackageAdapter;
import app.helpers.UiHelper;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;

import em.translogic.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaquetesFragment extends Fragment {
    /**
     * Preference file and key names passed to getSharedPreferences; usernameKey supplies the login
     * name for every request in this class.
     */
    final String prefsName = "TranslogicPreferences";
    final String usernameKey = "TranslogicUsername";
    final String passwordKey = "TranslogicPassword";
    /**
     * Base address for all package requests; fetchPackages and loadPackagesByDate each append
     * their own path and query.
     */
    final String serviceUrl = "http://203.0.113.10:86/api/tpack";
    final String demoRecepcionesKey = "DemoAppRecepcionesJson";
    final String demoLoadKey = "DemoLoadFromSharedPrefs";
    final String autoLoginKey = "AutoLoginSharedPreference";
    Context context;
    private Activity activity;
    /**
     * Last array loaded or restored. It stays null until a load or restore assigns it, and while
     * it is null onSaveInstanceState writes nothing.
     */
    private JSONArray packages;
    final String packagesBundleKey = "JSONArrayPaquetesBundle";
    final String debugTag = "Debugging";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_modern, container, false);
        context = rootView.getContext();

        return rootView;
    }

    /**
     * Runs each time the fragment returns to the foreground, so the label picks up the stored
     * username again; a missing entry shows an empty label.
     */
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences sp = getActivity().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        TextView lblUsername = (TextView) getActivity().findViewById(R.id.lblUsername);
        lblUsername.setText(sp.getString(usernameKey, ""));
    }

    /**
     * Queues a GET for packages received between two dates. showProgress clears the list first,
     * and every outcome of the callbacks hides the spinner again, either directly or through
     * showPackages.
     */
    public void loadPackagesByDate(int sDay, int sMonth, int sYear, int eDay, int eMonth, int eYear) {

        showProgress();
        RequestQueue queue = AppState.requestQueue(getActivity());
        SharedPreferences sp = getActivity().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String username = Uri.encode(sp.getString(usernameKey, ""));
        // DatePicker months start at zero, hence the plus one: day 5 with month index 2 becomes
        // "3/5/" followed by the year, month first and with no zero padding.
        String startDate = String.format("%s/%s/%s", (sMonth + 1), sDay, sYear);
        String endDate = String.format("%s/%s/%s", (eMonth + 1), eDay, eYear);
        String url = String.format(serviceUrl + "/getRecepcionesPorFecha?username=%s&startDate=%s&endDate=%s", username, startDate, endDate);
        Log.d(debugTag, url);

        queue.add(new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (getActivity() == null) {
                    return; // the screen was left before the answer came
                }
                if (response != null) {
                    try {
                        // The "success" field is compared as text; getString renders a boolean
                        // true as "true", so either form passes and anything else takes the error
                        // branch.
                        if ("true".equals(response.getString("success"))) {
                            String packagesJson = response.getString("responseObject");
                            // Parsing into packages before the length check means a malformed
                            // responseObject throws here and lands in the catch below, before
                            // anything is drawn.
                            packages = new JSONArray(packagesJson);

                            // Compares the length of the raw text, not the array: "[]" has two
                            // characters, so an empty array takes the no-packages branch.
                            if (packagesJson.length() > 2) {
                                Log.d(debugTag, packagesJson);
                                JSONArray loadedPackages = new JSONArray(packagesJson);
                                showPackages(loadedPackages);
                            } else {
                                getActivity().findViewById(R.id.progressBarPaquetes).setVisibility(View.GONE);
                                UiHelper.showMessage(getActivity(), "No hay paquetes pendientes en estas fechas");
                            }
                        } else {
                            getActivity().findViewById(R.id.progressBarPaquetes).setVisibility(View.GONE);
                            UiHelper.showMessage(getActivity(), "Error cargando paquetes, favor reintentar");
                        }
                    } catch (JSONException e) {
                        getActivity().findViewById(R.id.progressBarPaquetes).setVisibility(View.GONE);
                        UiHelper.showMessage(getActivity(), "Error Transformando Paquetes, favor contactar a contacto@soporte.example");
                        e.printStackTrace();
                    }
                } else {
                    getActivity().findViewById(R.id.progressBarPaquetes).setVisibility(View.GONE);
                    UiHelper.showMessage(getActivity(), "Error: No hubo respuesta del sevidor");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) {
                    return; // the screen was left before the answer came
                }
                getActivity().findViewById(R.id.progressBarPaquetes).setVisibility(View.GONE);
                UiHelper.showMessage(getActivity(), "Error E1, favor contactar a contacto@soporte.example");
            }
        }));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        getActivity().getActionBar().setTitle("TPack");
        activity = getActivity();

        // A non-empty saved list is drawn at once from the bundle. An empty saved string resets
        // packages and starts a load.
        if (savedInstanceState != null) {
            if (savedInstanceState.getString(packagesBundleKey, "") != "") {
                try {
                    showPackages(new JSONArray(savedInstanceState.getString(packagesBundleKey)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                packages = new JSONArray();
                if (AppState.refreshRequired) {
                    loadDemoPackages();
                } else {
                    fetchPackages();
                    Log.d(debugTag, "Inside the ELSE");
                }
            }
        }

        // Runs on every creation, whether or not the block above ran: demo data when
        // AppState.refreshRequired is true, otherwise a server request whose result later replaces
        // whatever is shown.
        if (AppState.refreshRequired) {
            loadDemoPackages();
        } else {
            fetchPackages();
            Log.d(debugTag, "Inside the ELSE");
        }

        setHasOptionsMenu(true);
    }

    /**
     * Adds two items. The refresh item is always shown in the action bar. The search item's flags
     * include neither ALWAYS nor IF_ROOM, so it sits in the overflow menu and opens the date
     * filter.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        MenuItem refreshPackages = menu.add("Refrescar");
        refreshPackages.setIcon(R.drawable.navigation_refresh_alternate);
        refreshPackages.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        refreshPackages.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                refreshPackages();
                return false;
            }
        });

        MenuItem browsePackages = menu.add("Buscar");
        browsePackages.setIcon(R.drawable.ic_action_search_green);
        browsePackages.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        browsePackages.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showDateFilterDialog();
                return false;
            }
        });
    }

    /**
     * Hides the spinner, then rebuilds the container from scratch with one eagerly created row per
     * element. The parameter shadows the packages field, and the field is not updated here.
     */
    public void showPackages(JSONArray packages) {
        getActivity().findViewById(R.id.progressBarPaquetes).setVisibility(View.GONE);
        LinearLayout layout = (LinearLayout) getActivity().findViewById(R.id.linearLayoutPaquetesModern);
        layout.removeAllViews();

        ListAdapter customPackageAdapter = new PackageAdapter(getActivity(), packages);

        for (int i = 0; i < customPackageAdapter.getCount(); i++) {
            layout.addView(customPackageAdapter.getView(i, null, null));
        }
    }

    /**
     * Builds a dialog holding the two DatePickers from custom_date_picker; they are final so the
     * OK listener can read them when it is pressed. There is only an OK button, so closing the
     * dialog any other way loads nothing.
     */
    public void showDateFilterDialog() {
        LayoutInflater inflater = LayoutInflater.from(getActivity().getBaseContext());
        View dialogLayout = inflater.inflate(R.layout.custom_date_picker, null);
        final DatePicker startPicker = (DatePicker) dialogLayout.findViewById(R.id.dpStartDate);
        final DatePicker endPicker = (DatePicker) dialogLayout.findViewById(R.id.dpEndDate);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogLayout);
        builder.setTitle("Seleccione Fecha de Incio y Final");

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The values are passed in start-then-end order to match loadPackagesByDate's
                // parameters, without comparing the two dates.
                int sDay = startPicker.getDayOfMonth();
                int sMonth = startPicker.getMonth();
                int sYear = startPicker.getYear();
                int eDay = endPicker.getDayOfMonth();
                int eMonth = endPicker.getMonth();
                int eYear = endPicker.getYear();
                loadPackagesByDate(sDay, sMonth, sYear, eDay, eMonth, eYear);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Does the same visual reset as showProgress, then starts the unfiltered fetch; the menu's
     * refresh item calls this.
     */
    public void refreshPackages() {

        getActivity().findViewById(R.id.progressBarPaquetes).setVisibility(View.VISIBLE);
        LinearLayout layout = (LinearLayout) getActivity().findViewById(R.id.linearLayoutPaquetesModern);
        layout.removeAllViews();
        fetchPackages();
    }

    /**
     * Stores the array as JSON text under packagesBundleKey; onActivityCreated parses it back and
     * draws it without a network call.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        if (packages != null) {
            savedInstanceState.putString(packagesBundleKey, packages.toString());
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Requests all packages for the user with JsonArrayRequest, a GET that expects a top-level
     * JSON array. It does not show the spinner itself; callers that want it visible call
     * showProgress or refreshPackages first.
     */
    public void fetchPackages() {
        RequestQueue queue = AppState.requestQueue(getActivity());
        SharedPreferences sp = getActivity().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String username = Uri.encode(sp.getString(usernameKey, ""));
        String url = String.format(serviceUrl + "/getrecepciones?username=%s", username);
        try {

            queue.add(new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    if (getActivity() == null) {
                        return; // the screen was left before the answer came
                    }
                    // Assigned even when the array is empty, so a later state save writes an empty
                    // array.
                    packages = response;

                    if (response.length() > 0) {
                        // Saving the array under this key feeds PendientesFragment, which reads
                        // and filters it. An empty response skips the save, leaving the previously
                        // saved list in place.
                        final String recepcionesKey = getActivity().getString(R.string.recepciones_jsonarray_string_tag);
                        UiHelper.saveSetting(getActivity(), recepcionesKey, response.toString());
                        showPackages(response);
                    } else {
                        getActivity().findViewById(R.id.progressBarPaquetes).setVisibility(View.GONE);
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("No hay paquetes pendientes en esta cuenta");
                        builder.setPositiveButton("OK", null);
                        builder.show();
                    }

                    Log.i("JsonArrRequestResponse", "All good");
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getActivity() == null) {
                        return; // the screen was left before the answer came
                    }
                    getActivity().findViewById(R.id.progressBarPaquetes).setVisibility(View.GONE);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Error cargando paquetes, favor presionar Refresh");
                    builder.setPositiveButton("OK", null);
                    builder.show();
                    Log.i("JsonArrRequestResponse", "Volley Error: " + error.getMessage());
                }
            }));
        } catch (Exception e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Error cargando paquetes, favor reintentar");
            builder.setPositiveButton("OK", null);
            builder.show();
            Log.i("JsonArrRequestCatch", "Volley Error: " + e.getMessage());
        }
    }

    /**
     * Shows the spinner and empties the list, so stale rows disappear while the date-range request
     * runs.
     */
    public void showProgress() {
        getActivity().findViewById(R.id.progressBarPaquetes).setVisibility(View.VISIBLE);
        LinearLayout layout = (LinearLayout) getActivity().findViewById(R.id.linearLayoutPaquetesModern);
        layout.removeAllViews();
    }

    /**
     * Builds fourteen fixed package objects with identical field sets: four with distinct Estatus
     * values and ten that share one. It then follows the same path as a successful fetch: assign
     * packages, save them under the recepciones key, and show them. A JSONException from put is
     * only printed, and nothing is shown.
     */
    public void loadDemoPackages() {
        JSONArray dummyPackages = new JSONArray();

        try {
            JSONObject pack1 = new JSONObject();
            pack1.put("Fecha", "2/12/1989");
            pack1.put("Estatus", "Recibido Miami");
            pack1.put("Tracking", "WXXXXXXXX");
            pack1.put("Libras", "1");
            pack1.put("DescripcionMercancia", "Paquete Prueba 1");
            pack1.put("Suplidor", "Amazon");
            pack1.put("Retenido", "0");
            pack1.put("Total", "100");
            pack1.put("Servicio", "SDQ Priority");
            pack1.put("TrackingSuplidor", "429012947343");
            dummyPackages.put(pack1);

            JSONObject pack2 = new JSONObject();
            pack2.put("Fecha", "2/12/1989");
            pack2.put("Estatus", "Embarcado");
            pack2.put("Tracking", "WXXXXXXXX");
            pack2.put("Libras", "1");
            pack2.put("DescripcionMercancia", "Paquete Prueba 2");
            pack2.put("Suplidor", "Amazon");
            pack2.put("Retenido", "0");
            pack2.put("Total", "100");
            pack2.put("Servicio", "SDQ Priority");
            pack2.put("TrackingSuplidor", "429012947343");
            dummyPackages.put(pack2);

            JSONObject pack3 = new JSONObject();
            pack3.put("Fecha", "2/12/1989");
            pack3.put("Estatus", "Retenido Aduanas");
            pack3.put("Tracking", "WXXXXXXXX");
            pack3.put("Libras", "1");
            pack3.put("DescripcionMercancia", "Paquete Prueba 3");
            pack3.put("Suplidor", "Amazon");
            pack3.put("Retenido", "0");
            pack3.put("Total", "100");
            pack3.put("Servicio", "SDQ Priority");
            pack3.put("TrackingSuplidor", "429012947343");
            dummyPackages.put(pack3);

            JSONObject pack4 = new JSONObject();
            pack4.put("Fecha", "2/12/1989");
            pack4.put("Estatus", "Almacen SDQ");
            pack4.put("Tracking", "WXXXXXXXX");
            pack4.put("Libras", "1");
            pack4.put("DescripcionMercancia", "Paquete Prueba 4");
            pack4.put("Suplidor", "Amazon");
            pack4.put("Retenido", "0");
            pack4.put("Total", "100");
            pack4.put("Servicio", "SDQ Priority");
            pack4.put("TrackingSuplidor", "429012947343");
            dummyPackages.put(pack4);

            // These ten repeat one Estatus value and differ only in the number 0 through 9
            // appended to DescripcionMercancia.
            for (int i = 0; i < 10; i++) {
                JSONObject packX = new JSONObject();
                packX.put("Fecha", "2/12/1989");
                packX.put("Estatus", "Despacho Autorizado");
                packX.put("Tracking", "WXXXXXXXX");
                packX.put("Libras", "1");
                packX.put("DescripcionMercancia", String.format("Paquete Prueba %s", i));
                packX.put("Suplidor", "Amazon");
                packX.put("Retenido", "0");
                packX.put("Total", "100");
                packX.put("Servicio", "SDQ Priority");
                packX.put("TrackingSuplidor", "429012947343");
                dummyPackages.put(packX);
            }

            packages = dummyPackages;
            final String recepcionesKey = getActivity().getString(R.string.recepciones_jsonarray_string_tag);
            UiHelper.saveSetting(getActivity(), recepcionesKey, packages.toString());
            showPackages(packages);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
