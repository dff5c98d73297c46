/*
 * Signs the user in against the service, remembers the credentials for automatic sign-in, then
 * fetches remote settings and decides whether the installed version may continue to Main. If the
 * saved auto-login flag is set, onCreate calls login with the stored username and password;
 * otherwise the login button does. login hides the inputs, shows the progress bar and sends the
 * encoded credentials. On success it saves the preferences and calls fetchConfig. fetchConfig
 * stores the payments flag and hands the version data to checkVersion, which either goes to Main
 * or shows an update prompt. Every failure path shows a dialog and brings back the inputs and the
 * button.
 */
package em.translogic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.helpers.AppState;
import app.helpers.UiHelper;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity {

    /**
     * Name of the private preferences file and its keys: login writes them after a successful
     * sign-in, and onCreate reads them back for automatic sign-in.
     */
    final String prefsName = "TranslogicPreferences";
    final String keyUsername = "TranslogicUsername";
    final String keyPassword = "TranslogicPassword";
    final String keyNombreCliente = "TranslogicNombreCliente";
    final String keyAutoLogin = "AutoLoginSharedPreference";
    /**
     * Assigned in onCreate; the response listeners use it to build dialogs and read resources.
     */
    Activity activity = null;

    /**
     * Read from resources in onCreate before any login call, because both login and fetchConfig
     * prefix every request URL with it.
     */
    private String serviceUrl;

    /**
     * Passing a null body makes Volley send this request as a GET. It runs only after a successful
     * sign-in, so its failure paths must restore the form that login hid.
     */
    private void fetchConfig() {
        try {
            RequestQueue queue = AppState.requestQueue(this);
            String url = serviceUrl + "/Config/GetParametrosConfigurables";

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // All three fields must be present in responseObject; if any is missing,
                        // getBoolean or getInt throws and the catch restores the form.
                        JSONObject configObject = response.getJSONObject("responseObject");

                        Boolean pagosHabilitados = configObject.getBoolean("PagosHabilitados");
                        Integer versionCode = configObject.getInt("versionCode");
                        Boolean forceUpdate = configObject.getBoolean("forceUpdate");

                        // Saved as the text "true" or "false" under the payments tag, for other
                        // screens to read.
                        if(pagosHabilitados) {
                            UiHelper.saveSetting(
                                    activity, activity.getResources().getString(R.string.tag_pagos_habilitados), "true");
                        } else {
                            UiHelper.saveSetting(
                                    activity, activity.getResources().getString(R.string.tag_pagos_habilitados), "false");
                        }

                        // The only way from a successful sign-in to Main runs through
                        // checkVersion.
                        checkVersion(versionCode, forceUpdate);

                    } catch (JSONException e) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage("Error de comunicación, favor verificar conectividad y volver a intentar");
                        builder.setPositiveButton("OK", null);
                        builder.show();

                        setViewVisibility(R.id.txtUsuario, View.VISIBLE);
                        setViewVisibility(R.id.txtContrasena, View.VISIBLE);
                        setViewVisibility(R.id.progressBarLogin, View.GONE);
                        setButtonText(R.id.btnLogin, "acceder");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError anError) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage("Error en nuestro sistema, favor intentar mas tarde. Error DPC1");
                    builder.setPositiveButton("OK", null);
                    builder.show();

                    setViewVisibility(R.id.txtUsuario, View.VISIBLE);
                    setViewVisibility(R.id.txtContrasena, View.VISIBLE);
                    setViewVisibility(R.id.progressBarLogin, View.GONE);
                    setButtonText(R.id.btnLogin, "acceder");
                }
            });

            queue.add(jsonObjectRequest);
        } catch (Exception e) {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("Error en nuestro sistema, favor intentar mas tarde. Error Config");
            builder.setPositiveButton("OK", null);
            builder.show();
        }
    }

    private void setViewVisibility(int viewId, int visibility) {
        findViewById(viewId).setVisibility(visibility);
    }

    /**
     * Compares the installed versionCode with the remote one. For example, with installed 5 and
     * remote 6 and forceUpdate false, it shows a toast and continues to Main. With forceUpdate
     * true, it shows a dialog that cannot be cancelled, and both of its buttons close this screen.
     * An installed version equal to or above the remote one goes straight to Main. If the package
     * lookup fails, the error is only printed and the screen stays as it is.
     */
    private void checkVersion(int versionCode, Boolean forceUpdate) {
        PackageInfo pinfo = null;
        try {
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            int appVersionCode =  pinfo.versionCode;

            if (appVersionCode < versionCode)  {

                if(!forceUpdate) {
                    Toast.makeText(activity, "Existe una actualización en Google Play para TPack", Toast.LENGTH_SHORT).show();
                    goToMain();
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setCancelable(false);
                    alert.setMessage("Debe descargar la última versión del app para continuar").setTitle("Actualización Disponible");

                    alert.setNegativeButton("Salir", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });

                    alert.setPositiveButton("Actualizar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final String appPackageName = getPackageName();
                            try {
                                // Tries the market: scheme first; if no activity can handle it,
                                // ActivityNotFoundException triggers the https store page instead.
                                // Either way, this screen then finishes.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));

                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                            finish();
                        }
                    });
                    alert.show();
                }
            }   else {
                goToMain();
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Also re-enables the button, undoing the disabling that login applies while a request is
     * pending.
     */
    private void setButtonText(int viewId, String text) {
        Button button = (Button) findViewById(viewId);
        button.setEnabled(true);
        button.setText(text);
    }

    /**
     * The activity parameter shadows the field and is what the dialogs use. URLEncoder.encode
     * declares a checked exception, which the outer catch handles along with any other failure
     * while the request is being set up.
     */
    private void login(final String username, final String password, final Activity activity) {
        try {
            findViewById(R.id.progressBarLogin).setVisibility(View.VISIBLE);
            findViewById(R.id.txtUsuario).setVisibility(View.INVISIBLE);
            findViewById(R.id.txtContrasena).setVisibility(View.INVISIBLE);

            final Button btnLogin = (Button) findViewById(R.id.btnLogin);
            btnLogin.setText("accediendo...");
            btnLogin.setEnabled(false);

            RequestQueue queue = AppState.requestQueue(this);
            // Username and password are URL-encoded as UTF-8 so that characters such as '&' or
            // spaces cannot break the query string.
            String url = serviceUrl +
                    String.format("/tpack/getdatoscliente?username=%s&password=%s",
                            URLEncoder.encode(username, "UTF-8"), URLEncoder.encode(password, "UTF-8"));

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try   {
                        // This is a substring test, so any loginResponse containing '1' counts as
                        // success, and it is checked before "7"; e.g. "17" takes this branch.
                        if (response.getString("loginResponse").contains("1")) {
                            SharedPreferences settings = getSharedPreferences(prefsName, MODE_PRIVATE);

                            SharedPreferences.Editor editor = settings.edit();
                            // The username is stored upper-cased and the password as typed.
                            // Setting the auto-login flag makes the next onCreate sign in again
                            // without input.
                            editor.putString(keyUsername, username.toUpperCase());
                            editor.putString(keyPassword, password);
                            editor.putBoolean(keyAutoLogin, true);
                            editor.putString(keyNombreCliente, response.getString("nombreCompleto").trim());
                            // commit writes synchronously, so the credentials are saved before the
                            // config request starts.
                            editor.commit();

                            fetchConfig();

                        } else if (response.getString("loginResponse").contains("7")) {
                            findViewById(R.id.progressBarLogin).setVisibility(View.GONE);

                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setMessage("Usted ha solicitado un cambio de contrase\u00f1a, debe entrar a la pagina web y completar el proceso");
                            builder.setPositiveButton("OK", null);
                            builder.show();

                            findViewById(R.id.txtUsuario).setVisibility(View.VISIBLE);
                            findViewById(R.id.txtContrasena).setVisibility(View.VISIBLE);

                            btnLogin.setText("acceder");
                            btnLogin.setEnabled(true);
                        } else   {
                            findViewById(R.id.progressBarLogin).setVisibility(View.GONE);

                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setMessage("Error en usuario y/o contrase\u00f1a");
                            builder.setPositiveButton("OK", null);
                            builder.show();

                            findViewById(R.id.txtUsuario).setVisibility(View.VISIBLE);
                            findViewById(R.id.txtContrasena).setVisibility(View.VISIBLE);

                            btnLogin.setText("acceder");
                            btnLogin.setEnabled(true);
                        }
                    } catch (JSONException err) {
                        findViewById(R.id.progressBarLogin).setVisibility(View.GONE);

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage("Error de comunicaci\u00f3n, favor verificar conectividad y volver a intentar");
                        builder.setPositiveButton("OK", null);
                        builder.show();

                        findViewById(R.id.txtUsuario).setVisibility(View.VISIBLE);
                        findViewById(R.id.txtContrasena).setVisibility(View.VISIBLE);

                        btnLogin.setText("acceder");
                        btnLogin.setEnabled(true);
                    }

                }
            }, new Response.ErrorListener() {
                // Network or HTTP failures end up here; the form is restored through the shared
                // helpers.
                @Override
                public void onErrorResponse(VolleyError anError) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage("Error en nuestro sistema, favor intentar mas tarde. Error E1");
                    builder.setPositiveButton("OK", null);
                    builder.show();

                    setViewVisibility(R.id.txtUsuario, View.VISIBLE);
                    setViewVisibility(R.id.txtContrasena, View.VISIBLE);
                    setViewVisibility(R.id.progressBarLogin, View.GONE);
                    setButtonText(R.id.btnLogin, "acceder");
                }
            });

            queue.add(jsonObjectRequest);
        } catch (Exception e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("Error en nuestro sistema, favor intentar mas tarde. Error E2");
            builder.setPositiveButton("OK", null);
            builder.show();
        }
    }

    /**
     * finish removes the login screen from the back stack, so pressing back from Main does not
     * return here.
     */
    private void goToMain()    {
        Intent intent = new Intent(activity, Main.class);
        startActivity(intent);
        findViewById(R.id.progressBarLogin).setVisibility(View.GONE);
        finish();
    }

    /**
     * Rejects any username containing '@' with a hint about the expected form; otherwise the raw
     * field text goes to login.
     */
    public void btnLogin_Click(View v) {
        Log.i("btnLogin_Click", "Estamos Aqui");

        EditText txtUsuario = (EditText) findViewById(R.id.txtUsuario);
        EditText txtContrasena = (EditText) findViewById(R.id.txtContrasena);

        if (txtUsuario.getText().toString().contains("@"))  {
            UiHelper.showMessage(this, "Debe introducir su usuario de la manera TL-000000");
        } else   {
            try {
                login(txtUsuario.getText().toString(), txtContrasena.getText().toString(), this);
            } catch (Exception e) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Error en la conexion con el servidor, favor reintentar. Si el problema persiste comunicarse con nosotros. Error E3");
                builder.setPositiveButton("OK", null);
                builder.show();
                findViewById(R.id.progressBarLogin).setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        getActionBar().hide();

        activity = this;

        SharedPreferences settings = getSharedPreferences(prefsName, MODE_PRIVATE);
        Boolean autoLogin = settings.getBoolean(keyAutoLogin, false);

        serviceUrl = activity.getResources().getString(R.string.service_url);

        try {
            // Auto-login runs with empty strings as defaults if a key is absent, which the server
            // answers like any other pair of credentials.
            if (autoLogin) {
                login(
                        settings.getString(keyUsername, ""),
                        settings.getString(keyPassword, ""),
                        this);
            }
        } catch (Exception e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Ha ocurrido un error, Favor volver a intentar. Error E4");
            builder.setPositiveButton("OK", null);
            builder.show();
            findViewById(R.id.progressBarLogin).setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so no menu items are shown.
        return true;
    }
}
