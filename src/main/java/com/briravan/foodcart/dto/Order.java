/*
 * Holds a full order, read and written by JSON, Java serialisation and Parcel. The Parcel
 * constructor must read the 29 fields in exactly the order writeToParcel writes them. Strings,
 * numbers and ints use typed calls. Dates, the product list, the offer set, the store, the
 * profile, the feedback and the delivery order go through writeValue and readValue, which pick the
 * encoding from the runtime type. The charge fields are stored as received; nothing here adds them
 * up.
 */
package com.briravan.foodcart.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.briravan.foodcart.dto.Delivery.DeliveryOrder;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * An order as the server returns it, with its lines, charges, status and the table it is served
 * at. Unknown JSON properties are ignored. It goes between screens as a Parcelable; OrderDineIn
 * adds nothing to it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Order implements Serializable, Parcelable {

	/**
	 * Fixed so that Java-serialised orders stay readable across compatible field changes.
	 */
	private static final long serialVersionUID = -4561354762132204739L;
	private String orderId;
	private Date orderDate;
	private Date placedDate;
	private String token;
	/**
	 * An order status name, for dine-in orders a DineInStatus name.
	 */
	private String orderStatus;
	/**
	 * An OrderType name.
	 */
	private String orderType;
	private String statusLine;
	/**
	 * An OrderStatusFlags name.
	 */
	private String statusFlag;
	private List<OrderProduct> products;
	/**
	 * Codes of the offers applied to the order.
	 */
	private Set<String> offers;
	private double subTotal;
	private double valueAddedTax;
	private double serviceTax;
	private double otherTaxes;
	private double serviceCharges;
	private double extraCharges;
	private double shippingCharges;
	private double rounding;
	/**
	 * Taken as the server sends it; it is not recomputed from the charges above.
	 */
	private double totalAmount;
	/**
	 * 0 when unset.
	 */
	private int rating;
	/**
	 * Epoch milliseconds, as is processingTime.
	 */
	private long deliveryTime;
	private long processingTime;
	/**
	 * Shipping and payment mode as the server names them.
	 */
	private String shipping;
	private String payment;
	/**
	 * Table a dine-in order is served at.
	 */
	private String tableId;
	private Store store;
	private UserProfile userprofile;
	/**
	 * The user's feedback on the order.
	 */
	private FeedBack comment;
	private DeliveryOrder deliveryOrder;

	public Order() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	protected Order(Parcel in) {
		orderId = in.readString();
		// Order's class loader lets readValue resolve this app's classes nested in the Parcel. A
		// null Date comes back null.
		orderDate = (Date) in.readValue(Order.class.getClassLoader());
		placedDate = (Date) in.readValue(Order.class.getClassLoader());
		token = in.readString();
		orderStatus = in.readString();
		orderType = in.readString();
		statusLine = in.readString();
		statusFlag = in.readString();
		// A List written by writeValue comes back as a list of its elements, each rebuilt by
		// readValue. The cast is unchecked.
		products = (List<OrderProduct>) in.readValue(Order.class.getClassLoader());
		// A Set has no Parcel form of its own, so it comes back from Java serialisation as the
		// concrete set class that was written.
		offers = (Set<String>) in.readValue(Order.class.getClassLoader());
		subTotal = in.readDouble();
		valueAddedTax = in.readDouble();
		serviceTax = in.readDouble();
		otherTaxes = in.readDouble();
		serviceCharges = in.readDouble();
		extraCharges = in.readDouble();
		shippingCharges = in.readDouble();
		rounding = in.readDouble();
		totalAmount = in.readDouble();
		// The ints and longs after the doubles must keep their exact slots, or every later value
		// misreads.
		rating = in.readInt();
		deliveryTime = in.readLong();
		processingTime = in.readLong();
		shipping = in.readString();
		payment = in.readString();
		tableId = in.readString();
		// The last four objects come back in the same order they were written, each null if it was
		// written as null.
		store = (Store) in.readValue(Order.class.getClassLoader());
		userprofile = (UserProfile) in.readValue(Order.class.getClassLoader());
		comment = (FeedBack) in.readValue(Order.class.getClassLoader());
		deliveryOrder = (DeliveryOrder) in.readValue(Order.class.getClassLoader());
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public Date getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(Date orderDate) {
		this.orderDate = orderDate;
	}

	public Date getPlacedDate() {
		return placedDate;
	}

	public void setPlacedDate(Date placedDate) {
		this.placedDate = placedDate;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getStatusLine() {
		return statusLine;
	}

	public void setStatusLine(String statusLine) {
		this.statusLine = statusLine;
	}

	public String getStatusFlag() {
		return statusFlag;
	}

	public void setStatusFlag(String statusFlag) {
		this.statusFlag = statusFlag;
	}

	public List<OrderProduct> getProducts() {
		return products;
	}

	public void setProducts(List<OrderProduct> products) {
		this.products = products;
	}

	public Set<String> getOffers() {
		return offers;
	}

	public void setOffers(Set<String> offers) {
		this.offers = offers;
	}

	public double getSubTotal() {
		return subTotal;
	}

	public void setSubTotal(double subTotal) {
		this.subTotal = subTotal;
	}

	public double getValueAddedTax() {
		return valueAddedTax;
	}

	public void setValueAddedTax(double valueAddedTax) {
		this.valueAddedTax = valueAddedTax;
	}

	public double getServiceTax() {
		return serviceTax;
	}

	public void setServiceTax(double serviceTax) {
		this.serviceTax = serviceTax;
	}

	public double getOtherTaxes() {
		return otherTaxes;
	}

	public void setOtherTaxes(double otherTaxes) {
		this.otherTaxes = otherTaxes;
	}

	public double getServiceCharges() {
		return serviceCharges;
	}

	public void setServiceCharges(double serviceCharges) {
		this.serviceCharges = serviceCharges;
	}

	public double getExtraCharges() {
		return extraCharges;
	}

	public void setExtraCharges(double extraCharges) {
		this.extraCharges = extraCharges;
	}

	public double getShippingCharges() {
		return shippingCharges;
	}

	public void setShippingCharges(double shippingCharges) {
		this.shippingCharges = shippingCharges;
	}

	public double getRounding() {
		return rounding;
	}

	public void setRounding(double rounding) {
		this.rounding = rounding;
	}

	public double getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(double totalAmount) {
		this.totalAmount = totalAmount;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public long getDeliveryTime() {
		return deliveryTime;
	}

	public void setDeliveryTime(long deliveryTime) {
		this.deliveryTime = deliveryTime;
	}

	public long getProcessingTime() {
		return processingTime;
	}

	public void setProcessingTime(long processingTime) {
		this.processingTime = processingTime;
	}

	public String getShipping() {
		return shipping;
	}

	public void setShipping(String shipping) {
		this.shipping = shipping;
	}

	public String getPayment() {
		return payment;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}

	public String getTableId() {
		return tableId;
	}

	public void setTableId(String tableId) {
		this.tableId = tableId;
	}

	public Store getStore() {
		return store;
	}

	public void setStore(Store store) {
		this.store = store;
	}

	public UserProfile getUserprofile() {
		return userprofile;
	}

	public void setUserprofile(UserProfile userprofile) {
		this.userprofile = userprofile;
	}

	public FeedBack getComment() {
		return comment;
	}

	public void setComment(FeedBack comment) {
		this.comment = comment;
	}

	public DeliveryOrder getDeliveryOrder() {
		return deliveryOrder;
	}

	public void setDeliveryOrder(DeliveryOrder deliveryOrder) {
		this.deliveryOrder = deliveryOrder;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Must stay in step with the Parcel constructor: same fields, same order, same typed
		// calls.
		dest.writeString(orderId);
		// Date is Serializable but not Parcelable, so writeValue stores it through Java
		// serialisation.
		dest.writeValue(orderDate);
		dest.writeValue(placedDate);
		dest.writeString(token);
		dest.writeString(orderStatus);
		dest.writeString(orderType);
		dest.writeString(statusLine);
		dest.writeString(statusFlag);
		// writeValue writes each list element in turn, so every product must be a type Parcel can
		// write.
		dest.writeValue(products);
		// Goes through Java serialisation, so the set's concrete class must be Serializable or
		// writeValue throws.
		dest.writeValue(offers);
		dest.writeDouble(subTotal);
		dest.writeDouble(valueAddedTax);
		dest.writeDouble(serviceTax);
		dest.writeDouble(otherTaxes);
		dest.writeDouble(serviceCharges);
		dest.writeDouble(extraCharges);
		dest.writeDouble(shippingCharges);
		dest.writeDouble(rounding);
		dest.writeDouble(totalAmount);
		dest.writeInt(rating);
		dest.writeLong(deliveryTime);
		dest.writeLong(processingTime);
		dest.writeString(shipping);
		dest.writeString(payment);
		dest.writeString(tableId);
		dest.writeValue(store);
		dest.writeValue(userprofile);
		// FeedBack is Serializable only, so it is written through Java serialisation.
		dest.writeValue(comment);
		dest.writeValue(deliveryOrder);
	}

	/**
	 * Android finds this field by name to rebuild an Order. newArray lets typed Order arrays be
	 * unparcelled.
	 */
	public static final Creator<Order> CREATOR = new Creator<Order>() {
		@Override
		public Order createFromParcel(Parcel in) {
			return new Order(in);
		}

		@Override
		public Order[] newArray(int size) {
			return new Order[size];
		}
	};
}
