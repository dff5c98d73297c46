// Stand-in for a Google Play services internal that hands out Firebase's analytics component
// (com.google.firebase.analytics.FirebaseAnalytics), one per application context.
package com.google.android.gms.measurement.internal;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Measurement {
	private static Measurement instance;
	private final FirebaseAnalytics firebaseAnalytics = new FirebaseAnalytics(this);

	public static synchronized Measurement getInstance(Context context) {
		if (instance == null) {
			instance = new Measurement();
		}
		return instance;
	}

	public FirebaseAnalytics getFirebaseAnalytics() {
		return firebaseAnalytics;
	}
}
