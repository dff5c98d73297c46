package com.google.firebase.a;

import android.content.Context;

import com.google.android.gms.c.at;

public final class a_2 {

    private final at a;

    public static class c_2 {
    }

    public static class b_2 {
    }

    public static class a_3 {
    }

    public static a_2 a(Context context) {
        return at.a(context).n();
    }

    public a_2(at delegate) {
        com.google.android.gms.common.internal.c_2.a(delegate);
        this.a = delegate;
    }
}
