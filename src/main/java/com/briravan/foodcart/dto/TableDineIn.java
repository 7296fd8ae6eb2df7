/*
 * Describes a dine-in table with its name, assigned steward, and availability and enabled flags,
 * and passes it between Android components through a Parcel. writeToParcel writes tableId,
 * tableName and stewardId, and the Parcel constructor reads them back in that order. The two
 * boolean flags are not carried, so a table rebuilt from a parcel has both set to false.
 */
package com.briravan.foodcart.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class TableDineIn implements Serializable, Parcelable {

    private static final long serialVersionUID = 1L;
    
    private String tableId;
    private String tableName;
    private String stewardId;
    private boolean tableAvailable;
	private boolean tableEnabled;
    
    /**
     * Leaves all three strings null and both flags false until the setters run.
     */
    public TableDineIn() {
    }
	
    public String getTableId() {
		return tableId;
	}
	public void setTableId(String tableId) {
		this.tableId = tableId;
	}
	public boolean isTableAvailable() {
		return tableAvailable;
	}
    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setTableAvailable(boolean tableAvailable) {
		this.tableAvailable = tableAvailable;
	}

	public String getStewardId() {
		return stewardId;
	}

	public void setStewardId(String stewardId) {
		this.stewardId = stewardId;
	}

	public boolean isTableEnabled() {
		return tableEnabled;
	}

	public void setTableEnabled(boolean tableEnabled) {
		this.tableEnabled = tableEnabled;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(tableId);
		parcel.writeString(tableName);
		parcel.writeString(stewardId);
	}
	
	/**
	 * Reads the three strings in the order writeToParcel writes them; reordering one side without
	 * the other swaps the values.
	 */
	public TableDineIn(Parcel in) {		
		tableId = in.readString();
		tableName = in.readString();
		stewardId = in.readString();
	}
	
	/**
	 * Android looks up this static field by name to rebuild tables from a parcel and to allocate
	 * arrays of them.
	 */
	public static final Parcelable.Creator<TableDineIn> CREATOR = new Parcelable.Creator<TableDineIn>() {
		public TableDineIn createFromParcel(Parcel in) {
			return new TableDineIn(in);
		}

		public TableDineIn[] newArray(int size) {
			return new TableDineIn[size];
		}

	};
}
