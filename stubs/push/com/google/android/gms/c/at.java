// Stand-in for a Google Play services internal that hands out Firebase's analytics component
// (com.google.firebase.a.a_2), one per application context.
package com.google.android.gms.c;

import android.content.Context;

import com.google.firebase.a.a_2;

public class at {
	private static at instance;
	private final a_2 component = new a_2(this);

	public static synchronized at a(Context context) {
		if (instance == null) {
			instance = new at();
		}
		return instance;
	}

	public a_2 n() {
		return component;
	}
}
