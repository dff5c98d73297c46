/*
 * Lists the packages awaiting payment and lets the user go on to confirm a payment, all without a
 * network call. loadPendientes reads the package array that PaquetesFragment saved as a setting,
 * keeps only the entries whose Estatus matches one value through JsonFilter, and shows them with
 * PendingPackageAdapter. The Confirm item checks a second saved array under the confirm key and
 * opens ConfirmarPagoActivity only when that array is non-empty. Refresh resets the total label
 * and reloads.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import app.helpers.JsonFilter;
import app.helpers.PendingPackageAdapter;
import app.helpers.UiHelper;

import em.translogic.ConfirmarPagoActivity;
import em.translogic.R;

import org.json.JSONArray;
import org.json.JSONException;

public class PendientesFragment extends Fragment {

    private Context context;

    /**
     * Works only from the stored text. If that text is not a JSON array, the JSONException is
     * printed and the list stays as it was.
     */
    private void loadPendientes() {

        try {
            final String recepcionesKey = getActivity().getString(R.string.recepciones_jsonarray_string_tag);
            final String jsonArrayPaquetes = UiHelper.loadSetting(getActivity(), recepcionesKey);
            JSONArray paquetesRecepcionados = new JSONArray(jsonArrayPaquetes);
            // Keeps only the entries whose "Estatus" matches the given value; the matching rules
            // live in JsonFilter.
            JSONArray pagoPendiendte = JsonFilter.filter(paquetesRecepcionados, "Estatus", "DESPACHO AUTORIZADO");
            showPendientes(pagoPendiendte);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_pagar_pendientes, container, false);
        context = rootView.getContext();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the activity's views exist, because showPendientes looks its container up
        // through the activity.
        loadPendientes();
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        MenuItem confirmarItem = menu.add("Confirmar");
        confirmarItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        confirmarItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                try {

                    // Reads the selection saved under the confirm key. An empty array means
                    // nothing was chosen, so a message is shown instead of the next screen.
                    final String confirmarKey = getActivity().getString(R.string.confirmar_recepciones_jsonarray_string_tag);
                    final String jsonArrayString = UiHelper.loadSetting(getActivity(), confirmarKey);
                    JSONArray paquetesAPagarPendientes = new JSONArray(jsonArrayString);

                    if (paquetesAPagarPendientes.length() > 0) {
                        UiHelper.startActivityFor(getActivity(), ConfirmarPagoActivity.class);
                    } else {
                        UiHelper.showMessage(getActivity(), "No ha elegido ningun paquete.");
                    }
                } catch (JSONException e) {
                    // A parse failure is printed and also shown to the user with the exception
                    // text.
                    e.printStackTrace();
                    UiHelper.showMessage(getActivity(), "Error: " + e.getMessage());
                }

                return false;
            }
        });

        MenuItem refreshItem = menu.add("Refresh");
        refreshItem.setIcon(R.drawable.navigation_refresh_alternate);
        refreshItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        refreshItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                TextView tvPackagePricePagarPendientes =
                        (TextView) getActivity().findViewById(R.id.lblPrecioTotalPaquetesPagarPendientes);
                // Resets the displayed total before the reload, because showPendientes rebuilds
                // the rows but never touches this label.
                tvPackagePricePagarPendientes.setText("Total: RD$0.00");
                loadPendientes();
                return false;
            }
        });
    }

    /**
     * Clears the container and inflates one row per filtered entry up front, calling getView
     * without a recycled view.
     */
    public void showPendientes(JSONArray paquetesPendientes) {

        LinearLayout layout = (LinearLayout) getActivity()
                .findViewById(R.id.linearLayoutPagarPendientesPaquetes);

        layout.removeAllViews();
        ListAdapter customAdapter = new PendingPackageAdapter(getActivity(), paquetesPendientes);

        for (int i = 0; i < customAdapter.getCount(); i++) {
            layout.addView(customAdapter.getView(i, null, null));
        }
    }
}
