/*
 * Holds three coordinate strings and passes them between components as a Parcelable. Unlike the
 * other holders shown, it is not Serializable, so it cannot travel through Java serialisation or
 * Parcel.writeValue's Serializable path.
 */
package com.briravan.foodcart.dto;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A position kept as strings, as the stores send their coordinates.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Location implements Parcelable {

	/**
	 * Strings are kept as given; no numeric parsing or range check happens here.
	 */
	private String latitude;
	private String longitude;
	private String altitude;

	public Location() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	protected Location(Parcel in) {
		// Reads must follow the write order latitude, longitude, altitude, since a Parcel keeps no
		// names.
		latitude = in.readString();
		longitude = in.readString();
		altitude = in.readString();
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getAltitude() {
		return altitude;
	}

	public void setAltitude(String altitude) {
		this.altitude = altitude;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(latitude);
		dest.writeString(longitude);
		dest.writeString(altitude);
	}

	/**
	 * Android finds this field by name to rebuild a Location from a Parcel.
	 */
	public static final Creator<Location> CREATOR = new Creator<Location>() {
		@Override
		public Location createFromParcel(Parcel in) {
			return new Location(in);
		}

		@Override
		public Location[] newArray(int size) {
			return new Location[size];
		}
	};
}
