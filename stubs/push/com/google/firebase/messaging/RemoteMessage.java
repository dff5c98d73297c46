// Stand-in for the push service's message (Firebase Cloud Messaging): the sender and the data
// pairs that a caller builds it with.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
	private final String from;
	private final Map<String, String> data;

	/**
	 * This constructor is not in the real RemoteMessage, which has RemoteMessage.Builder.
	 */
	public RemoteMessage(String from, Map<String, String> data) {
		this.from = from;
		this.data = new HashMap<String, String>(data);
	}

	public String getFrom() {
		return from;
	}

	public Map<String, String> getData() {
		return data;
	}
}
