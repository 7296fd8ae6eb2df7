/*
 * Carries one delivery's data as a plain serializable bean. It holds the request and response text
 * exchanged for the delivery, its status and messages, charges and timing, and the platform used.
 * It also holds the delivery executive's name, phone, image, location and rating, plus references
 * to an Order, a shipping AddressLog and a User. Every method only reads or writes one field or
 * the version constant, with no checks or conversions, so fields may be set in any order and stay
 * null until set. Java serialization also writes the referenced Order, AddressLog and User, so any
 * non-null one of those must itself be serializable or writing fails.
 */
package com.briravan.foodcart.dto.Delivery;

import com.briravan.foodcart.dto.AddressLog;
import com.briravan.foodcart.dto.Order;
import com.briravan.foodcart.dto.User;

import java.io.Serializable;
import java.util.Date;

public class DeliveryOrder implements Serializable {

	/**
	 * Fixes the stream version for Java serialization; changing it makes previously serialized
	 * DeliveryOrder data fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -2651071484595097229L;
	private String deliveryId;
	private String deliveryRequest;
	private String deliveryReqRes;
	private String deliveryReqDetails;
	private String deliveryRequestExpireTime;
	private String deliveryRequestId;
    private String deliveryResponse;
    /**
     * Status is a free String, not a DeliveryPlatformStatus; nothing in this class restricts which
     * values it may hold.
     */
    private String deliveryStatus;
    private String deliveryStatusMesage;
    /**
     * Charges, time, and the executive's rating and location are kept as raw Strings; this class
     * never parses or validates them, so their format is whatever the caller stored.
     */
    private String deliveryCharges;
    private String deliveryMesage;
    private String deliveryTime;
    private String deliveryPlatform;
	private String deliveryPlatformId;
    /**
     * The setter keeps the given Date object itself, so later changes made to that Date are
     * visible through getTimestamp.
     */
    private Date timestamp;
	/**
	 * A primitive double, so it reads 0.0 rather than null until setPayAmount is called.
	 */
	private double payAmount;
	private Order order;
	private AddressLog shippingAddress;
	private String deliveryExecutiveName;
	private String deliveryExecutivePhoneNo;
	private String deliveryExecutiveImage;
	private String deliveryExecutiveCurrentLocation;
	private String deliveryExecutiveRating;

	/**
	 * Read and written only through getDeliveryBoy and setDeliveryBoy; no accessor uses the name
	 * user.
	 */
	private User user;



	/**
	 * Writes the same field as setDeliveryId; either setter may be used, and the last call wins.
	 */
	public void setDeliverytId(String deliveryId){
		this.deliveryId=deliveryId;
	}
	public String getDeliveryId(){
		return this.deliveryId;		
	}
	public void setDeliveryRequestExpireTime( String deliveryRequestExpireTime){
		this.deliveryRequestExpireTime=deliveryRequestExpireTime;
	}
	public String getDeliveryRequestExpireTime(){
		return this.deliveryRequestExpireTime;
	}
	public void setDeliveryRequestId( String deliveryRequestId){
		this.deliveryRequestId=deliveryRequestId;
	}
	public String getDeliveryRequestId(){
		return this.deliveryRequestId;
	}
	public void setDeliveryStatusMesage(String deliveryStatusMesage){
		this.deliveryStatusMesage=deliveryStatusMesage;
	}
	public String getDeliveryStatusMesage(){
		return this.deliveryStatusMesage;
	}
	public void setDeliveryMesage(String deliveryMesage){
		this.deliveryMesage=deliveryMesage;
	}
	public String getDeliveryMesage(){
		return this.deliveryMesage;
	}
	public void setDeliveryTime(String deliveryTime){
		this.deliveryTime=deliveryTime;
	}
	public String getDeliveryTime(){
		return this.deliveryTime;
	}
	/**
	 * Writes deliveryPlatformId just as setDeliveryPlatformId does; the last call wins.
	 */
	public void setDeliverytPlatformId(String deliveryPlatformId){
		this.deliveryPlatformId=deliveryPlatformId;
	}
	public String getDeliveryPlatformId(){
		return this.deliveryPlatformId;
	}
	public double getPayAmount() {
		return payAmount;
	}

