/*
 * Holds one shared, in-memory copy of a store's catalogue and the customer's current store and
 * order-type choices, backed by CatalogueStorage for values that persist. setStoreProducts
 * rebuilds three id-keyed maps and a synthetic root category. The category and product queries
 * then walk that tree to find the ids under a category and filter products by the selected order
 * type. The selected store, order type and delivery location are read lazily from storage the
 * first time they are needed. initCatalogue must run before getCatalogueSingleton returns anything
 * but null.
 */
package com.briravan.foodcart.app;

import android.content.Context;

import com.briravan.foodcart.constants.CatalogLayout;
import com.briravan.foodcart.constants.CatalogueType;
import com.briravan.foodcart.constants.OrderType;
import com.briravan.foodcart.dto.AddOn;
import com.briravan.foodcart.dto.Category;
import com.briravan.foodcart.dto.Event;
import com.briravan.foodcart.dto.Offer;
import com.briravan.foodcart.dto.ProductView;
import com.briravan.foodcart.dto.Promo;
import com.briravan.foodcart.dto.Store;
import com.briravan.foodcart.dto.StoreProduct;
import com.briravan.foodcart.storage.CatalogueStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CatalogueSingleton {

    /**
     * The only instance; initCatalogue replaces it, so any reference taken before a later
     * initCatalogue keeps pointing at the old catalogue.
     */
    private static CatalogueSingleton catalogueSingleton;
    private boolean isLoaded = false;
    private CatalogLayout catalogLayout = CatalogLayout.DEFAULT_LAYOUT;
    private CatalogueStorage catalogueStorage;
    /**
     * Keyed by product id; filled together with storeProducts so both maps always hold the same
     * ids.
     */
    private Map<String, ProductView> productViews;
    /**
     * Category id to the ids of the products whose own category is that id; products of
     * subcategories are not included here.
     */
    private Map<String, List<String>> categoriesProductsMap;
    private Map<String, StoreProduct> storeProducts;
    /**
     * Synthetic root built by setStoreProducts; null until then, and findCategory dereferences it,
     * so category queries need setStoreProducts to have run first.
     */
    private Category mainCategory;
    private Store selected_store;
    private OrderType selected_order_type;
    /**
     * Set to -1 by clearCatalogue; otherwise it holds the id from setSelectedOrderType or from
     * storage.
     */
    private long selected_location;
    private List<Promo> promos;
    private List<Event> events;
    private List<Offer> offers;
    private OnOrderTypeChangedListener orderTypeChangedListener;

    private static final String TAG = "CATALOGUE";

    /**
     * Only one listener is held; setting another replaces it.
     */
    public interface OnOrderTypeChangedListener {
        void onOrderTypeChanged(OrderType order_type);
    }

    private CatalogueSingleton() {
    }

    private CatalogueSingleton(Context context) {
        this.productViews = new HashMap<>();
        this.categoriesProductsMap = new HashMap<>();
        this.storeProducts = new HashMap<>();
        catalogueStorage = new CatalogueStorage(context);
    }

    public static void initCatalogue(Context context) {
        // Creates the maps and storage, so the maps are never null on an instance built here.
        catalogueSingleton = new CatalogueSingleton(context);
    }

    public static CatalogueSingleton getCatalogueSingleton() {
        return catalogueSingleton;
    }

    public void setPromos(List<Promo> promos) {
        this.promos = promos;
    }

    public List<Promo> getPromos() {
        return promos;
    }

    public List<Event> getEvents() {
        return events;
    }

    public void setEvents(List<Event> events) {
        this.events = events;
    }

    public void setOffers(List<Offer> offers) {
        this.offers = offers;
    }

    /**
     * Returns null when no offers were set, and a new list holding every offer when no store is
     * selected. Otherwise it keeps only the offers whose store list has an entry with the selected
     * store's id; an offer is added once for each matching entry.
     */
    public List<Offer> getOffers() {
        List<Offer> tempOfferList = new ArrayList<>();
        if (offers == null) {
            tempOfferList = null;
        } else {
            // Calling getSelectedStore may read the stored default store from CatalogueStorage.
            if (getSelectedStore() == null) {
                tempOfferList.addAll(offers);
            } else {
                Store store;
                List<Store> offerStores;
                for (int i = 0, j = 0; i < offers.size(); i++, j = 0) {
                    offerStores = offers.get(i).getStores();
                    // Offers with no store list are skipped whenever a store is selected, so they
                    // are never shown for any store.
                    if (offerStores == null || offerStores.size() == 0) continue;
                    while (j < offerStores.size()) {
                        store = offerStores.get(j);
                        if (store.getStoreId().equals(getSelectedStore().getStoreId())) {
                            tempOfferList.add(offers.get(i));
                        }
                        j++;
                    }
                }
            }
        }
        return tempOfferList;
    }

    public CatalogLayout getCatalogLayout() {
        return catalogLayout;
    }

    public void setCatalogLayout(CatalogLayout catalogLayout) {
        this.catalogLayout = catalogLayout;
    }

    /**
     * Methods related to store
     */

    public void setDefaultStore(final Store store) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                catalogueStorage.putStore(store);
            }
        }).start();
    }

    public void setSelectedStore(Store store) {
        this.selected_store = store;
    }

    /**
     * Falls back to the stored default store only while no store has been set in memory; the
     * result is cached, and a null read is retried on the next call.
     */
    public Store getSelectedStore() {
        if (selected_store == null) {
            selected_store = catalogueStorage.getStore();
        }
        return selected_store;
    }

    /**
     * Methods related to order type
     */

    public void setDefaultOrderType(final String storeId, final OrderType orderType, final long selectedLocation) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                catalogueStorage.putOrderType(storeId, orderType, selectedLocation);
            }
        }).start();
    }

    /**
     * The listener is told after both fields are updated, so a listener calling
     * getSelectedLocationId sees the new location.
     */
    public void setSelectedOrderType(OrderType orderType, long deliveryLocationId) {
        this.selected_order_type = orderType;
        this.selected_location = deliveryLocationId;

        if (orderTypeChangedListener != null) {
            orderTypeChangedListener.onOrderTypeChanged(selected_order_type);
        }
    }

    /**
     * When no type has been set, loads both the type and the location for the selected store from
     * storage; with no selected store it returns null and loads nothing.
     */
    public OrderType getSelectedOrderType() {
        if (selected_order_type == null && getSelectedStore() != null) {
            this.selected_order_type = catalogueStorage.getOrderType(getSelectedStore().getStoreId());
            this.selected_location = catalogueStorage.getDefaultLocationId(getSelectedStore().getStoreId());
        }
        return selected_order_type;
    }

    /**
     * Called for its side effect: it makes sure the location has been loaded from storage before
     * it is read.
     */
    public long getSelectedLocationId() {
        getSelectedOrderType();
        return this.selected_location;
    }

    public OrderType getDefaultOrderType(String storeId) {
        return catalogueStorage.getOrderType(storeId);
    }

    public long getDefaultLocationSelected(String storeId) {
        return catalogueStorage.getDefaultLocationId(storeId);
    }

    public void setOnOrderTypeChangedListener(OnOrderTypeChangedListener onOrderTypeChangedListener) {
        this.orderTypeChangedListener = onOrderTypeChangedListener;
    }

    /**
     * Methods related to category
     */

    public Category getCategory(String category_id) {
        return findCategory(mainCategory, category_id);
    }

    /**
     * Replaces the whole catalogue under the instance lock. The root category gets one child for
     * each distinct product category, keeping the first Category object seen for an id. Minimum
     * prices are worked out only after the loop, because calculateMinAmountOfAddOns looks up
     * add-on products in storeProducts, which must be fully filled by then. If storeProducts is
     * null, nothing is changed.
     */
    public synchronized void setStoreProducts(Set<StoreProduct> store_products) {
        if (storeProducts != null) {
            storeProducts.clear();
            productViews.clear();
            categoriesProductsMap.clear();

            Map<String, Category> categoryMap = new HashMap<>();
            for (StoreProduct product : store_products) {
                // A product id that appears twice overwrites the earlier entry in both maps, but
                // its id is still appended twice to its category list.
                storeProducts.put(product.getProductView().getProductId(), product);
                productViews.put(product.getProductView().getProductId(), product.getProductView());

                if (categoryMap.get(product.getProductView().getCategory().getCategoryId()) == null) {
                    categoryMap.put(product.getProductView().getCategory().getCategoryId(), product.getProductView().getCategory());
                }

                List<String> productIds;
                // Product ids are appended to the list already held for the category.
                productIds = categoriesProductsMap.get(product.getProductView().getCategory().getCategoryId());
                if (productIds == null) {
                    productIds = new ArrayList<>();
                }
                productIds.add(product.getProductView().getProductId());
                categoriesProductsMap.put(product.getProductView().getCategory().getCategoryId(), productIds);
            }

            List<Category> categoryList = new ArrayList<>();
            categoryList.addAll(categoryMap.values());

            // The root's own id is never matched by findCategory, which only tests children, so
            // passing "CAT" to category queries finds nothing.
            mainCategory = new Category();
            mainCategory.setCategoryId("CAT");
            mainCategory.setCategoryName("Main");
            mainCategory.setCategoryType(CatalogueType.BASE.name());
            mainCategory.setSubCategories(categoryList);

            for (String product_id : storeProducts.keySet()) {
                StoreProduct storeProduct = storeProducts.get(product_id);
                if (storeProduct.getProductView().getProductType() != null && storeProduct.getProductView().getProductType().equals(CatalogueType.BASE.name())) {
                    calculateMinimumPrice(storeProduct);
                }
            }
        }
    }

    /**
     * Collects the products of the category and of all its descendants, with descendants first in
     * depth-first order and the category itself last, keeping only those enabled for the selected
     * order type. It returns null for a null id and an empty list for an unknown id.
     */
    public List<StoreProduct> getStoreProductsByCategory(String category_id) {
        if (category_id != null) {
            List<String> category_ids = getSubCategoryIds(category_id);

            List<StoreProduct> list = new ArrayList<>();
            StoreProduct product;
            List<String> productIdsTemp;
            for (int i = 0, j = 0; i < category_ids.size(); i++, j = 0) {
                productIdsTemp = categoriesProductsMap.get(category_ids.get(i));
                while (productIdsTemp != null && j < productIdsTemp.size()) {
                    product = storeProducts.get(productIdsTemp.get(j));
                    if (product != null && product.isOrderTypeEnabled(getSelectedOrderType())) {
                        list.add(product);
                    }
                    j++;
                }
            }
            return list;
        } else {
            return null;
        }
    }

    /**
     * Same collection as getStoreProductsByCategory, then ordered by ascending priority;
     * Collections.sort is stable, so equal priorities keep their category order.
     */
    public List<StoreProduct> getSortedStoreProductsByCategory(String category_id) {
        if (category_id != null) {
            List<String> category_ids = getSubCategoryIds(category_id);

            List<StoreProduct> list = new ArrayList<>();
            StoreProduct product;
            List<String> productIdsTemp;
            for (int i = 0, j = 0; i < category_ids.size(); i++, j = 0) {
                productIdsTemp = categoriesProductsMap.get(category_ids.get(i));
                while (productIdsTemp != null && j < productIdsTemp.size()) {
                    product = storeProducts.get(productIdsTemp.get(j));
                    if (product != null && product.isOrderTypeEnabled(getSelectedOrderType())) {
                        list.add(product);
                    }
                    j++;
                }
            }

            sortProductsByPriority(list);

            return list;
        } else {
            return null;
        }

    }

    private void sortProductsByPriority(List<StoreProduct> products) {
        if (products != null) {
            Collections.sort(products, new Comparator<StoreProduct>() {
                @Override
                public int compare(StoreProduct lhs, StoreProduct rhs) {
                    // Subtraction gives the sign of the difference, which is correct while
                    // priorities are small enough that it does not overflow int.
                    return lhs.getPriority() - rhs.getPriority();
                }
            });
        }
    }

    public ProductView getProduct(String product_id) {
        return productViews.get(product_id);
    }

    public StoreProduct getStoreProduct(String product_id) {
        return storeProducts.get(product_id);
    }

    /**
     * Groups the product's add-ons by the category of each add-on's own product, e.g. two sauces
     * and one cheese give two keys. It returns null when the product is unknown or not
     * customizable. Each add-on product must be present in productViews, or the lookup throws.
     */
    public Map<String, List<AddOn>> getCategoriesAndToppings(String product_id) {
        Map<String, List<AddOn>> map;
        StoreProduct product = storeProducts.get(product_id);
        if (product != null && product.isCustomizable()) {
            map = new HashMap<>();

            String categoryIdTemp;
            List<AddOn> addOnsTemp;
            Set<AddOn> allAddOns = product.getProductAddons();
            for (AddOn addOn : allAddOns) {
                categoryIdTemp = productViews.get(addOn.getAddonProductId()).getCategory().getCategoryId();
                addOnsTemp = map.get(categoryIdTemp);
                if(addOnsTemp == null) {
                    addOnsTemp = new ArrayList<>();
                }
                addOnsTemp.add(addOn);
                map.put(categoryIdTemp, addOnsTemp);
            }
        } else {
            map = null;
        }
        return map;
    }

    /**
     * Returns every BASE category anywhere in the tree, in depth-first order, that has at least
     * one visible product in its subtree; the check on the type repeats the filter already applied
     * by getBaseSubCategories.
     */
    public List<Category> getBaseCategories() {
        List<Category> subCategories = getBaseSubCategories(mainCategory);
        List<Category> baseCategories = new ArrayList<>();
        for (Category category : subCategories) {
            if (category.getCategoryType().equals(CatalogueType.BASE.name())) {
                if (isProductsExistForCategory(category.getCategoryId())) {
                    baseCategories.add(category);
                }
            }
        }
        return baseCategories;
    }

    /**
     * Returns every ADDON category in the tree, with no check that products exist for it.
     */
    public List<Category> getToppingCategories() {
        List<Category> subCategories = getAddOnSubCategories(mainCategory);
        List<Category> addOnCategories = new ArrayList<>();
        for (int i = 0; i < subCategories.size(); i++) {
            if (subCategories.get(i).getCategoryType().equals(CatalogueType.ADDON.name())) {
                addOnCategories.add(subCategories.get(i));
            }
        }
        return addOnCategories;
    }

    /**
     * True as soon as one product in the subtree qualifies: it has no services, or no order type
     * is selected, or it is enabled for the selected one. It reads selected_order_type directly,
     * so a type that is only in storage and not yet loaded counts as no selection.
     */
    private boolean isProductsExistForCategory(String category_id) {
        if (category_id != null) {
            List<String> category_ids = getSubCategoryIds(category_id);

            StoreProduct storeProduct;
            List<String> productIdsTemp;
            for (int i = 0; i < category_ids.size(); i++) {
                productIdsTemp = categoriesProductsMap.get(category_ids.get(i));
                if (productIdsTemp != null && productIdsTemp.size() != 0) {
                    for (String productId : productIdsTemp) {
                        if (storeProducts.keySet().contains(productId)) {
                            storeProduct = storeProducts.get(productId);
                            if (storeProduct.getServices() == null) {
                                return true;
                            } else {
                                if (selected_order_type != null) {
                                    if (storeProduct.isOrderTypeEnabled(selected_order_type)) {
                                        return true;
                                    }
                                } else if (selected_order_type == null) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Case-insensitive substring match over BASE products only, in HashMap order; an empty term
     * matches every BASE product, and a null term throws.
     */
    public List<StoreProduct> getProductsByName(String partialProductName) {
        List<StoreProduct> products = new ArrayList<>();
        String searchTerm = partialProductName.toLowerCase();
        StoreProduct productTemp;
        for (String product_id : storeProducts.keySet()) {
            productTemp = storeProducts.get(product_id);
            if (productTemp.getProductView().getProductType() != null && productTemp.getProductView().getProductType().equals(CatalogueType.BASE.name())) {
                if (productTemp.getProductView().getProductName().toLowerCase().contains(searchTerm)) {
                    products.add(storeProducts.get(product_id));
                }
            }
        }
        return products;
    }

    /**
     * Resets products and the selection, but leaves mainCategory, promos, events, offers and the
     * layout as they were, so the old category tree stays until the next setStoreProducts.
     */
    public void clearCatalogue() {
        if (productViews == null) {
            productViews = new HashMap<>();
        }
        if (categoriesProductsMap == null) {
            categoriesProductsMap = new HashMap<>();
        }
        if (storeProducts == null) {
            storeProducts = new HashMap<>();
        }
        productViews.clear();
        categoriesProductsMap.clear();
        storeProducts.clear();
        selected_store = null;
        selected_order_type = null;
        // -1 marks no location; getSelectedLocationId reloads the stored value only when the order
        // type is null, which holds right after this reset.
        selected_location = -1;
        isLoaded = false;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setLoaded(boolean loaded) {
        isLoaded = loaded;
    }

    /**
     * Private methods
     */

    /**
     * Methods related to Category Tree under Main category
     *
     * @param category_id to find the given category tree path
     * @return List of category_id's under the given tree path
     */
    private List<String> getSubCategoryIds(String category_id) {
        Category category = findCategory(mainCategory, category_id);
        List<String> subCategoryIds;
        if (category != null) {
            subCategoryIds = getSubCategoryIds(category);
            subCategoryIds.add(category.getCategoryId());
        } else {
            subCategoryIds = new ArrayList<>();
        }
        return subCategoryIds;
    }

    /**
     * Method to get Sub-Categories under a category
     *
     * @param category under the tree path category
     * @return category_id's list under the tree path category
     */
    private List<String> getSubCategoryIds(Category category) {
        List<String> categoryIds = new ArrayList<>();
        if (category != null && category.getSubCategories() != null) {
            for (int i = 0; i < category.getSubCategories().size(); i++) {
                categoryIds.add(category.getSubCategories().get(i).getCategoryId());
                categoryIds.addAll(getSubCategoryIds(category.getSubCategories().get(i)));
            }
        }
        return categoryIds;
    }

    /**
     * Recursion continues below non-BASE categories too, so BASE categories nested under other
     * types are still found.
     */
    private List<Category> getBaseSubCategories(Category category) {
        List<Category> categories = new ArrayList<>();
        if (category != null && category.getSubCategories() != null) {
            for (Category subCategory : category.getSubCategories()) {
                if (subCategory.getCategoryType().equals(CatalogueType.BASE.name())) {
                    categories.add(subCategory);
                }
                categories.addAll(getBaseSubCategories(subCategory));
            }
        }
        return categories;
    }

    private List<Category> getAddOnSubCategories(Category category) {
        List<Category> categories = new ArrayList<>();
        if (category != null && category.getSubCategories() != null) {
            for (int i = 0; i < category.getSubCategories().size(); i++) {
                if (category.getSubCategories().get(i).getCategoryType().equals(CatalogueType.ADDON.name())) {
                    categories.add(category.getSubCategories().get(i));
                }
                categories.addAll(getAddOnSubCategories(category.getSubCategories().get(i)));
            }
        }
        return categories;
    }

    /**
     * Method to get a Category from Store Catalogue
     *
     * @param category    under the tree path category
     * @param category_id the required category to get fetched
     * @return the found out category
     */
    private Category findCategory(Category category, String category_id) {
        Category foundCategory = null;
        if (category.getSubCategories() != null) {
            for (int i = 0; i < category.getSubCategories().size(); i++) {
                if (category.getSubCategories().get(i).getCategoryId().equals(category_id)) {
                    return category.getSubCategories().get(i);
                } else {
                    foundCategory = findCategory(category.getSubCategories().get(i), category_id);
                    if (foundCategory != null) {
                        return foundCategory;
                    }
                }
            }
            return foundCategory;
        } else {
            return foundCategory;
        }
    }

    /**
     * Only runs when both prices are exactly zero, meaning the price comes from add-ons. Add-ons
     * that name a prop product mark which add-on products are props. The cheapest prop is chosen,
     * ties keeping the first found. Its price is then added to the minimum of the other add-ons
     * that name no prop or name the chosen one. Example: props P1 at 5 and P2 at 3 give P2. An
     * add-on tied to P1 is dropped, and the result is 3 plus the minimum of the rest.
     */
    private void calculateMinimumPrice(StoreProduct product) {
        if (product.getProductView().getProductType() != null && product.getProductView().getProductType().equals(CatalogueType.BASE.name())) {
            if (Double.compare(product.getProductPrice1(), 0.0) == 0 && Double.compare(product.getProductPrice2(), 0.0) == 0) {
                Set<AddOn> addOns = product.getProductAddons();
                AddOn propProduct = null;
                Set<String> propProductIds = new HashSet<>();
                for (AddOn addOn : addOns) {
                    if (addOn.getPropProductId() != null) {
                        propProductIds.add(addOn.getPropProductId());
                    }
                }
                if(propProductIds.size() > 0) {
                    for (AddOn addOnTemp : addOns) {
                        if (propProductIds.contains(addOnTemp.getAddonProductId())) {
                            if (propProduct == null || (Double.compare(propProduct.getPrice(), addOnTemp.getPrice()) > 0)) {
                                propProduct = addOnTemp;
                            }
                        }
                    }
                }
                if (propProduct != null) {
                    Set<AddOn> filteredAddOns = new HashSet<>();
                    for (AddOn addOnTemp : addOns) {
                        // Prop add-ons themselves are left out so the chosen prop's price is not
                        // counted a second time.
                        if (!propProductIds.contains(addOnTemp.getAddonProductId())) {
                            if (addOnTemp.getPropProductId() == null || addOnTemp.getPropProductId().equals(propProduct.getAddonProductId())) {
                                filteredAddOns.add(addOnTemp);
                            }
                        }
                    }
                    product.setMinProductPrice(propProduct.getPrice() + calculateMinAmountOfAddOns(filteredAddOns));
                } else {
                    // With no prop add-on found, the minimum is just the required add-ons; an
                    // add-on set with no required picks gives a minimum of 0.
                    product.setMinProductPrice(calculateMinAmountOfAddOns(addOns));
                }
            }
        }
    }

    /**
     * Groups add-ons by the category of their own product, then for each category adds the
     * cheapest add-on's price times that add-on's getMin value. Example: a category with prices
     * 2.0 (min 2) and 4.0 adds 4.0. Each add-on product must be in storeProducts, or the lookup
     * throws.
     */
    private double calculateMinAmountOfAddOns(Set<AddOn> addOns) {
        Map<String, List<AddOn>> categoryAddOnMap = new HashMap<>();
        StoreProduct storeProduct;
        List<AddOn> addOnList;
        for (AddOn addOn : addOns) {
            storeProduct = storeProducts.get(addOn.getAddonProductId());

            addOnList = categoryAddOnMap.get(storeProduct.getProductView().getCategory().getCategoryId());
            if (addOnList == null) {
                addOnList = new ArrayList<>();
            }
            addOnList.add(addOn);

            // Re-sorted after every insert so index 0 is always the cheapest add-on of that
            // category.
            Collections.sort(addOnList, new Comparator<AddOn>() {
                @Override
                public int compare(AddOn lhs, AddOn rhs) {
                    return Double.compare(lhs.getPrice(), rhs.getPrice());
                }
            });

            categoryAddOnMap.put(storeProduct.getProductView().getCategory().getCategoryId(), addOnList);
        }

        double minAmount = 0;
        int min;
        for (String category_id : categoryAddOnMap.keySet()) {
            addOnList = categoryAddOnMap.get(category_id);
            min = 0;
            if (addOnList.size() > 0) {
                // The required count is read from the cheapest add-on only, not from the category
                // or from the other add-ons.
                min = addOnList.get(0).getMin();
            }
            if (min > 0) {
                for (int i = 0; i < min; i++) {
                    minAmount += addOnList.get(0).getPrice();
                }
            }
        }
        return minAmount;
    }
}
