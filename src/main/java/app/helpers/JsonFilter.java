/*
 * Builds new arrays from a source array by comparing one key's string value with a given value,
 * and never changes the source. Both methods walk every index once, and optJSONObject gives null
 * for elements that are not objects.
 */
package app.helpers;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Picks elements of a JSON array of objects by the text of one of their keys. Elements that are
 * not objects, or lack the key, never match.
 */
public class JsonFilter {

	/** The elements whose key equals value, ignoring case. */
	public static JSONArray filter(JSONArray source, String key, String value) {
		JSONArray result = new JSONArray();
		for (int i = 0; i < source.length(); i++) {
			JSONObject item = source.optJSONObject(i);
			// A missing key makes optString return null, and equalsIgnoreCase(null) is false, so
			// such objects are left out.
			if (item != null && value.equalsIgnoreCase(item.optString(key, null))) {
				result.put(item);
			}
		}
		return result;
	}

	/** The array without the elements whose key equals value. */
	public static JSONArray removeMatching(JSONArray source, String key, String value) {
		JSONArray result = new JSONArray();
		for (int i = 0; i < source.length(); i++) {
			JSONObject item = source.optJSONObject(i);
			// Non-objects and objects without the key are kept, put back unchanged through opt(i).
			if (item == null || !value.equals(item.optString(key, null))) {
				result.put(source.opt(i));
			}
		}
		return result;
	}
}
