/*
 * Turns a JSONArray of package objects into list rows. getView inflates a new row for each
 * position, createPackageView takes the object at that index, and bindPackageView copies its
 * fields into the row's labels, shortening long text. getStatusIcon and getStatusColor pick the
 * icon and colour from the same status and service text, so the two always agree. Tapping a row
 * starts PaqueteDetail with that object's JSON text. A JSON error is logged, and the row is still
 * returned, filled only up to the field that failed.
 */
package app.helpers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import em.translogic.PaqueteDetail;
import em.translogic.R;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Activity activity;

    final String prefsName = "TranslogicPreferences";
    final String receptionsKey = "DemoAppRecepcionesJson";
    final String positionKey = "DemoAppPaqueteJsonPosition";
    /**
     * Extra name under which a tapped row's package JSON is sent to PaqueteDetail.
     */
    final String detailKey = "DemoAppPaqueteJsonForDetail";
    final String selectedDetailsKey = "DetailsFromSelectedPackage";

    private Integer[] colors = {Color.parseColor("#1f669e"), Color.parseColor("#1f669e"), Color.RED, Color.parseColor("#1fbe00"), Color.parseColor("#1f669e")};
    private String[] descriptions = {"Televisor 55 Pulgadas", "iPhone 5s", "C\ufffdmara de Video", "2 Jeans y 1 Camisa"};
    private String[] weights = {"52.9", "1.2", "4.7", "3.4", "0.7"};
    private String[] statuses = {"Embarcado", "Retenido", "Disponible para Retirar", "En Camino para Entrega"};
    private String[] dates = {"10.12.2013", "10.17.2013", "9.30.2013", "12.5.2013", "7.9.2013"};
    private String[] suppliers = {"Amazon", "Apple", "Best Buy", "eBay", "Total Watch Repair"};
    private String[] totals = {"$7,242.06", "$3,168.00", "$1,125.17", "$782.30", "$80.21"};
    private Integer[] statusIcons = {R.drawable.avion, R.drawable.warning, R.drawable.checkmark, R.drawable.camion, R.drawable.camion};

    JSONArray packages;

    /**
     * Keeps a reference to the array it is given; getCount and createPackageView read it on every
     * call.
     */
    public PackageAdapter(Activity a, JSONArray packs){
        activity = a;
        inflater = LayoutInflater.from(a.getBaseContext());
        packages = packs;
    }

    /**
     * Any missing key makes getString throw; labels set before that key keep their values and the
     * rest stay as inflated. Each label is looked up again by id in the same row view.
     */
    private void bindPackageView(final JSONObject p, View target, int index) throws JSONException {
        TextView v = (TextView) target.findViewById(R.id.lblNombrePaquete);
        String name = p.getString("DescripcionMercancia");

        // Text longer than 25 characters becomes its first 22 plus "...", so the label shows at
        // most 25; a 30-character name shows 22 + 3 = 25.
        if (name.length() > 25)
            v.setText(name.substring(0, 22) + "...");
        else
            v.setText(name);

        // Uses the same colour as the price label, so the name and price match the status icon.
        v.setTextColor(getStatusColor(p.getString("Estatus"), p.getString("Servicio")));

        v = (TextView) target.findViewById(R.id.lblEstadoPaquete);
        if (p.getString("Estatus").length() > 25)
            v.setText(p.getString("Estatus").substring(0, 22) + "...");
        else
            v.setText(p.getString("Estatus"));

        v = (TextView) target.findViewById(R.id.lblFecha);
        String action_date = p.getString("Fecha");
        // Slashes become dots, so "a/b/c" shows as "a.b.c"; the text is not otherwise parsed.
        action_date = action_date.replace("/", ".");
        v.setText(action_date);

        v = (TextView) target.findViewById(R.id.lblWarehouse);
        v.setText(p.getString("Tracking"));

        v = (TextView) target.findViewById(R.id.lblTrackingSuplidor);
        String supplierTracking = p.getString("TrackingSuplidor");

        // Unlike the name, this keeps 20 characters before "...", so a long value shows 23
        // characters.
        if (supplierTracking.length() > 20)
            v.setText(supplierTracking.substring(0, 20) + "...");
        else
            v.setText(p.getString("TrackingSuplidor"));

        v = (TextView) target.findViewById(R.id.lblServicio);
        // Upper-cased with the device locale before its length is checked, and cut the same way as
        // the supplier tracking.
        String servicio = p.getString("Servicio").toUpperCase(Locale.getDefault());

        if (servicio.length() > 20)
            v.setText(servicio.substring(0, 20) + "...");
        else
            v.setText(servicio);

        v = (TextView) target.findViewById(R.id.lblSuplidor);
        String supplier = p.getString("Suplidor").toUpperCase(Locale.getDefault());

        // Over 16 characters keeps 13 plus "...", exactly 16; a 20-character supplier shows 13 +
        // 3.
        if (supplier.length() > 16)
            v.setText(supplier.substring(0, 13) + "...");
        else
            v.setText(supplier);

        v = (TextView) target.findViewById(R.id.lblPrecioRetirar);
        // Total is shown as stored, with "$" prefixed and no number formatting; the weight below
        // gets " lbs" appended the same way.
        v.setText("$" + p.getString("Total"));
        v.setTextColor(getStatusColor(p.getString("Estatus"), p.getString("Servicio")));

        v = (TextView) target.findViewById(R.id.lblLibras);
        v.setText(p.getString("Libras") + " lbs");

        ImageView i = (ImageView) target.findViewById(R.id.imageViewEstado);
        // The Integer from getStatusIcon is unboxed to a drawable resource id.
        i.setImageDrawable(target.getResources().getDrawable(getStatusIcon(p.getString("Estatus"), p.getString("Servicio"))));
    }

    /**
     * The listener is attached only after binding succeeds, so a row whose JSON fails to bind
     * can't be tapped. The final p is captured, so each row sends its own object whatever the
     * index later holds.
     */
    public View createPackageView(View target, int index){
        try{
            final JSONObject p = packages.getJSONObject(index);
            bindPackageView(p, target, index);
            target.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, PaqueteDetail.class);

                    // The object is sent as text; the receiving screen must parse it back.
                    intent.putExtra(detailKey, p.toString());
                    activity.startActivity(intent);
                }
            });
        }
        catch (JSONException je){
            je.printStackTrace();
            Log.i("AdapterForPaquetes", "Error: " + je.getMessage());
        }

        return target;
    }

    /**
     * Checks run in order and the first match wins. "aeropuerto" contains "puerto", so the airport
     * test has to come before the port test, or airport statuses would get the port icon. Both
     * inputs are lower-cased, so matching ignores case. Example: status "Embarcado" with service
     * "Maritimo" hits the first branch; "Embarcado" with any other service matches none of the
     * status tests and falls to the service check, giving avion.
     */
    public Integer getStatusIcon(String estatus, String servicio){
        Integer result;

        String status = estatus.toLowerCase();
        String service = servicio.toLowerCase();

        if (status.contains("embarcado") && service.contains("maritimo")) { //EMBARCADO MARITIMO
            result = R.drawable.estatus_embarcado_maritimo;
        }
        else {
            if (status.contains("aeropuerto")) { //EN EL AEROPUERTO
                result = R.drawable.avion;
            } else {
                if (status.contains("puerto")) { //EN EL PUERTO
                    result = R.drawable.estatus_embarcado_maritimo;
                } else {
                    if (status.contains("miami")) { //EN MIAMI
                        result = R.drawable.mailbox_yellow;
                    } else {
                        if (status.contains("retenido") || status.contains("aduanas")) { //EN ADUANAS
                            result = R.drawable.warning;
                        } else {
                            if (status.contains("disponible")) {
                                result = R.drawable.checkmark_green;
                            } else {
                                if (status.contains("despacho autorizado")) {
                                    result = R.drawable.checkmark_green;
                                } else {
                                    if (status.contains("almacen")) {
                                        result = R.drawable.estatus_almacen;
                                    } else {
                                        // Fallback: when the status matches none of the tests
                                        // above, only the service decides.
                                        if (service.contains("maritimo"))
                                            result = R.drawable.estatus_embarcado_maritimo;
                                        else
                                            result = R.drawable.avion;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Same branch order and tests as getStatusIcon, each branch returning a parsed colour int, so
     * a row's icon and text colour come from the same case. The "aeropuerto"-before-"puerto" order
     * matters here too.
     */
    public Integer getStatusColor(String estatus, String servicio){
        Integer result;

        String status = estatus.toLowerCase();
        String service = servicio.toLowerCase();

        if (status.contains("embarcado") && service.contains("maritimo")) { //EMBARCADO MARITIMO
            result = Color.parseColor("#00a2e4");
        }
        else {
            if (status.contains("aeropuerto")) {
                result = Color.parseColor("#DD098B");
            } else {
                if (status.contains("puerto")) {
                    result = Color.parseColor("#00a2e4");
                } else {
                    if (status.contains("miami")) {
                        result = Color.parseColor("#ffd200");
                    } else {
                        if (status.contains("retenido") || status.contains("aduanas")) {
                            result = Color.parseColor("#A4479C");
                        } else {
                            if (status.contains("disponible")) {
                                result = Color.parseColor("#00d747");
                            } else {
                                if (status.contains("despacho autorizado")) {
                                    result = Color.parseColor("#00d747");
                                } else {
                                    if (status.contains("almacen")) {
                                        result = Color.parseColor("#dd098b");
                                    } else {
                                        if (service.contains("maritimo"))
                                            result = Color.parseColor("#00a2e4");
                                        else
                                            result = Color.parseColor("#DD098B");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    @Override
    public int getCount() {
        return packages.length();
    }

    @Override
    public Object getItem(int i) {
        // Returns the raw array element, or null when get throws, e.g. for an index past the end.
        Object result = null;

        try {
            result = packages.get(i);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids can't tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The recycled view is ignored and a new row is inflated each time, so no old listener or
        // text carries over between positions.
        view = inflater.inflate(R.layout.paquete_grid_amalia, null);

        return createPackageView(view, i);
    }
}
