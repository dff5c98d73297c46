/*
 * Lets the user choose a saved card or type a new one, lists the packages stored in a saved
 * setting, and posts the packages and card details to the service's payment endpoint. onCreate
 * sets up the text fields and the saved-card spinner. onResume reloads the month and year spinners
 * and parses the stored package JSON into jsonArrayPackages, which also draws the package rows.
 * The process-payment button calls processPayment. It builds the request body from whatever the
 * form holds at that moment. Any responseObject other than "0" is treated as a confirmation number
 * and opens PagoExitosoActivity.
 */
package em.translogic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import app.helpers.AppState;
import app.helpers.ConfirmPackageAdapter;
import app.helpers.UiHelper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmarPagoActivity extends Activity {

    /**
     * Set to this in onCreate; fillCardFields, processPayment and the response listeners all reach
     * views and resources through it, so none of them may run before onCreate.
     */
    private Activity activity;
    /**
     * Filled in onResume from the saved setting and sent as the "Paquetes" value; if parsing fails
     * there, it keeps whatever value it had before.
     */
    private JSONArray jsonArrayPackages;

    /**
     * Binds the saved-card list and refills the card form each time an entry is picked, including
     * the first selection the spinner reports after it is laid out.
     */
    private void setupCardSpinner() {
        loadSpinnerArray(R.id.spinnerTarjetaExistente, R.array.ArrayTarjetasExistentesDemo);
        Spinner tarjetaSpinner = (Spinner) findViewById(R.id.spinnerTarjetaExistente);

        tarjetaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                String tarjetaSeleccionada = parent.getItemAtPosition(pos).toString();

                // The "tarjeta nueva" entry (any letter case) is passed through whole, so
                // fillCardFields can clear the form instead of matching last digits.
                if(tarjetaSeleccionada.equalsIgnoreCase("tarjeta nueva")) {
                   fillCardFields(tarjetaSeleccionada);
                }

                else {
                    // Keeps the text that starts two characters after the first '-'; e.g. "Visa -
                    // 0019" has '-' at index 5, so substring(7) gives "0019". With no '-', indexOf
                    // returns -1 and only the first character is dropped.
                    String ultimosDigitosTarjeta = tarjetaSeleccionada.substring((tarjetaSeleccionada.indexOf('-') + 2));
                    fillCardFields(ultimosDigitosTarjeta);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Creates an adapter over a string-array resource with the platform's standard spinner layouts
     * and installs it, replacing any adapter set before.
     */
    private void loadSpinnerArray(int spinnerId, int arrayId) {
        Spinner spinner = (Spinner) findViewById(spinnerId);

        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(this,
                arrayId, android.R.layout.simple_spinner_item);

        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(spinnerAdapter);
    }

    /**
     * Shows the delete button first, then matches the key against fixed cases; the spinner
     * positions index into the month and year arrays that onResume loads. For "tarjeta nueva", it
     * empties the fields, returns both spinners to position 0 and hides the button again. Any
     * other key leaves the fields unchanged and the button visible.
     */
    private void fillCardFields(String ultimosDigitos) {
        activity.findViewById(R.id.btnEliminarTarjetaExistente).setVisibility(View.VISIBLE);

        if(ultimosDigitos.equalsIgnoreCase("5997")) {
            ((EditText)activity.findViewById(R.id.txtNombreTarjeta)).setText("Juan Perez");
            ((EditText)activity.findViewById(R.id.txtNumeroTarjeta)).setText("5555555555554444");
            ((EditText)activity.findViewById(R.id.txtCCV)).setText("023");
            ((Spinner)activity.findViewById(R.id.spinnerMesExpiracion)).setSelection(3);
            ((Spinner)activity.findViewById(R.id.spinnerAnoExpiracion)).setSelection(7);
        } else if(ultimosDigitos.equalsIgnoreCase("0019")) {
            ((EditText)activity.findViewById(R.id.txtNombreTarjeta)).setText("Juan Perez");
            ((EditText)activity.findViewById(R.id.txtNumeroTarjeta)).setText("4111111111111111");
            ((EditText)activity.findViewById(R.id.txtCCV)).setText("023");
            ((Spinner)activity.findViewById(R.id.spinnerMesExpiracion)).setSelection(5);
            ((Spinner)activity.findViewById(R.id.spinnerAnoExpiracion)).setSelection(4);
        } else if(ultimosDigitos.equalsIgnoreCase("tarjeta nueva")) {
            ((EditText)activity.findViewById(R.id.txtNombreTarjeta)).setText("");
            ((EditText)activity.findViewById(R.id.txtNumeroTarjeta)).setText("");
            ((EditText)activity.findViewById(R.id.txtCCV)).setText("");
            ((Spinner)activity.findViewById(R.id.spinnerMesExpiracion)).setSelection(0);
            ((Spinner)activity.findViewById(R.id.spinnerAnoExpiracion)).setSelection(0);
            activity.findViewById(R.id.btnEliminarTarjetaExistente).setVisibility(View.GONE);
        }
    }

    // <-- Procesar Pago Logic Start -->

    private void processPayment()   {
        // The dialog cannot be dismissed by the user, so it blocks the screen until the request
        // ends; the success, error and exception paths each cancel it.
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Procesando Pago por Azul..");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        String url = activity.getString(R.string.service_url) +
                "/Transacciones/ProcesarPago";

        // Uses the shared queue from AppState rather than creating one per request.
        RequestQueue queue = AppState.requestQueue(activity);

        // A JSON failure here is only printed, and the request is still sent with whatever keys
        // were put before it.
        JSONObject data = new JSONObject();
        try {
            data.put("Paquetes", jsonArrayPackages);
            data.put("InformacionPago", buildPaymentInfo());
        } catch (JSONException err) {
            err.printStackTrace();
        }

        try {
            // Because a body is supplied, the request is a POST with data as its JSON body; Volley
            // delivers both listeners on the main thread, so they can touch views directly.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST, url, data, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    progressDialog.cancel();

                    try {
                        // getString throws if the key is missing, which leads to the catch below
                        // and its retry message.
                        String responseObject = response.getString("responseObject");

                        // "0" is the only value treated as a failed charge. Any other string is
                        // passed on as the confirmation number under the bundle tag, together with
                        // the success message.
                        if(!"0".equals(responseObject)) {
                            Bundle inputBundle = new Bundle();
                            inputBundle.putString(
                                    activity.getResources().getString(R.string.tag_bundle_numeroconfirmacion), responseObject);
                            inputBundle.putString(
                                    activity.getResources().getString(R.string.tag_bundle_mensaje),
                                    "Felicidades! Su pago ha sido realizado satisfactoriamente"
                            );
                            UiHelper.startActivityWithExtras(activity, PagoExitosoActivity.class, inputBundle);
                        } else   {
                            Toast.makeText(activity, "Error con la transaccion, su tarjeta NO ha sido cargada.", Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException err)   {
                        err.printStackTrace();
                        UiHelper.showMessage(activity, "Error Procesando Pago, favor reintentar mas tarde");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.cancel();
                    UiHelper.showMessage(activity, "Error Procesando Pago, favor reintentar mas tarde");
                }
            });

            queue.add(jsonObjectRequest);

        } catch (Exception e) {
            progressDialog.cancel();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("Error Procesando Pago, favor reintentar mas tarde");
            builder.setPositiveButton("OK", null);
            builder.show();
            Log.i("JsonArrayRequestCatch", "Volley Error: " + e.getMessage());
        }
    }

    /**
     * Reads the current form values into the payment object. Month and year are the selected
     * spinner items' text, not their positions.
     */
    private JSONObject buildPaymentInfo()   {
        JSONObject jsonObjectPagoInfo = new JSONObject();

        try {
            jsonObjectPagoInfo.put("nombre_tarjeta", ((EditText)activity.findViewById(R.id.txtNombreTarjeta)).getText().toString());
            jsonObjectPagoInfo.put("numero_tarjeta", ((EditText)activity.findViewById(R.id.txtNumeroTarjeta)).getText().toString());
            jsonObjectPagoInfo.put("cvv", ((EditText)activity.findViewById(R.id.txtCCV)).getText().toString());
            jsonObjectPagoInfo.put("mes_expiracion", ((Spinner)activity.findViewById(R.id.spinnerMesExpiracion)).getSelectedItem().toString());
            jsonObjectPagoInfo.put("ano_expiracion", ((Spinner)activity.findViewById(R.id.spinnerAnoExpiracion)).getSelectedItem().toString());
            jsonObjectPagoInfo.put("precio_total", "");
        } catch (JSONException err) {
            err.printStackTrace();
        }

        return jsonObjectPagoInfo;
    }

    // <-- Procesar Pago Logic End -->

    public void showPackages(JSONArray jsonArrayPaquetes) {
        LinearLayout layoutConfirmarRecepciones = (LinearLayout) findViewById(R.id.linearLayoutConfirmarPaquetes);
        layoutConfirmarRecepciones.removeAllViews();

        ListAdapter listaViewsPaquete = new ConfirmPackageAdapter(this, jsonArrayPaquetes);

        for (int i = 0; i < listaViewsPaquete.getCount(); i++) {
            View currentView = listaViewsPaquete.getView(i, null, null);
            layoutConfirmarRecepciones.addView(currentView);
        }
    }

    public void btn_procesarpago_click(View v) {
        processPayment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmar_pago);

        activity = this;

        // Applies UiHelper's touch-focus behaviour to the three card text fields.
        UiHelper.makeFocusableOnTouch(activity, R.id.txtNombreTarjeta);
        UiHelper.makeFocusableOnTouch(activity, R.id.txtNumeroTarjeta);
        UiHelper.makeFocusableOnTouch(activity, R.id.txtCCV);

        setupCardSpinner();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the menu has no items.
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
    protected void onResume() {
        super.onResume();

        // Reloaded on every resume, which rebinds both spinners before the package list is read.
        loadSpinnerArray(R.id.spinnerMesExpiracion, R.array.ArrayMesVencimiento);
        loadSpinnerArray(R.id.spinnerAnoExpiracion, R.array.ArrayYearVencimiento);

        try {
            String tag = getString(R.string.confirmar_recepciones_jsonarray_string_tag);
            // The package list is read back as a JSON string from the setting under this tag; a
            // parse failure is only printed, and the package rows are not redrawn.
            jsonArrayPackages = new JSONArray(UiHelper.loadSetting(activity, tag));
            showPackages(jsonArrayPackages);
        } catch (JSONException err) {
            err.printStackTrace();
        }
    }
}
