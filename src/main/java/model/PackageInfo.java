/*
 * Package record for Gson: each field binds to the JSON key in its @SerializedName, and @Expose
 * keeps it under expose-only Gson.
 */
package model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PackageInfo {
	@SerializedName("DescripcionMercancia")
	@Expose public String description;
	
	@SerializedName("TrackingSuplidor")
	@Expose public String supplierTracking;
	
	@SerializedName("Tracking")
	@Expose public String tracking;
}
