/*
 * Holds one store's details as bound from JSON by Jackson and passes them between Android
 * components through a Parcel. Jackson fills the fields through the no-argument constructor and
 * the setters, skipping JSON properties with no matching field. writeToParcel flattens the fields
 * in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that
 * same order. Three nullable lists travel behind a one-byte presence marker, and the order
 * collection travels as a tagged value. offers, reservations and reservationTimings are not
 * carried at all, and any new parceled field must be written and read at the same position in both
 * methods.
 */
package com.briravan.foodcart.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Store implements Parcelable {

    private String storeId;
    private String name;
    private String latitude;
    private String longitude;
    private String storeAddress;
    private String storeCity;
    private String storeState;
    private String storeCountry;
    private String services;
    /**
     * A short, so it is parceled with writeValue and readValue as a boxed value rather than
     * through a dedicated primitive call.
     */
    private short storeStatusCode;
    private String storeStatus;
    private String imagePath;
    private String phoneNo;
    private String altPhoneNo1;
    private String altPhoneNo2;
    private String storeMapImagePath;
    private long waitingTime;
    private long deliveryTime;
    private int reservationCapacity;
    private int successiveReservationSlotsInterval;
    private int averageReservationDuration;
    private int priority;
    private String deliveryPlatformName;

    /**
     * Starts as an empty list, so a Store built by either constructor has a non-null offers list
     * unless a setter replaces it with null.
     */
    private List<Offer> offers = new ArrayList<Offer>();
    /**
     * Starts empty, but the Parcel constructor overwrites it with whatever readValue returns.
     */
    private Collection<Order> order = new ArrayList<Order>();
    private List<Reservation> reservations = new ArrayList<Reservation>();
    /**
     * With no initializer this stays null until set; the parcel keeps null distinct from an empty
     * list through a marker byte.
     */
    private List<DeliveryLocation> serviceLocations;
    private List<StoreTimings> storeTimings;
    private long durationPreOrder;
    private List<StoreType4Timings> storeType4Timings;
    /**
     * Not written to the parcel, so a Store rebuilt from one has this null.
     */
    private Set<ReservationTimings> reservationTimings;

    /**
     * Used by Jackson, which then fills fields through the setters; any field it does not set
     * keeps its default value.
     */
    public Store() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, because a Parcel holds no field
     * names and a mismatch shifts every later value. Field initializers run first, so offers and
     * reservations come out as empty lists and reservationTimings as null.
     */
    protected Store(Parcel in) {
        storeId = in.readString();
        name = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        storeAddress = in.readString();
        storeCity = in.readString();
        storeState = in.readString();
        storeCountry = in.readString();
        services = in.readString();
        // writeValue stored a boxed Short with a type tag; readValue returns it as an Object, and
        // the cast unboxes it back to the primitive.
        storeStatusCode = (short) in.readValue(short.class.getClassLoader());
        storeStatus = in.readString();
        imagePath = in.readString();
        phoneNo = in.readString();
        altPhoneNo1 = in.readString();
        altPhoneNo2 = in.readString();
        storeMapImagePath = in.readString();
        // Longs and ints carry no marker or tag, so they come back exactly as written, zero
        // included.
        waitingTime = in.readLong();
        deliveryTime = in.readLong();
        reservationCapacity = in.readInt();
        successiveReservationSlotsInterval = in.readInt();
        averageReservationDuration = in.readInt();
        priority = in.readInt();
        deliveryPlatformName = in.readString();
        // A marker byte of 0x01 means a list follows; any other value, normally 0x00, leaves the
        // field null, so an empty list and a missing one stay distinct.
        if (in.readByte() == 0x01) {
            serviceLocations = new ArrayList<DeliveryLocation>();
            in.readList(serviceLocations, DeliveryLocation.class.getClassLoader());
        } else {
            serviceLocations = null;
        }
        if (in.readByte() == 0x01) {
            storeTimings = new ArrayList<StoreTimings>();
            in.readList(storeTimings, StoreTimings.class.getClassLoader());
        } else {
            storeTimings = null;
        }
        // Read as a tagged value, so the result has whatever collection type Parcel rebuilds for
        // that tag. The cast is unchecked, so a wrong element type only surfaces when an element
        // is used.
        order = (Collection<Order>) in.readValue(Collection.class.getClassLoader());
        durationPreOrder = in.readLong();
        if (in.readByte() == 0x01) {
            storeType4Timings = new ArrayList<StoreType4Timings>();
            in.readList(storeType4Timings, StoreType4Timings.class.getClassLoader());
        } else {
            storeType4Timings = null;
        }
    }


    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public String getAltPhoneNo1() {
        return altPhoneNo1;
    }

    public String getAltPhoneNo2() {
        return altPhoneNo2;
    }

    public void setAltPhoneNo1(String altPhoneNo1) {
        this.altPhoneNo1 = altPhoneNo1;
    }

    public void setAltPhoneNo2(String altPhoneNo2) {
        this.altPhoneNo2 = altPhoneNo2;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getStoreMapImagePath() {
        return storeMapImagePath;
    }

    public void setStoreMapImagePath(String storeMapImagePath) {
        this.storeMapImagePath = storeMapImagePath;
    }

    public long getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(long deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public List<StoreTimings> getStoreTimings() {
        return storeTimings;
    }

    public void setStoreTimings(List<StoreTimings> storeTimings) {
        this.storeTimings = storeTimings;
    }

    public short getStoreStatusCode() {
        return storeStatusCode;
    }

    public String getStoreStatus() {
        return storeStatus;
    }

    public String getDeliveryPlatformName() {
        return deliveryPlatformName;
    }

    public void setDeliveryPlatformName(String deliveryPlatformName) {
        this.deliveryPlatformName = deliveryPlatformName;
    }

    public void setStoreStatusCode(short storeStatusCode) {
        this.storeStatusCode = storeStatusCode;
    }

    public void setStoreStatus(String storeStatus) {
        this.storeStatus = storeStatus;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getStoreAddress() {
        return storeAddress;
    }

    public void setStoreAddress(String storeAddress) {
        this.storeAddress = storeAddress;
    }

    public String getStoreCity() {
        return storeCity;
    }

    public void setStoreCity(String storeCity) {
        this.storeCity = storeCity;
    }

    /**
     * Returns the live collection rather than a copy, so a caller that adds to it changes this
     * store.
     */
    public Collection<Order> getOrder() {
        return order;
    }

    public void setOrder(Collection<Order> order) {
        this.order = order;
    }

    public long getWaitingTime() {
        return waitingTime;
    }

    public void setWaitingTime(long waitingTime) {
        this.waitingTime = waitingTime;
    }

    public String getServices() {
        return services;
    }

    public void setServices(String services) {
        this.services = services;
    }

    public long getDurationPreOrder() {
        return durationPreOrder;
    }

    public void setDurationPreOrder(long durationPreOrder) {
        this.durationPreOrder = durationPreOrder;
    }

    public List<DeliveryLocation> getServiceLocations() {
        return serviceLocations;
    }

    public void setServiceLocations(List<DeliveryLocation> serviceLocations) {
        this.serviceLocations = serviceLocations;
    }

    public List<StoreType4Timings> getStoreType4Timings() {
        return storeType4Timings;
    }

    public void setStoreType4Timings(List<StoreType4Timings> storeType4Timings) {
        this.storeType4Timings = storeType4Timings;
    }

    public Set<ReservationTimings> getReservationTimings() {
        return reservationTimings;
    }

    public void setReservationTimings(Set<ReservationTimings> reservationTimings) {
        this.reservationTimings = reservationTimings;
    }

    public int getReservationCapacity() {
        return reservationCapacity;
    }

    public void setReservationCapacity(int reservationCapacity) {
        this.reservationCapacity = reservationCapacity;
    }

    public int getAverageReservationDuration() {
        return averageReservationDuration;
    }

    public void setAverageReservationDuration(int averageReservationDuration) {
        this.averageReservationDuration = averageReservationDuration;
    }

    public int getSuccessiveReservationSlotsInterval() {
        return successiveReservationSlotsInterval;
    }

    public void setSuccessiveReservationSlotsInterval(int successiveReservationSlotsInterval) {
        this.successiveReservationSlotsInterval = successiveReservationSlotsInterval;
    }

    public List<Reservation> getReservations() {
        return reservations;
    }

    public void setReservations(List<Reservation> reservations) {
        this.reservations = reservations;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Zero because no file descriptors are among the parceled contents.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(storeId);
        dest.writeString(name);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(storeAddress);
        dest.writeString(storeCity);
        dest.writeString(storeState);
        dest.writeString(storeCountry);
        dest.writeString(services);
        // writeValue boxes the short to Short and writes a type tag before it.
        dest.writeValue(storeStatusCode);
        dest.writeString(storeStatus);
        dest.writeString(imagePath);
        dest.writeString(phoneNo);
        dest.writeString(altPhoneNo1);
        dest.writeString(altPhoneNo2);
        dest.writeString(storeMapImagePath);
        dest.writeLong(waitingTime);
        dest.writeLong(deliveryTime);
        dest.writeInt(reservationCapacity);
        dest.writeInt(successiveReservationSlotsInterval);
        dest.writeInt(averageReservationDuration);
        dest.writeInt(priority);
        dest.writeString(deliveryPlatformName);
        // Writes 0x00 alone for null, or 0x01 followed by the list, which the constructor tests
        // before calling readList.
        if (serviceLocations == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(serviceLocations);
        }
        if (storeTimings == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(storeTimings);
        }
        // Written with writeValue, so a type tag precedes it; unlike the lists around it, it has
        // no separate presence byte.
        dest.writeValue(order);
        dest.writeLong(durationPreOrder);
        if (storeType4Timings == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(storeType4Timings);
        }
    }

    /**
     * Android looks up this static field by name to rebuild Store objects from a parcel and to
     * allocate arrays of them.
     */
    public static final Creator<Store> CREATOR = new Creator<Store>() {
        @Override
        public Store createFromParcel(Parcel in) {
            return new Store(in);
        }

        @Override
        public Store[] newArray(int size) {
            return new Store[size];
        }
    };

    public String getStoreState() {
        return storeState;
    }

    public void setStoreState(String storeState) {
        this.storeState = storeState;
    }

    public String getStoreCountry() {
        return storeCountry;
    }

    public void setStoreCountry(String storeCountry) {
        this.storeCountry = storeCountry;
    }
}
