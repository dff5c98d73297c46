// Stand-in for a Google Play services internal precondition: the object must not be null.
package com.google.android.gms.common.internal;

public class Preconditions {

	public static <T> T checkNotNull(T reference) {
		if (reference == null) {
			throw new NullPointerException();
		}
		return reference;
	}
}
