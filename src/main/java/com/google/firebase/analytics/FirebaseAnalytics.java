/*
 * Wraps a Measurement: getInstance returns the FirebaseAnalytics that Measurement's context-bound
 * instance supplies, and the constructor only stores a non-null delegate.
 */
package com.google.firebase.analytics;

import android.content.Context;

import com.google.android.gms.measurement.internal.Measurement;

public final class FirebaseAnalytics {

    private final Measurement measurement;

    public static class c_2 {
    }

    public static class b_2 {
    }

    public static class a_3 {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return Measurement.getInstance(context).getFirebaseAnalytics();
    }

    public FirebaseAnalytics(Measurement delegate) {
        // A null delegate fails here at construction instead of on a later use.
        com.google.android.gms.common.internal.Preconditions.checkNotNull(delegate);
        this.measurement = delegate;
    }
}
