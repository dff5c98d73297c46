/*
 * Builds the settings screen from the preferences_translogic resource and attaches behavior to its
 * entries by key. onCreate must add that resource before the setup methods run, because each of
 * them looks its entry up with findPreference. Choices are written straight to the preferences
 * file named by prefsName: the notifications flag, and a cleared auto-login flag on logout. The
 * payment entry is removed unless a setting enables it.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import app.helpers.UiHelper;
import em.translogic.Login;
import em.translogic.ProfileActivity;
import em.translogic.R;

public class SettingsFragment extends PreferenceFragment {
    final String prefsName = "TranslogicPreferences";
    final String autoLoginKey = "AutoLoginSharedPreference";
    final String pushNotifsKey = "PushNotifs";

    /**
     * Sets the checkbox from the stored flag, which defaults to true when absent. The click
     * listener runs after the checkbox has toggled, so isChecked returns the new state, and that
     * state is committed synchronously under pushNotifsKey.
     */
    public void setupNotificationsPref() {
        final Preference notificationsPref = findPreference("NotificationsCheckBox");
        SharedPreferences sp = getActivity().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Boolean pushNotifs = sp.getBoolean(pushNotifsKey, true);
        ((CheckBoxPreference)notificationsPref).setChecked(pushNotifs);

        notificationsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SharedPreferences sp = getActivity().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();

                if (((CheckBoxPreference)notificationsPref).isChecked()) {
                    editor.putBoolean(pushNotifsKey, true);
                } else {
                    editor.putBoolean(pushNotifsKey, false);
                }

                editor.commit();
                return true;
            }
        });
    }

    /**
     * Writes false to the auto-login flag and commits it before opening Login, so the flag is
     * already stored when that screen starts; the screen showing these settings is not finished.
     */
    public void setupLogout() {
        final Preference logoutPreference = findPreference("logout");
        logoutPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SharedPreferences sp = getActivity().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean(autoLoginKey, false);
                editor.commit();
                Intent loginActivity = new Intent(getActivity(), Login.class);
                startActivity(loginActivity);
                return true;
            }
        });
    }

    public void setupProfile() {
        Preference profilePreference =  findPreference("perfil");
        profilePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                startActivity(intent);
                return true;
            }
        });
    }

    public void setupPayments() {
        // "true".equals also handles a missing setting, so anything other than the exact text
        // "true" removes the pagar entry from the root screen.
        if (!"true".equals(UiHelper.loadSetting(getActivity(), getString(R.string.tag_pagos_habilitados)))) {
            getPreferenceScreen().removePreference(findPreference("pagar"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_translogic);
        setupLogout();
        setupNotificationsPref();
        setupProfile();
        setupPayments();
    }

}