	public void setPayAmount(double payAmount) {
		this.payAmount = payAmount;
	}

	public String getDeliveryCharges() {
		return deliveryCharges;
	}

	public void setDeliveryCharges(String deliveryCharges) {
		this.deliveryCharges = deliveryCharges;
	}
	public String getDeliveryStatus() {
		return deliveryStatus;
	}

	public void setDeliveryStatus(String deliveryStatus) {
		this.deliveryStatus = deliveryStatus;
	}

	public Date getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}
	public String getDeliveryPlatform() {
		return deliveryPlatform;
	}
	/**
	 * Stores the argument as deliveryPlatform unchanged, null included.
	 */
	public void setDeliveryPlatform(String vdeliver) {
		this.deliveryPlatform = vdeliver;
	}

	public String getDeliveryResponse() {
		return deliveryResponse;
	}

	/**
	 * @param deliveryResponse
	 *            SET deliverResponse
	 */
	public void setDeliveryResponse(String deliveryResponse) {
		this.deliveryResponse = deliveryResponse;
	}

	/**
	 * Static accessor that returns the serialization version constant and reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getDeliveryRequest() {
		return deliveryRequest;
	}
	
	public String getDeliveryReqRes() {
		return deliveryReqRes;
	}


	public void setDeliveryRequest(String deliveryRequest) {
		this.deliveryRequest = deliveryRequest;
	}
	
	public void setDeliveryReqRes(String deliveryReqRes) {
		this.deliveryReqRes = deliveryReqRes;
	}
	
	public String getDeliveryReqDetails(){
		return deliveryReqDetails;
	}

	public void setDeliveryReqDetails(String deliveryReqDetails){
		this.deliveryReqDetails=deliveryReqDetails;
	}

	public AddressLog getShippingAddress() {
		return shippingAddress;
	}

	public void setShippingAddress(AddressLog shippingAddress) {
		this.shippingAddress = shippingAddress;
	}

	public Order getOrder() {
		return order;
	}

	public void setOrder(Order order) {
		this.order = order;
	}

	public String getDeliveryExecutiveName() {
		return deliveryExecutiveName;
	}

	public void setDeliveryExecutiveName(String deliveryExecutiveName) {
		this.deliveryExecutiveName = deliveryExecutiveName;
	}

	public String getDeliveryExecutivePhoneNo() {
		return deliveryExecutivePhoneNo;
	}

	public void setDeliveryExecutivePhoneNo(String deliveryExecutivePhoneNo) {
		this.deliveryExecutivePhoneNo = deliveryExecutivePhoneNo;
	}

	public String getDeliveryExecutiveImage() {
		return deliveryExecutiveImage;
	}

	public void setDeliveryExecutiveImage(String deliveryExecutiveImage) {
		this.deliveryExecutiveImage = deliveryExecutiveImage;
	}

	public String getDeliveryExecutiveCurrentLocation() {
		return deliveryExecutiveCurrentLocation;
	}

	public void setDeliveryExecutiveCurrentLocation(
			String deliveryExecutiveCurrentLocation) {
		this.deliveryExecutiveCurrentLocation = deliveryExecutiveCurrentLocation;
	}

	public String getDeliveryExecutiveRating() {
		return deliveryExecutiveRating;
	}

	public void setDeliveryExecutiveRating(String deliveryExecutiveRating) {
		this.deliveryExecutiveRating = deliveryExecutiveRating;
	}
	
	public void setDeliveryId(String deliveryId) {
		this.deliveryId = deliveryId;
	}


	public void setDeliveryPlatformId(String deliveryPlatformId) {
		this.deliveryPlatformId = deliveryPlatformId;
	}

	/**
	 * Returns the user field, the one User held by this object; it is null until setDeliveryBoy is
	 * called.
	 */
	public User getDeliveryBoy() {
		return user;
	}

	public void setDeliveryBoy(User user) {
		this.user = user;
	}
}
