/*
 * Moves the signed-in account between JSON, Java serialization and Android parcels. Jackson fills
 * it through the setters and skips unknown properties, while writeToParcel and the Parcel
 * constructor copy the same ten fields in one fixed order, so a User can be put in an Intent or
 * Bundle and read back whole. CREATOR is the entry Android calls to rebuild it.
 */
package com.briravan.foodcart.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The logged-in (or guest) account; its role (a UserRoles name) decides the first screen.
 * Unknown JSON properties are ignored; it goes between screens as a Parcelable.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User implements Serializable, Parcelable {

	private static final long serialVersionUID = -7599701803658429924L;
	private String userAccountId;
	private String userRole;
	private String mobileNo;
	private String countryCode;
	private String emailId;
	private String fullName;
	private String fireBaseInstanceId;
	/**
	 * Only set when the user picks a password; the server sends none back.
	 */
	private String password;
	private boolean guest;
	private UserProfile userprofile;

	public User() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	protected User(Parcel in) {
		userAccountId = in.readString();
		userRole = in.readString();
		mobileNo = in.readString();
		countryCode = in.readString();
		emailId = in.readString();
		fullName = in.readString();
		fireBaseInstanceId = in.readString();
		password = in.readString();
		// Parcel has no boolean call here, so guest travels as one byte, 1 for true and 0 for
		// false; any non-zero byte reads back as true.
		guest = in.readByte() != 0;
		// UserProfile is not Parcelable, so writeValue stored it by Java serialization, which its
		// Serializable interface allows; readValue needs User's class loader to find the app
		// class, and a null profile comes back as null.
		userprofile = (UserProfile) in.readValue(User.class.getClassLoader());
	}

	public String getUserAccountId() {
		return userAccountId;
	}

	public void setUserAccountId(String userAccountId) {
		this.userAccountId = userAccountId;
	}

	public String getUserRole() {
		return userRole;
	}

	public void setUserRole(String userRole) {
		this.userRole = userRole;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getEmailId() {
		return emailId;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getFireBaseInstanceId() {
		return fireBaseInstanceId;
	}

	public void setFireBaseInstanceId(String fireBaseInstanceId) {
		this.fireBaseInstanceId = fireBaseInstanceId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isGuest() {
		return guest;
	}

	public void setGuest(boolean guest) {
		this.guest = guest;
	}

	public UserProfile getUserprofile() {
		return userprofile;
	}

	public void setUserprofile(UserProfile userprofile) {
		this.userprofile = userprofile;
	}

	@Override
	public int describeContents() {
		// 0 because nothing written to the parcel is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userAccountId);
		dest.writeString(userRole);
		dest.writeString(mobileNo);
		dest.writeString(countryCode);
		dest.writeString(emailId);
		dest.writeString(fullName);
		dest.writeString(fireBaseInstanceId);
		dest.writeString(password);
		dest.writeByte((byte) (guest ? 1 : 0));
		dest.writeValue(userprofile);
	}

	public static final Creator<User> CREATOR = new Creator<User>() {
		@Override
		public User createFromParcel(Parcel in) {
			return new User(in);
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};
}
