/*
 * Holds the shopping cart as one process-wide instance. Each cart line has a key built from the
 * product id plus a variation suffix, and parallel maps under that key hold quantity, toppings,
 * product id, custom message and status. Each add, edit, quantity change and clear ends in
 * notifyCartChanged, which recomputes the subtotal from catalogue prices unless an offer is
 * applied, informs the listener, and saves the cart on a background thread. initInstance must run
 * before getCartSingleton, which also records the activity used for saving. setApiResponse lets a
 * server response override the subtotal and set the order id.
 */
package com.briravan.foodcart.app;

import android.app.Activity;
import android.util.Log;

import com.briravan.foodcart.constants.OrderType;
import com.briravan.foodcart.dto.AddOn;
import com.briravan.foodcart.dto.StoreProduct;
import com.briravan.foodcart.storage.CartStorage;
import com.briravan.foodcart.util.PriceAndCurrency;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CartSingleton {

    /**
     * Null until initInstance runs. initInstance replaces any existing cart.
     */
    private static CartSingleton cartSingleton;
    /**
     * Static and replaced on every getCartSingleton call. updateCartInCache passes the latest one
     * to CartStorage.
     */
    private static Activity activity;
    /**
     * Holds either the sum computed by calculateSubTotal or, while offers are applied, the value
     * from setApiResponse.
     */
    private double cartSubTotal=0;
    /**
     * Counts distinct cart keys, not units. Adding the same product twice gives cartQty 1, with
     * quantity 2 under one key.
     */
    private int cartQty=0;
    private String selectedAddressId;
    private Map<String,String> customMessageMap = new HashMap<>();
    //product key and qty Map.
    private Map<String,Integer> productQty = new HashMap<>();

    /**
     * Doubles as the set of live keys: getProductKey scans it, and notifyCartChanged treats it
     * being empty as an empty cart.
     */
    private Map<String,Set<String>> productToppings=new HashMap<>();

    //key to product_id
    private Map<String,String> productKeysMap=new HashMap<>();

    private CartChangeListener cartChangeListener;
    private CatalogueSingleton catalogue;

    private String orderId=null;
    private static final String TAG = "CART_SINGLETON";
    private Set<String> appliedOffers = new HashSet<>();
    private String tableNo;

    // productKey to status map
    private Map<String, String> productStatus = new HashMap<>();

    public String getCustomMessageForProductKey(String key) {
        return this.customMessageMap.get(key);
    }

    /**
     * Caches the catalogue instance at creation. clearCart fetches it again.
     */
    private CartSingleton(){
        catalogue = CatalogueSingleton.getCatalogueSingleton();
    }

    public static void initInstance(){
        cartSingleton = new CartSingleton();
    }
    
    /**
     * Leaves orderId and the listener in place. The true flag stops notifyCartChanged from calling
     * clearCart again.
     */
    public void clearCart(){
        cartSubTotal=0;
        cartQty=0;
        if(selectedAddressId!=null)
            selectedAddressId=null;
        if(customMessageMap!=null){
            customMessageMap.clear();
        }
        else{
            customMessageMap=new HashMap<>();
        }
        if(productQty!=null){
            productQty.clear();
        }
        else{
            productQty=new HashMap<>();
        }
        if(productToppings!=null){
            productToppings.clear();
        }
        else{
            productToppings=new HashMap<>();
        }
        if(productKeysMap!=null){
            productKeysMap.clear();
        }
        else{
            productKeysMap=new HashMap<>();
        }

        if(productStatus!=null){
            productStatus.clear();
        }
        else{
            productStatus=new HashMap<>();
        }
        this.catalogue = CatalogueSingleton.getCatalogueSingleton();
        appliedOffers.clear();
        this.tableNo = null;
        notifyCartChanged(true);
    }

    /**
     * Returns null until initInstance has run. The argument overwrites the static activity even
     * when it is null.
     */
    public static CartSingleton getCartSingleton(Activity aActivity){
        activity=aActivity;
        return cartSingleton;
    }


    public Map<String, Integer> getCartProducts() {
        return productQty;
    }

    public Set<String> getToppings(String product_key) {
        return this.productToppings.get(product_key);
    }

    public void setProductStatus(String product_key, String product_status) {
        this.productStatus.put(product_key, product_status);
    }

    public String getProductStatus(String product_key){
        return this.productStatus.get(product_key);
    }

    public double getCartSubTotal(){
        return cartSubTotal;
    }



    public String getProductIdForKey(String product_key) {
        return this.productKeysMap.get(product_key);
    }

    /**
     * Linear scan over all keys. Returns an empty set when the id has no lines.
     */
    public Set<String> getProductKeysForId(String product_id){
        Set<String> product_keys = new HashSet<>();
        for(String key:this.productKeysMap.keySet()){
            if(productKeysMap.get(key).equals(product_id)){
                product_keys.add(key);
            }
        }
        return product_keys;
    }

    /**
     * The same product, toppings, message and status resolve to an existing key, which only gains
     * one unit. Otherwise a new line starts at quantity 1, with a null message or status stored as
     * an empty string.
     */
    public void addProductToCart(String product_id, Set<String> toppings, String msg, String status) {
        String product_key = getProductKey(product_id, toppings, msg, status);
        if(this.productToppings.containsKey(product_key)){
            increaseProductQty(product_key);
        }
        else{
            this.productToppings.put(product_key, toppings);
            this.productQty.put(product_key,1);
            this.productKeysMap.put(product_key,product_id);
            if(msg == null)
                msg = "";
            this.customMessageMap.put(product_key,msg);
            if(status == null)
                status = "";
            this.productStatus.put(product_key, status);
            cartQty++;
        }
        notifyCartChanged(false);
    }

    /**
     * An unknown key changes nothing apart from the notification. The key is not recomputed, so
     * the line keeps its old key even if its toppings change.
     */
    public void editProductInCart(String product_key, Set<String> toppings, String msg) {
        if(this.productToppings.containsKey(product_key)){
            this.productToppings.put(product_key, toppings);
            if(msg == null)
                msg = "";
            this.customMessageMap.put(product_key,msg);
        }
        notifyCartChanged(false);
    }



    /**
     * Leaves cartQty unchanged because the number of lines stays the same.
     */
    public void increaseProductQty(String product_key){
        Integer product_qty=this.productQty.get(product_key);
        if(product_qty!=null){
            this.productQty.put(product_key,product_qty+1);
        }
        notifyCartChanged(false);
    }

    public void decreaseProductQty(String product_key){
        Integer product_qty=this.productQty.get(product_key);
        if(product_qty!=null && product_qty>1){
            this.productQty.put(product_key,product_qty-1);
        }
        else if(product_qty!=null && product_qty==1){
            cartQty--;
            this.productQty.remove(product_key);
            this.productToppings.remove(product_key);
            this.productKeysMap.remove(product_key);
        }
        notifyCartChanged(false);
    }

    /**
     * Finds the line by rebuilding its key from the same inputs used when adding. With no match,
     * getProductKey yields an unused key, so nothing is decremented.
     */
    public void decreaseProductQtyById(String product_id, Set<String> toppings, String message, String product_status) {
        String product_key = getProductKey(product_id, toppings, message, product_status);
        Integer product_qty = this.productQty.get(product_key);
        if(product_qty!=null && product_qty>1){
            this.productQty.put(product_key,product_qty-1);
        }
        else if(product_qty!=null && product_qty==1){
            cartQty--;
            this.productQty.remove(product_key);
            this.productToppings.remove(product_key);
            this.productKeysMap.remove(product_key);
        }
        notifyCartChanged(false);
    }

    /**
     * Sums units across every variation of the id; for example, p1-V0 at 2 and p1-V1 at 1 give 3.
     */
    public int getProductQtyById(String product_id) {
        Set<String> product_keys = getProductKeys(product_id);
        int product_count=0;
        for(String key :product_keys){
            product_count+=this.productQty.get(key);

        }
        return product_count;
    }

    public int getProductQtyByKey(String product_key) {
        Integer quantity = this.productQty.get(product_key);
        return quantity==null?0:quantity;
    }

    public int getCartQty(){
        return cartQty;
    }

    public void notifyCartChanged(boolean fromClearCart){

        // When a change leaves no lines the cart is fully reset first. clearCart notifies on its
        // own, so the listener and cache are then called again below.
        if(this.productToppings.size()==0 && !fromClearCart){
            clearCart();
        }

        calculateSubTotal();
        if(cartChangeListener!=null){
            cartChangeListener.onCartChange(cartQty,cartSubTotal,selectedAddressId,
                    this.productQty.keySet());
        }
        updateCartInCache();
    }

    private void updateCartInCache(){
        // Each change starts a new thread, so the storage write stays off the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CartStorage.storeCart(activity);
            }
        }).start();
    }

    public void setCartChangeListener(CartChangeListener cartChangeListener) {
        this.cartChangeListener = cartChangeListener;
    }

    public interface CartChangeListener{
        void onCartChange(int cartQty, double cartSubTotal, String selectedAddressId,
                          Set<String> products);
    }

    public CartChangeListener getCartChangeListener(){
        return cartChangeListener;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void resetOrderId(){
        this.orderId = null;
    }

    /**
     * Returns false when the offer was already present. The subtotal is not touched here.
     */
    public boolean addNewOffer(String offer_id){
        boolean added = true;
        if(isOfferApplied(offer_id)){
            added = false;
        }
        else{
            appliedOffers.add(offer_id);
            added = true;
        }
        return added;
    }

    public boolean removeOffer(String offer_id){
        boolean removed = false;
        if(isOfferApplied(offer_id)){
            appliedOffers.remove(offer_id);
            removed = true;
        }
        else{
            removed = false;
        }
        return removed;
    }

    public boolean isOfferApplied(String offer_id){
        return appliedOffers.contains(offer_id);
    }

    /**
     * With no offers left, calculateSubTotal sums catalogue prices again, but the listener is not
     * notified.
     */
    public void clearAllOffers(){
        appliedOffers.clear();
        calculateSubTotal();
    }

    public boolean isOfferAppliedOnCart(){
        return appliedOffers.size() > 0;
    }

    public Set<String> getAppliedOffers(){
        return this.appliedOffers;
    }

    /**
     * Reuses a key when a line of the same id has equal toppings and matching message and status.
     * Null toppings match only null, an empty set matches only an empty set, and non-empty sets
     * must hold the same elements. In either message branch a key is returned only when
     * isMessageAndStatusMatching holds. Otherwise a new key id-Vn is built.
     */
    private String getProductKey(String product_id, Set<String> toppings, String msg, String product_status){
        String keyParts [];
        int product_count = 0;

        for(String key : this.productToppings.keySet()){
            keyParts = key.split("-(?=[^-]*$)");
            // Keys are split on their last '-' only, so a product id that contains '-' stays whole.
            if(keyParts.length == 2){
                if(keyParts[0].equalsIgnoreCase(product_id)){
                    product_count ++;
                    Set<String> topping_set = this.productToppings.get(key);
                    if(toppings==null && topping_set == null || ((toppings!= null && topping_set != null && topping_set.isEmpty() && toppings.isEmpty()))){
                        if(msg == null || msg.isEmpty()){
                            if(isMessageAndStatusMatching(key, msg, product_status)){
                                return key;
                            }
                        }
                        else if(isMessageAndStatusMatching(key, msg, product_status)){
                            return key;
                        }
                    }else if(toppings!= null && topping_set != null && topping_set.containsAll(toppings) && toppings.containsAll(topping_set)){
                        if(msg == null || msg.isEmpty()){
                            if(isMessageAndStatusMatching(key, msg, product_status)){
                                return key;
                            }
                        }else if(isMessageAndStatusMatching(key, msg, product_status)){
                            return key;
                        }
                    }
                }
            }else{
                Log.e(TAG, "Invalid key " + key + " found while adding product_id " + product_id);
            }
        }

        // n starts at the number of same-id lines and steps past taken keys. For example, with
        // p1-V0 holding topping a, adding p1 with topping b gives count 1 and p1-V1. If only p1-V1
        // remains, count 1 collides and p1-V2 is returned.
        int variation_count = product_count;

        while(this.productToppings.containsKey(product_id + "-V" + variation_count)){
            variation_count++;
        }
        return product_id +"-V"+ variation_count;
    }

    // True when the custom message and the status stored for the key match the given ones
    private boolean isMessageAndStatusMatching(String key, String msg, String product_status) {
        // Null and empty count as the same value for both message and status, so a line added with
        // a null message, stored as "", matches a later null or empty one. Non-empty values must
        // be exactly equal.
        if((msg == null || msg.isEmpty()) && (customMessageMap.get(key) == null || customMessageMap.get(key).isEmpty())){
            if((product_status == null || product_status.isEmpty()) && (productStatus.get(key)==null || productStatus.get(key).isEmpty())){
                return true;

            }else if(productStatus.get(key)!= null && product_status!=null && productStatus.get(key).equals(product_status)){
                return true;
            }

        }else if( customMessageMap.get(key)!= null && msg!= null && customMessageMap.get(key).equals(msg)){
            if((product_status == null || product_status.isEmpty()) && (productStatus.get(key)==null || productStatus.get(key).isEmpty())){
                return true;
            }else if(productStatus.get(key)!= null && product_status!=null && productStatus.get(key).equals(product_status)){
                return true;
            }
        }

        return false;
    }

    private Set<String> getProductKeys(String product_id){
        Set<String> product_keys=new HashSet<>();
        for(String key:this.productKeysMap.keySet()){
            if(productKeysMap.get(key).equals(product_id)){
                product_keys.add(key);
            }
        }
        return product_keys;
    }

    private void calculateSubTotal() {
        if(!isOfferAppliedOnCart()){    // avoid sub-total calc, if offer applied on cart.
                cartSubTotal = 0;
            // Sums only when the quantity, toppings and product-id maps have the same size;
            // otherwise the subtotal stays 0 and an error is logged. Each line adds quantity times
            // unit price, so 2 units at 100 with a 20 add-on give 240.
            if (this.productKeysMap.size() == this.productQty.size() && this.productKeysMap.size() == this.productToppings.size()) {
                for (String key : this.productKeysMap.keySet()) {
                    cartSubTotal += this.productQty.get(key) * getProductPriceForKey(key);
                }
            } else {
                Log.e(TAG, "Inconsistency detected in cart! All maps sizes are not equal!!");
            }
        }
    }

    private void setSubTotal(double subTotal){
        cartSubTotal = subTotal;
    }

    public void setApiResponse(Map<String,String> apiResponse) {
            // Unless OFFERSTATUS is "true" in any case, offers are cleared, so the notify call
            // below recalculates and replaces the server subtotal with the item sum. When it is
            // true, the server value is kept. SUBTOTAL must be present and numeric, or
            // Double.parseDouble throws.
            if(!Boolean.parseBoolean(apiResponse.get("OFFERSTATUS"))){
                appliedOffers.clear();
            }
            setSubTotal(Double.parseDouble(apiResponse.get("SUBTOTAL")));
            setOrderId(apiResponse.get("ORDERID"));
            notifyCartChanged(false);
    }

    /**
     * Starts from PriceAndCurrency's base price for the product and adds each selected add-on's
     * price. An add-on tied to a property counts only if that property id is also among the
     * toppings: for add-on X priced 10 under property P, toppings {X} add nothing, while {X, P}
     * add 10.
     */
    public double getProductPriceForKey(String product_key){
        String product_id = this.productKeysMap.get(product_key);
        // The product must be in the catalogue and have a non-null add-on list, or the add-on
        // loops below fail.
        StoreProduct product = this.catalogue.getStoreProduct(product_id);
        Set<String> toppings = this.productToppings.get(product_key);

        double product_price = PriceAndCurrency.getProductPrice(product);

        // Distinct property ids referenced by the product's add-ons
        List<String> propertyIds = new ArrayList<>();

        for(AddOn addOn: product.getProductAddons()){
            if(addOn.getPropProductId()!=null && !propertyIds.contains(addOn.getPropProductId())){
                propertyIds.add(addOn.getPropProductId());
            }
        }

        List<String> selectedPropertyIds =  new ArrayList<>();

        if(propertyIds.size()!=0 && toppings != null){
            for(String propertyId : propertyIds){
                if(toppings.contains(propertyId)){
                    selectedPropertyIds.add(propertyId);
                }
            }
        };

        if(toppings != null){
            for(AddOn addOn: product.getProductAddons()){
                if(toppings.contains(addOn.getAddonProductId())){
                    if(addOn.getPropProductId() == null || (addOn.getPropProductId()!=null && selectedPropertyIds.contains(addOn.getPropProductId()))) {
                        product_price += addOn.getPrice();
                    }
                }
            }
        }

        return product_price;
    }

    public Set<String> getProductAddOns(String product_key){
        return product_key != null? this.productToppings.get(product_key) : null;
    }

    /**
     * Returns false as soon as one line's product has services but doesn't enable the order type.
     * Products with no services are skipped, and an empty cart returns true.
     */
    public boolean isRelatedProductsExist(OrderType orderType) {
        Set<String> productKeys = this.productKeysMap.keySet();
        for(String key : productKeys){
            String productId = getProductIdForKey(key);
            StoreProduct product = catalogue.getStoreProduct(productId);

            if(product.getServices() == null)
                continue;
            if(! product.isOrderTypeEnabled(orderType)) {

                return false;
            }
        }
        return true;
    }

    public String getTableNo() {
        return tableNo;
    }

    public void setTableNo(String tableNo) {
        this.tableNo = tableNo;
    }
}
