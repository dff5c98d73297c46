/*
 * Loads the signed-in user's transaction history from the web service and lists it on screen.
 * onActivityCreated caches the host activity and the service base URL, which loadHistorial needs,
 * then starts the first load, and the menu's refresh item repeats it. loadHistorial shows a
 * spinner and queues one Volley request; both the success and the error callback hide the spinner
 * again. On success, the array under "responseObject" goes to showHistorial, which rebuilds the
 * list through TransactionHistoryAdapter.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

import app.helpers.AppState;
import app.helpers.TransactionHistoryAdapter;
import app.helpers.UiHelper;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import em.translogic.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistorialFragment extends Fragment {

    private Context context;
    private String serviceUrl;
    private Activity activity;

    /**
     * Issues one asynchronous GET and returns while the spinner is still showing; the result
     * arrives later through the listeners below.
     */
    private void loadHistorial() {

        ProgressBar pbLoadingPaquetes = (ProgressBar) activity.findViewById(R.id.progressBarLoading);
        pbLoadingPaquetes.setVisibility(View.VISIBLE);

        RequestQueue queue = AppState.requestQueue(getActivity());
        SharedPreferences sp = getActivity().getSharedPreferences(activity.getString(R.string.shared_preferences_tag), Context.MODE_PRIVATE);
        // The username stored at login is URI-encoded so that spaces or ampersands cannot break
        // the query string; a missing entry yields an empty username.
        String username = Uri.encode(sp.getString(activity.getString(R.string.username_tag), ""));
        String url = String.format(serviceUrl + "/Transacciones/GetHistorialTransaccionesPorUsername?username=%s", username);

        try {
            // Passing null as the body makes JsonObjectRequest send a GET.
            queue.add(new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    ProgressBar pbLoadingPaquetes = (ProgressBar) activity.findViewById(R.id.progressBarLoading);
                    pbLoadingPaquetes.setVisibility(View.GONE);
                    JSONArray historialTransacciones = new JSONArray();
                    try {
                        // A missing or non-array "responseObject" throws JSONException, which is
                        // only printed, so the previous list stays unchanged.
                        historialTransacciones = response.getJSONArray("responseObject");
                        // An empty array skips showHistorial, so rows from an earlier load stay on
                        // screen.
                        if (historialTransacciones.length() > 0) {
                            showHistorial(historialTransacciones);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ProgressBar pbLoadingPaquetes = (ProgressBar) activity.findViewById(R.id.progressBarLoading);
                    pbLoadingPaquetes.setVisibility(View.GONE);
                    UiHelper.showMessage(activity, "Error cargando Historial, favor reintentar");
                }
            }));
        } catch (Exception e) {
            pbLoadingPaquetes = (ProgressBar) activity.findViewById(R.id.progressBarLoading);
            pbLoadingPaquetes.setVisibility(View.GONE);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Error cargando Historial, favor reintentar");
            builder.setPositiveButton("OK", null);
            builder.show();
            Log.i("JsonArrayRequestCatch", "Volley Error: " + e.getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_pagar_historial, container, false);
        context = rootView.getContext();

        return rootView;
    }

    /**
     * activity and serviceUrl must be assigned before loadHistorial, which dereferences both.
     * setHasOptionsMenu makes the host call onCreateOptionsMenu, which adds the refresh item.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        // TODO: See if activity variable is neccesary and if it can be replaced by something more serviceable
        activity = getActivity();
        serviceUrl = activity.getString(R.string.service_url);

        loadHistorial();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        MenuItem refreshHistorial = menu.add("Refresh");
        refreshHistorial.setIcon(R.drawable.navigation_refresh_alternate);
        refreshHistorial.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        refreshHistorial.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                loadHistorial();
                // Returning false leaves the click unconsumed, so the host's normal options-item
                // handling still runs after the reload is queued.
                return false;
            }
        });
    }

    /**
     * Clears the container and inflates every row up front by calling getView with no recycled
     * view, so each array element becomes one child of the LinearLayout; a history of 50 entries
     * means 50 child views at once.
     */
    public void showHistorial(JSONArray historialTransacciones) {

        LinearLayout layout = (LinearLayout) getActivity().findViewById(R.id.linarLayoutTransaccionesListas);
        layout.removeAllViews();
        ListAdapter customHistorialAdapter = new TransactionHistoryAdapter(getActivity(), historialTransacciones);

        for (int i = 0; i < customHistorialAdapter.getCount(); i++) {
            layout.addView(customHistorialAdapter.getView(i, null, null));
        }
    }
}
