// Stand-in for the push service's instance id (Firebase Instance ID), which needs Google's
// servers: the token is a random id, generated once for this install of the app.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
	private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
	private final String token = UUID.randomUUID().toString();

	public static FirebaseInstanceId getInstance() {
		return INSTANCE;
	}

	/**
	 * Never null here, unlike Firebase before registration finishes.
	 */
	public String getToken() {
		return token;
	}
}
