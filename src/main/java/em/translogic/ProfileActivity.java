/*
 * Loads and edits a customer profile held by a web service. onCreate sets the layout and calls
 * loadProfile. loadProfile sends the stored credentials in a GET request, keeps the parsed profile
 * in profileData and passes it to showProfile, which fills the labels and the list of additional
 * persons. The edit dialogs (basic info, adding or removing a person) build a JSON body from
 * profileData and their own input, then POST it through updateProfile or saveProfileChange. A
 * successful save calls refreshProfile to reload, so profileData is the state every dialog reads,
 * and it must come from a completed load.
 */
package em.translogic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.helpers.AppState;
import app.helpers.UiHelper;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends Activity {

    /**
     * Base address of the service; each request appends an endpoint path to it with
     * String.format("%s/...").
     */
    final String serviceUrl = "http://203.0.113.10:86/api/tpack";
    /**
     * Name of the private SharedPreferences file, and the keys loadProfile reads the login
     * credentials from.
     */
    final String preferencesName = "TranslogicPreferences";
    final String usernameKey = "TranslogicUsername";
    final String passwordKey = "TranslogicPassword";
    /**
     * Set to this in onCreate; the anonymous listeners and dialog builders use it as their
     * Context.
     */
    private Activity activity;
    /**
     * Profile from the last successful GET, or null before one completes. The dialogs copy guid
     * and contact fields from it, so they assume a load has already finished.
     */
    private JSONObject profileData;


    /**
     * Shows the Up button in the {@link android.app.ActionBar}.
     */
    private void setupActionBar() {
        // Enabling Up makes the action bar send android.R.id.home, which onOptionsItemSelected
        // handles.
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Turns each entry of the array into one display line and binds the lines to the list view. A
     * long click flow lets the user remove an entry. Entries missing either field throw, get
     * logged and are skipped, so the list can be shorter than the array.
     */
    private void showAdditionalPersonas(final JSONArray list) {
        Log.d("FillListViewPersonasAdicionales", list.toString());

        List<String> textlist = new ArrayList<>();
        JSONObject temp;

        for(int i=0; i < list.length(); i++){
            try {
                temp = list.getJSONObject(i);
                // Example: {"nombreCompleto":"A B","cedula":"1-2"} becomes "A B - 1-2 ", with a
                // trailing space from the format.
                textlist.add( String.format("%s - %s ", temp.getString("nombreCompleto"), temp.getString("cedula")) );
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // A single-resource ArrayAdapter needs that resource to be a TextView. The click handler
        // relies on this when it casts the row view.
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.xml.textview_personas_adicionales, textlist);
        ListView listView = (ListView) findViewById(R.id.listViewPersonasAdicionales);

        listView.setAdapter( arrayAdapter );

        // Each tap opens a confirmation dialog. The row index is captured as final so the button
        // callback can use it later.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                final TextView clickedView = (TextView) view;

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("Desea eliminar a " + clickedView.getText() + "?");

                builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // getString returns the array's JSON text, and it is parsed again
                            // here. The entry marked below is therefore a copy, and profileData
                            // stays unchanged if the request fails. The row index is assumed to
                            // match the index in this array.
                            JSONArray listaPersonas = new JSONArray( profileData.getString("PersonasAdicionales"));
                            JSONObject temp = listaPersonas.getJSONObject(position);
                            // The "accion" value flags this entry. Only this one entry goes in the
                            // list sent below.
                            temp.put("accion", "bor");

                            JSONObject deleteJson = new JSONObject();
                            JSONArray deleteJsonArray = new JSONArray();

                            // The body repeats guid and the current contact fields from
                            // profileData, so the same update endpoint gets the same shape of
                            // record that the basic-info edit sends.
                            deleteJson.put("guid", profileData.getString("guid"));
                            deleteJson.put("email", profileData.getString("email"));
                            deleteJson.put("telefono", profileData.getString("telefono"));
                            deleteJson.put("direccion", profileData.getString("direccion"));

                            deleteJsonArray.put(temp);

                            deleteJson.put("PersonasAdicionales", deleteJsonArray);

                            Log.d("JSONDebugging", deleteJson.toString());

                            saveProfileChange(deleteJson, "Persona eliminada satisfactoriamente!");

                        } catch (Exception ex) {
                            // Catches Exception, not only JSONException, so a null profileData
                            // also ends up in this message.
                            UiHelper.showMessage(activity, "Error Eliminando Persona Adicional: " + ex.getMessage());
                        }
                    }
                });

                builder.setNegativeButton("Cancelar", null);

                builder.show();
            }
        });

    }

    /**
     * Order matters: labels first, then the list, and only then is the progress bar swapped for
     * the content. If PersonasAdicionales is missing, the exception skips that swap and the
     * spinner stays visible. fillProfileFields reports its own errors and does not stop this
     * method.
     */
    private void showProfile(JSONObject jsonObject){
        try {
            Log.d("MostrarDatosCliente", jsonObject.toString());

            fillProfileFields(jsonObject);

            JSONArray jsonArray = jsonObject.getJSONArray("PersonasAdicionales");
            showAdditionalPersonas(jsonArray);

            findViewById(R.id.progressBarPerfil).setVisibility(View.GONE);
            findViewById(R.id.linearLayoutDeScrollView).setVisibility(View.VISIBLE);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a modal progress dialog and POSTs the body to the update endpoint. On success it shows
     * the given message and reloads the profile. Every branch, including the JSONException and
     * Volley error paths, cancels the progress dialog first.
     */
    private void saveProfileChange(JSONObject jsonObject, final String message){
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.show();

        RequestQueue requestQueue = AppState.requestQueue(activity);

        String url = String.format("%s/ActualizarCliente", serviceUrl);
        JsonObjectRequest volleyRequest = new JsonObjectRequest(JsonObjectRequest.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Success means the "exception" field reads "null". A JSON null also passes,
                    // because org.json's getString turns JSONObject.NULL into the text "null". If
                    // the key is missing, getString throws and the JSONException branch runs.
                    if ("null".equals(response.getString("exception"))) {
                        progressDialog.cancel();
                        UiHelper.showMessage(activity, message);
                        refreshProfile();
                    }
                    else {
                        progressDialog.cancel();
                        UiHelper.showMessage(activity, "Error Servidor: " + response.getString("exception"));
                    }
                } catch (JSONException e) {
                    progressDialog.cancel();
                    UiHelper.showMessage(activity, "Error JSONException: " + e.getMessage());
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.cancel();
                UiHelper.showMessage(activity, "Error onErrorResponse: "+error.getMessage());
            }
        });

        requestQueue.add(volleyRequest);
    }

    /**
     * Reads the credentials from private preferences and requests the profile. The callbacks run
     * later on the main thread, and they update profileData and the views.
     */
    private void loadProfile(){
        SharedPreferences preferences = this.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        String username = preferences.getString(usernameKey, "");
        String password = preferences.getString(passwordKey, "");

        RequestQueue requestQueue = AppState.requestQueue(this);

        // Uri.encode escapes each value for the query. For example, username "a b" is sent as
        // "a%20b", so spaces or an & cannot split the parameters.
        String url = String.format("%s/GetPerfilCliente?username=%s&password=%s", serviceUrl, Uri.encode(username), Uri.encode(password));

        // With a null body and no method argument, Volley's JsonObjectRequest sends a GET.
        JsonObjectRequest volleyRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject dataObject) {
                Log.d("GetDatosCliente", dataObject.toString());

                try {
                    if ( "null".equals(dataObject.getString("exception")) ) {
                        Log.d("GetDatosCliente", "is null");
                        // responseObject arrives as a string holding JSON, so it is parsed a
                        // second time into the profile object.
                        JSONObject jsonObject = new JSONObject( dataObject.getString("responseObject") );

                        // Assigned before showProfile so any dialog opened after the redraw sees
                        // the new data.
                        profileData = jsonObject;

                        showProfile(jsonObject);
                    }
                    else{
                        Log.d("GetDatosCliente", "is not null");
                        // On a server error only the spinner is hidden. The content layout keeps
                        // whatever state it had before.
                        findViewById(R.id.progressBarPerfil).setVisibility(View.GONE);
                        UiHelper.showMessage(activity, "Error Servidor: " + dataObject.getString("exception"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    UiHelper.showMessage(activity, "JSONException: " + e.getMessage());
                }
            }
        },
        new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network or HTTP failure also hides the spinner, so the screen does not
                    // stay in a loading state.
                    findViewById(R.id.progressBarPerfil).setVisibility(View.GONE);
                    UiHelper.showMessage(activity, "VolleyError: " + error.getMessage());
                }
        });

        requestQueue.add(volleyRequest);
    }

    /**
     * Copies four profile fields into their labels. The first missing key throws, leaving the
     * remaining labels unchanged, and shows the error.
     */
    private void fillProfileFields(JSONObject jsonObject){
        try {
            ((TextView) activity.findViewById(R.id.lblNombreCliente)).setText(jsonObject.getString("nombreCompleto"));
            ((TextView) activity.findViewById(R.id.lblTextoCorreo)).setText(jsonObject.getString("email"));
            ((TextView) activity.findViewById(R.id.lblTextoTelefono)).setText(jsonObject.getString("telefono"));
            ((TextView) activity.findViewById(R.id.lblTextoDireccion)).setText(jsonObject.getString("direccion"));

        } catch (JSONException e) {
            UiHelper.showMessage(activity, "Error: " + e.getMessage());
        }
    }

    /**
     * Shows the spinner again without hiding the content. showProfile or the error paths hide it
     * once loadProfile's request ends.
     */
    private void refreshProfile(){
        findViewById(R.id.progressBarPerfil).setVisibility(View.VISIBLE);

        loadProfile();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item is added with no id, so only its own listener handles it. Returning true there
        // means it is consumed before onOptionsItemSelected would see it.
        MenuItem item = menu.add("Refresh");
        item.setIcon(R.drawable.navigation_refresh_alternate);
        // SHOW_AS_ACTION_ALWAYS keeps the refresh icon in the action bar instead of the overflow
        // menu.
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                refreshProfile();
                return true;
            }
        });

        return true;
    }

    /**
     * Metodo que se llama cuando clickean el boton de Volver en la Action Bar
     * */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean requestHandled;

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // NavUtils opens the parent activity declared for this activity and finishes this
                // one, instead of just going back in the stack.
                NavUtils.navigateUpFromSameTask(this);
                requestHandled = true;
                break;

            default:
                // Other items fall through to the default Activity handling, and its result is
                // returned unchanged.
                requestHandled = super.onOptionsItemSelected(item);
        }

        return requestHandled;
    }

    /**
     * Opens a dialog for a new additional person. On Aceptar, it sends the name and ID number as a
     * one-element list together with the profile's guid and contact fields.
     */
    public void btnAgregarPersonaAdicional_Click(View view){
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_agregar_persona_adicional, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);

        // CREAR DIALOGO
        builder.setView(layout).setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The DialogInterface passed in is the shown AlertDialog. Casting it to
                        // Dialog lets findViewById reach the fields of the inflated layout.
                        Dialog d = (Dialog) dialog;
                        EditText nombrePersonaAdicional = (EditText) d.findViewById(R.id.txtNombrePersonaAdicional);
                        EditText cedulaPersonaAdicional = (EditText) d.findViewById(R.id.txtCedulaPersonaAdicional);

                        JSONObject jsonObjectToSend = new JSONObject();
                        JSONObject personaObject = new JSONObject();
                        JSONArray jsonArrayPersonas = new JSONArray();

                        try {
                            jsonObjectToSend.put("guid", profileData.getString("guid"));
                            jsonObjectToSend.put("email", profileData.getString("email"));
                            jsonObjectToSend.put("telefono", profileData.getString("telefono"));
                            jsonObjectToSend.put("direccion", profileData.getString("direccion"));

                            // A new person is sent with id 0 and an empty accion, unlike the
                            // flagged entry a removal sends.
                            personaObject.put("id", 0);
                            personaObject.put("nombreCompleto", nombrePersonaAdicional.getText().toString());
                            personaObject.put("cedula", cedulaPersonaAdicional.getText().toString());
                            personaObject.put("accion", "");

                            jsonArrayPersonas.put(personaObject);

                            jsonObjectToSend.put("PersonasAdicionales", jsonArrayPersonas);

                            Log.d("JSONDebugging", jsonObjectToSend.toString());

                            saveProfileChange(jsonObjectToSend, "Persona agregada satisfactoriamente!");
                        }
                        catch (JSONException ex){
                            UiHelper.showMessage(activity, "Error Agregando Persona Adicional: " + ex.getMessage());
                        }

                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Nothing to do
                    }
                });

        // Cancelar has an empty listener; AlertDialog closes the dialog on any button by itself.
        AlertDialog addPersonaDialog = builder.create();

        addPersonaDialog.show();


    }

    /**
     * Opens the basic-info editor filled with the current profile values. On Aceptar, it sends
     * guid plus the edited email, phone and address through updateProfile.
     */
    public void btnEditarInfoBasica_Click(View view){
        // Obtener instancia del layout
        LayoutInflater inflater = this.activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.actualizar_perfil_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);

        // CREAR DIALOGO
        builder.setView(layout).setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Dialog d = (Dialog) dialog;
                EditText txtTelefono = (EditText) d.findViewById(R.id.txtTelefonoActualizarPerfil);
                EditText txtDireccion = (EditText) d.findViewById(R.id.txtDireccionActualizarPerfil);
                EditText txtCorreo = (EditText) d.findViewById(R.id.txtEmailActualizarPerfil);

                JSONObject jsonObject = new JSONObject();

                try {
                    // guid always comes from profileData. The other three fields come from the
                    // dialog, so clearing a field sends an empty string.
                    jsonObject.put("guid", profileData.getString("guid") );
                    jsonObject.put("email", txtCorreo.getText().toString());
                    jsonObject.put("telefono", txtTelefono.getText().toString());
                    jsonObject.put("direccion", txtDireccion.getText().toString());

                    Log.d("JSONDebugging", jsonObject.toString());

                    // This body has no PersonasAdicionales key, unlike the bodies built for adding
                    // or removing a person.
                    updateProfile(jsonObject);
                }
                catch (JSONException ex){
                    UiHelper.showMessage(activity, "Error Actualizando: " + ex.getMessage());
                }
            }
        })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Nothing to do
                    }
                });

        // The fields are filled before show(), using the inflated layout directly. If a key is
        // missing, the later fields stay blank and the dialog still opens.
        try {
            // Rellenar los campos del Layout reusado
            EditText txtTelefono = (EditText) layout.findViewById(R.id.txtTelefonoActualizarPerfil);
            txtTelefono.setText(profileData.getString("telefono"));

            EditText txtDireccion = (EditText) layout.findViewById(R.id.txtDireccionActualizarPerfil);
            txtDireccion.setText(profileData.getString("direccion"));

            EditText txtCorreo = (EditText) layout.findViewById(R.id.txtEmailActualizarPerfil);
            txtCorreo.setText( profileData.getString("email") );
        }catch(JSONException e){
            e.printStackTrace();
        }


        AlertDialog dialog = builder.create();

        dialog.show();

    }

    /**
     * Follows the same request and progress-dialog flow as saveProfileChange, with a fixed success
     * message. On success it also refreshes the screen from the server.
     */
    private void updateProfile(JSONObject jsonObject){
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.show();

        RequestQueue requestQueue = AppState.requestQueue(activity);

        String url = String.format("%s/ActualizarCliente", serviceUrl);
        JsonObjectRequest volleyRequest = new JsonObjectRequest(JsonObjectRequest.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Same success test as in saveProfileChange: the "exception" field must read
                    // "null".
                    if ("null".equals(response.getString("exception"))) {
                        progressDialog.cancel();
                        UiHelper.showMessage(activity, "Su perfil ha sido actualizado!");
                        refreshProfile();
                    }
                    else {
                        progressDialog.cancel();
                        UiHelper.showMessage(activity, "Error Servidor: " + response.getString("exception"));
                    }
                } catch (JSONException e) {
                    progressDialog.cancel();
                    UiHelper.showMessage(activity, "Error JSONException: " + e.getMessage());
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.cancel();
                UiHelper.showMessage(activity, "Error onErrorResponse: "+error.getMessage());
            }
        });

        requestQueue.add(volleyRequest);
    }

    /**
     * setContentView must come before anything that looks up views. activity is assigned before
     * loadProfile so that its callbacks, which arrive later, have a Context to show messages with.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        setupActionBar();

        this.activity = this;

        loadProfile();
    }

}
