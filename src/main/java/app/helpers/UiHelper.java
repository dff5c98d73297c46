/*
 * Static helpers shared by activities: focus an EditText on touch, show a one-button dialog, start
 * activities with or without extras, and save or load string settings in the preferences file
 * named by the shared_preferences_tag string.
 */
package app.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import em.translogic.R;

public class UiHelper {
    public static void makeFocusableOnTouch (Activity a, int elementId) {
        EditText et = (EditText) a.findViewById(elementId);
        et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the touch go on to normal handling, so the field can take
                // focus on that same tap.
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            }
        });
    }

    public static void showMessage(Activity a, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(a);
        builder.setMessage(message);
        // A null listener means OK just closes the dialog.
        builder.setPositiveButton("OK", null);
        builder.show();
    }

    public static void startActivityFor(Context c, Class<?> activity){
        Intent intent = new Intent(c, activity);
        c.startActivity(intent);
    }

    public static void startActivityWithExtras(Context c, Class<?> activity, Bundle extras){
        Intent intent = new Intent(c, activity);
        intent.putExtras(extras);
        c.startActivity(intent);
    }

    /**
     * commit writes at once and waits; the method returns true whatever commit reports.
     */
    public static boolean saveSetting(Activity a, String key, String value){
        SharedPreferences sP = a.getSharedPreferences(a.getString(R.string.shared_preferences_tag), Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sP.edit();
        e.putString(key, value);
        e.commit();

        return true;
    }

    public static String loadSetting(Activity a, String key){
        SharedPreferences sP = a.getSharedPreferences(a.getString(R.string.shared_preferences_tag), Context.MODE_PRIVATE);
        // A key that was never saved comes back as "", not null.
        return sP.getString(key, "");
    }
}
