/*
 * Holds one saved address as plain fields, read and written by JSON, Java serialisation and
 * Parcel. The Parcel constructor and writeToParcel handle the same twelve fields in the same
 * order. locationId is the only long among them; all the others are strings. CREATOR rebuilds an
 * AddressLog from a Parcel for Android.
 */
package com.briravan.foodcart.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A saved delivery address of the user. Only addresses whose locationId is the selected delivery
 * location are listed. Unknown JSON properties are ignored; it goes between screens as a Parcelable.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddressLog implements Serializable, Parcelable {

	/**
	 * Fixed so that Java-serialised copies stay readable while the fields change compatibly. A new
	 * value rejects copies written before it.
	 */
	private static final long serialVersionUID = -1484321062701003550L;
	/**
	 * Null until the server has stored the address and answered with its id.
	 */
	private String addressId;
	private String addressLine1;
	private String addressLine2;
	private String landmark;
	private String locality;
	private String city;
	private String state;
	private String country;
	private String zipcode;
	/**
	 * Id of the DeliveryLocation this address belongs to.
	 */
	private long locationId;
	/**
	 * Coordinates are kept as strings and are not parsed or checked here.
	 */
	private String latitude;
	private String longitude;

	public AddressLog() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	protected AddressLog(Parcel in) {
		// A Parcel stores no field names, so a reordered or skipped read shifts every later field.
		addressId = in.readString();
		addressLine1 = in.readString();
		addressLine2 = in.readString();
		landmark = in.readString();
		locality = in.readString();
		city = in.readString();
		state = in.readString();
		country = in.readString();
		zipcode = in.readString();
		// A long read between strings; it must stay at the same position as writeLong.
		locationId = in.readLong();
		latitude = in.readString();
		longitude = in.readString();
	}

	public String getAddressId() {
		return addressId;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public String getAddressLine1() {
		return addressLine1;
	}

	public void setAddressLine1(String addressLine1) {
		this.addressLine1 = addressLine1;
	}

	public String getAddressLine2() {
		return addressLine2;
	}

	public void setAddressLine2(String addressLine2) {
		this.addressLine2 = addressLine2;
	}

	public String getLandmark() {
		return landmark;
	}

	public void setLandmark(String landmark) {
		this.landmark = landmark;
	}

	public String getLocality() {
		return locality;
	}

	public void setLocality(String locality) {
		this.locality = locality;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public long getLocationId() {
		return locationId;
	}

	public void setLocationId(long locationId) {
		this.locationId = locationId;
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

	@Override
	public int describeContents() {
		// No file descriptors are written, so there are no special contents to report.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Null strings survive the round trip, because writeString and readString keep null.
		dest.writeString(addressId);
		dest.writeString(addressLine1);
		dest.writeString(addressLine2);
		dest.writeString(landmark);
		dest.writeString(locality);
		dest.writeString(city);
		dest.writeString(state);
		dest.writeString(country);
		dest.writeString(zipcode);
		// Must stay writeLong to match readLong. Writing an int here would misalign the latitude
		// and longitude reads.
		dest.writeLong(locationId);
		dest.writeString(latitude);
		dest.writeString(longitude);
	}

	/**
	 * Android finds this field by name to unparcel the class. newArray lets typed arrays be
	 * rebuilt.
	 */
	public static final Creator<AddressLog> CREATOR = new Creator<AddressLog>() {
		@Override
		public AddressLog createFromParcel(Parcel in) {
			return new AddressLog(in);
		}

		@Override
		public AddressLog[] newArray(int size) {
			return new AddressLog[size];
		}
	};
}
