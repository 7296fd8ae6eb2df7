/*
 * Describes one product as a store offers it, with prices, add-ons, availability timings and a
 * services flag string, bound from JSON by Jackson and passed between Android components through a
 * Parcel. The single-flag checks and isOrderTypeEnabled each read a fixed position of the services
 * string. getProductTimings turns offsets into absolute times the first time it is called on a
 * relative product, changing the stored timings in place. Equality and hashing depend only on
 * productView, and the parcel carries every field except relative.
 */
package com.briravan.foodcart.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.briravan.foodcart.constants.OrderType;
import com.briravan.foodcart.util.time.TimeDateDistanceUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StoreProduct implements Serializable, Parcelable {

	private ProductView productView;
	private double productPrice1;
	private double productPrice2;
	private double minProductPrice;
	private boolean customizable;
	private Set<AddOn> productAddons;
	private String services;
	private List<ProductAvailabilityTimings> productTimings;
	private int priority;
	private String taxes;
    /**
     * When true, the start and end values in productTimings are offsets from the current time
     * rather than absolute times; getProductTimings resolves them and clears this flag.
     */
    private boolean relative;

	public int getPriority() {
		return priority;
	}
	public void setPriority(int priority) {
		this.priority = priority;
	}

	
	
	public void setProductTimings(
			List<ProductAvailabilityTimings> productTimings) {
		this.productTimings = productTimings;
	}

	public StoreProduct() {
	}
	
	public boolean isRelative() {
		return relative;
	}

	public void setRelative(boolean relative) {
		this.relative = relative;
	}

	public String getServices() {
		return services;
	}

	public void setServices(String services) {
		this.services = services;
	}

	public Set<AddOn> getProductAddons() {
		return productAddons;
	}

	public void setProductAddons(Set<AddOn> productAddons) {
		this.productAddons = productAddons;
	}

	public ProductView getProductView() {
		return productView;
	}

	public boolean isCustomizable() {
		return customizable;
	}

	public void setCustomizable(boolean customizable) {
		this.customizable = customizable;
	}

	public void setProductView(ProductView productView) {
		this.productView = productView;
	}

	public double getProductPrice1() {
		return productPrice1;
	}

	public void setProductPrice1(double productPrice1) {
		this.productPrice1 = productPrice1;
	}

	public double getProductPrice2() {
		return productPrice2;
	}

	public void setProductPrice2(double productPrice2) {
		this.productPrice2 = productPrice2;
	}

	public double getMinProductPrice() {
		return minProductPrice;
	}

	public void setMinProductPrice(double minProductPrice) {
		this.minProductPrice = minProductPrice;
	}
	
	public String getTaxes() {
		return taxes;
	}

	public void setTaxes(String taxes) {
		this.taxes = taxes;
	}

	// a missing services string means no restriction
	public boolean isDriveThruEnabled(){
		// Reads position 0: null gives true, an empty string gives false, and otherwise only a '1'
		// there gives true; for example "0111" gives false.
		boolean enabled = true;
		int pos = 0;
		if(services != null){
			int len = services.length();
			if(len > 0 && len > pos){
				if(services.charAt(pos) != '1')
					enabled = false;
			} else {
				enabled = false;
			}
		}
		return enabled;
	}
	
	public boolean isPickupEnabled(){
		// Same rule at position 1: for "10" the second character is '0', so pickup is off, and for
		// "1" the string is too short, so it is off as well.
		boolean enabled = true;
		int pos = 1;
		if(services != null){
			int len = services.length();
			if(len > 0 && len > pos){
				if(services.charAt(pos) != '1')
					enabled = false;
			} else {
				enabled = false;
			}
		}
		return enabled;
	}
	
	public boolean isHomeDeliveryEnabled(){
		// Position 2: for "110" the length 3 exceeds 2, the character there is '0', and the result
		// is false.
		boolean enabled = true;
		int pos = 2;
		if(services != null){
			int len = services.length();
			if(len > 0 && len > pos){
				if(services.charAt(pos) != '1')
					enabled = false;
			} else {
				enabled = false;
			}
		}
		return enabled;
	}
	
	public boolean isDineInEnabled(){
		// Reads position 3, which isOrderTypeEnabled assigns to RESERVATION while mapping DINEIN
		// to position 6; a three-character string such as "111" is too short here and gives false.
		boolean enabled = true;
		int pos = 3;
		if(services != null){
			int len = services.length();
			if(len > 0 && len > pos){
				if(services.charAt(pos) != '1')
					enabled = false;
			} else {
				enabled = false;
			}
		}
		return enabled;
	}
	
	/**
	 * Maps each order type to a position in services, from 0 for DRIVETHRU to 6 for DINEIN. Unlike
	 * the single-flag checks, a null or empty string leaves every type enabled. A string shorter
	 * than the mapped position disables that type. Example: "1111" gives RESERVATION on and DINEIN
	 * off. Types with no position (SELFDINEIN, POS) are always enabled.
	 */
	public boolean isOrderTypeEnabled(OrderType orderType){
		boolean enabled = true;
		int pos = -1;
		if(services != null && !services.isEmpty()){
			int len = services.length();
			switch (orderType) {
			case DRIVETHRU: pos = 0;break;
			case PICKUP: pos = 1;break;
			case HOMEDELIVERY: pos = 2;break;
			case RESERVATION: pos = 3;break;
			case STEWARD: pos = 4;break;
			case BULKDELIVERY: pos = 5;break;
			case DINEIN: pos = 6;break;
			default: return enabled;
			}
			// Every case that reaches this test has set pos to 0 or more, so charAt never receives
			// -1.
			if(len > 0 && len > pos){
				if(services.charAt(pos) != '1')
					enabled = false;
			} else {
				enabled = false;
			}
		}
		return enabled;
	}

	//this is for treating timings relative to today's date
	public List<ProductAvailabilityTimings> getProductTimings() {
		// A fresh list that replaces productTimings once the offsets are resolved; the timing
		// objects in it are the same ones, changed in place.
		List<ProductAvailabilityTimings> productAvailabilityTimingsList = new ArrayList<>();
		if (isRelative()) {
			// One clock read serves every entry so all share the same base. Example: a startDay of
			// 3600000 and an endDay of 7200000 at current time T become T+3600000 and T+7200000.
			long currentTime = TimeDateDistanceUtil.getCurrentMillis();
			if (this.productTimings != null && !this.productTimings.isEmpty()) {

				for (ProductAvailabilityTimings productAvailabilityTiming : productTimings) {
					productAvailabilityTiming
							.setStartDay(productAvailabilityTiming.getStartDay() + currentTime);
					// A negative end offset is not shifted but replaced by Long.MAX_VALUE, so the
					// timing has no upper bound; for example, -1 becomes Long.MAX_VALUE.
					if(productAvailabilityTiming.getEndDay() < 0){
						productAvailabilityTiming.setEndDay(Long.MAX_VALUE);
					}else{
						productAvailabilityTiming.setEndDay(productAvailabilityTiming.getEndDay() + currentTime);
					}
					productAvailabilityTimingsList.add(productAvailabilityTiming);

				}
				this.productTimings = productAvailabilityTimingsList;
				// The timings are now absolute, so a later call must not shift them again.
				this.relative = false;
			}
		}
		// When productTimings is null or empty, relative stays true and the field is returned
		// unchanged, possibly null.
		return this.productTimings;
	}
	/**
	 * Reads fields in the order writeToParcel writes them. relative is not in the parcel, so it
	 * stays false and getProductTimings returns the rebuilt timings without shifting them.
	 */
	protected StoreProduct(Parcel in){
		productView = (ProductView) in.readValue(ProductView.class.getClassLoader());
		productPrice1 = in.readDouble();
		productPrice2 = in.readDouble();
		minProductPrice =  in.readDouble();
		// Any non-zero byte means true, matching the 1 or 0 that writeToParcel writes.
		customizable = in.readByte()!=0;
		productAddons = (Set<AddOn>) in.readValue(Set.class.getClassLoader());
		services = in.readString();
		// Read as a tagged value and cast without any check on the element type.
		productTimings = (List<ProductAvailabilityTimings>) in.readValue(List.class.getClassLoader());
		priority = in.readInt();
		taxes = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(productView);
		dest.writeDouble(productPrice1);
		dest.writeDouble(productPrice2);
		dest.writeDouble(minProductPrice);
		dest.writeByte((byte) (customizable?1:0));
		dest.writeValue(productAddons);
		dest.writeString(services);
		dest.writeValue(productTimings);
		dest.writeInt(priority);
		dest.writeString(taxes);
	}

	public static final Creator<StoreProduct> CREATOR = new Creator<StoreProduct>() {
		@Override
		public StoreProduct createFromParcel(Parcel in) {
			return new StoreProduct(in);
		}

		@Override
		public StoreProduct[] newArray(int size) {
			return new StoreProduct[size];
		}
	};

	@Override
	public boolean equals(Object obj) {
		// Two products with the same productView are equal whatever their prices, add-ons or
		// services. productView must be non-null on this object, or the call throws
		// NullPointerException.
		return obj instanceof StoreProduct && this.getProductView().equals(((StoreProduct) obj).getProductView());
	}
	
	@Override
	public int hashCode() {
		// Agrees with equals because both use productView alone; it also throws
		// NullPointerException when productView is null.
		return this.getProductView().hashCode();
	}

}
