/*
 * Shows a product's add-on categories in a RecyclerView, one row per category with the names of
 * its chosen add-ons, and opens a radio or checkbox dialog when a row is tapped. The current
 * choice lives in chosenToppingsCategoryMap, a map from category id to chosen add-on ids that the
 * caller hands in and this class changes in place. refresh builds the default choice, filters
 * add-ons by the chosen property through getCategoriesAndAddOns, keeps only categories that still
 * have add-ons to show, and writes the total from calculateProductPrice into the price view.
 * Dialogs write their result back into the shared map. Closing any dialog recomputes the price and
 * rebinds the rows, and picking a different property reruns refresh.
 */
package com.briravan.foodcart.adapters;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briravan.foodcart.MainActivity;
import com.briravan.foodcart.R;
import com.briravan.foodcart.app.CatalogueSingleton;
import com.briravan.foodcart.dto.AddOn;
import com.briravan.foodcart.dto.Category;
import com.briravan.foodcart.dto.StoreProduct;
import com.briravan.foodcart.util.ImageUtil;
import com.briravan.foodcart.util.PriceAndCurrency;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AddOnCategoryAdapter extends RecyclerView.Adapter<AddOnCategoryAdapter.AddOnCategoryHolder> {

    private static final String TAG = "ADDONCATADAPTER";

    private MainActivity activity;
    private List<Category> categories;
    /**
     * Add-ons shown per category id after filtering by the chosen property; refresh replaces it,
     * and without a property category it is the very map held in allCategoryAddOnMap.
     */
    private Map<String, List<AddOn>> categoryAddOnMap;
    /**
     * Every add-on of the product per category id, as handed in; refresh reads it but never
     * filters it.
     */
    private Map<String, List<AddOn>> allCategoryAddOnMap;
    /**
     * Shared with the caller and changed in place: category id to the add-on product ids chosen in
     * it, read for row text and for the price.
     */
    private Map<String, List<String>> chosenToppingsCategoryMap;
    private CatalogueSingleton catalogue;
    private StoreProduct product;
    private TextView tv_product_price;
    /**
     * Id of the category whose isProperty is true, set by refresh; it stays null when the product
     * has no such category.
     */
    private String propertyCategory;

    /**
     * Set when a non-property dialog's Done is pressed and cleared when the property changes, so a
     * property change warns only if other categories were confirmed since the last property
     * change.
     */
    private boolean showMessage = false;

    /**
     * With isEdit true the caller's chosen map is kept as given; with false refresh fills it with
     * the product's default selections, clearing it first when a property category exists.
     */
    public AddOnCategoryAdapter(MainActivity activity,
                                Map<String, List<AddOn>> productAllToppingsAndCategories,
                                Map<String, List<String>> chosenToppingsCategoryMap,
                                TextView tv_product_price,
                                StoreProduct product,
                                boolean isEdit) {
        long startTime = LoggingWithTime.startTime();
        this.activity = activity;
        this.catalogue = activity.getCatalogue();
        this.product = product;
        this.tv_product_price = tv_product_price;

        this.allCategoryAddOnMap = productAllToppingsAndCategories;
        this.chosenToppingsCategoryMap = chosenToppingsCategoryMap;

        // refresh reads catalogue, product and tv_product_price, so those fields must be assigned
        // before this call.
        refresh(null, isEdit);
        LoggingWithTime.getRunDurnation(TAG, "AddOnCategoryAdapter", startTime);
    }

    @Override
    public AddOnCategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        // Inflating with a null parent means the row root's layout_width and layout_height from
        // XML are not applied.
        return new AddOnCategoryHolder(layoutInflater.inflate(R.layout.new_addon_category_list_item, null));
    }

    @Override
    public void onBindViewHolder(AddOnCategoryHolder holder, int position) {
        long startTime = LoggingWithTime.startTime();

        int adapterPosition = holder.getAdapterPosition();
        final Category category = categories.get(adapterPosition);
        holder.tv_category_name.setText(category.getCategoryName());

        String toppings = "";

        // Row text joins the names of the chosen ids with ", " and no trailing separator, e.g. ids
        // for Cheese and Olives give "Cheese, Olives"; each id must resolve in the catalogue or
        // getProductName is called on null.
        List<String> addOnIds = chosenToppingsCategoryMap.get(category.getCategoryId());

        if (addOnIds != null && addOnIds.size() > 0) {
            for (int i = 0; i < addOnIds.size(); i++) {
                if (i != addOnIds.size() - 1) {
                    toppings = toppings + catalogue.getProduct(addOnIds.get(i)).getProductName() + ", ";
                } else {
                    toppings = toppings + catalogue.getProduct(addOnIds.get(i)).getProductName();
                }
            }
        }

        if (!toppings.isEmpty()) {
            holder.tv_toppings.setText(toppings);
        } else {
            holder.tv_toppings.setText(activity.getString(R.string.no_toppings));
        }

        List<AddOn> addOns = categoryAddOnMap.get(category.getCategoryId());
        // The required label is hidden only when the first add-on of the filtered list has min 0;
        // a missing or empty list shows it. Opening a dialog sorts this list by price in place, so
        // the first element can change.
        if (addOns != null && addOns.size() > 0 && addOns.get(0).getMin() == 0) {
            holder.tv_required.setVisibility(View.GONE);
        } else {
            holder.tv_required.setVisibility(View.VISIBLE);
        }

        // The current filtered list is looked up at click time, so a property change made after
        // binding is already reflected.
        holder.card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAddOnListDialog(category, chosenToppingsCategoryMap,
                        categoryAddOnMap.get(category.getCategoryId()));
            }
        });

        ImageUtil.changeImageColorToPrimary(activity, holder.iv_forward_icon);

        LoggingWithTime.getRunDurnation(TAG, "onBindViewHolder", startTime);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Returns the live map; refresh may empty it and assign a new one, so a reference kept from
     * here can go stale.
     */
    public Map<String, List<AddOn>> getCategoryAddOnMap() {
        return this.categoryAddOnMap;
    }

    private void createAddOnListDialog(Category category, Map<String, List<String>> chosenToppingsCategoryMap,
                                       List<AddOn> addOns) {
        long startTime = LoggingWithTime.startTime();
        if (addOns != null && addOns.size() != 0) {
            // Sorts the list held in categoryAddOnMap in place, cheapest first; when no property
            // filter applies this is the caller's own list from allCategoryAddOnMap.
            Collections.sort(addOns, new Comparator<AddOn>() {
                @Override
                public int compare(AddOn lhs, AddOn rhs) {
                    return Double.compare(lhs.getPrice(), rhs.getPrice());
                }
            });

            // The limits are read from the cheapest add-on alone, so every add-on in a category is
            // taken to carry the same min and max.
            AddOn addOn = addOns.get(0);
            int min = addOn.getMin();
            int max = addOn.getMax();
            // Example: min 0, max -1 with five add-ons opens a checkbox list allowing 0 to 5; min
            // 1, max 1 opens a radio list; min 0, max 1 opens a checkbox list allowing at most
            // one.
            if (min == 0 && max == -1) {
                max = addOns.size();
                createAddOnCheckBoxListDialog(category, chosenToppingsCategoryMap, addOns, min, max);
            } else if (min == 1 && max == 1) {
                createAddOnRadioListDialog(category, chosenToppingsCategoryMap, addOns);
            } else if (min == 0 && max == 1) {
                createAddOnCheckBoxListDialog(category, chosenToppingsCategoryMap, addOns, 0, 1);
            } else if (min <= max && min >= 0 && max > 0) {
                createAddOnCheckBoxListDialog(category, chosenToppingsCategoryMap, addOns, min, max);
            }
        }
        LoggingWithTime.getRunDurnation(TAG, "createAddOnListDialog", startTime);
    }

    private void createAddOnRadioListDialog(final Category category,
                                            final Map<String, List<String>> chosenToppingsCategoryMap,
                                            List<AddOn> addOns) {
        long startTime = LoggingWithTime.startTime();
        // The dialog fills the screen width, wraps its height and is centred; it is cancelable, so
        // back or an outside tap dismisses it and still runs the dismiss listener.
        final Dialog dialog_list_addons = new Dialog(activity);
        dialog_list_addons.setCancelable(true);
        dialog_list_addons.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_list_addons.setContentView(R.layout.new_dialog_with_two_buttons);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog_list_addons.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog_list_addons.getWindow().setAttributes(lp);

        TextView title = (TextView) (dialog_list_addons.findViewById(R.id.tv_title));
        title.setText(category.getCategoryName());

        TextView title_tag = (TextView) (dialog_list_addons.findViewById(R.id.tv_title_tag));
        // A radio list always selects one item, so the hint is formatted with 1.
        title_tag.setText(String.format(
                activity.getString(R.string.select_addon_p1), 1));

        RecyclerView addOnsList = (RecyclerView) (dialog_list_addons.findViewById(R.id.rv_addon_list));
        addOnsList.setLayoutManager(new LinearLayoutManager(activity));
        final RadioGroupAdapter radioGroupAdapter = new RadioGroupAdapter(activity, addOns, catalogue);
        addOnsList.setAdapter(radioGroupAdapter);

        List<String> selectedAddOns = chosenToppingsCategoryMap.get(category.getCategoryId());
        // A saved choice is preselected only when the category holds exactly one id; otherwise the
        // list opens with nothing selected.
        if (selectedAddOns != null && selectedAddOns.size() == 1) {
            radioGroupAdapter.setSelectedAddOn(selectedAddOns.get(0));
        }

        dialog_list_addons.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_list_addons.dismiss();
            }
        });

        dialog_list_addons.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done without a selection keeps the dialog open and shows a toast.
                String selectedAddon = radioGroupAdapter.getSelectedAddOn();
                if (selectedAddon == null) {
                    Toast.makeText(activity,
                            activity.getString(R.string.select_one_item), Toast.LENGTH_LONG).show();
                } else {
                    // Changing the property resets every other selection through refresh(),
                    // because the available add-ons depend on the property; a first pick counts
                    // as a change. Picking the same property again changes nothing.
                    if (category.isProperty()) {
                        List<String> addOns = chosenToppingsCategoryMap.get(category.getCategoryId());
                        if (addOns == null) {
                            addOns = new ArrayList<String>();
                        }

                        if (addOns.size() == 0 || !addOns.get(0).equals(selectedAddon)) {
                            // The clear warning is shown only if another category was confirmed
                            // since the last property change; resetting the flag keeps the next
                            // change quiet until another category is confirmed.
                            if (showMessage) {
                                Toast.makeText(activity,
                                        activity.getResources().getString(R.string.dialog_selection_clear_message), Toast.LENGTH_LONG).show();

                            }
                            showMessage = false;
                            addOns.clear();
                            addOns.add(selectedAddon);
                            chosenToppingsCategoryMap.put(category.getCategoryId(), addOns);
                            // refresh with isEdit false empties the whole chosen map, including
                            // the list just stored, and rebuilds it from the defaults for the new
                            // property; the property id comes back only if it appears among
                            // product.getProductAddons().
                            refresh(selectedAddon, false);
                            notifyDataSetChanged();
                        }
                        dialog_list_addons.dismiss();
                    } else {
                        // Confirming a non-property choice arms the warning for a later property
                        // change.
                        showMessage = true;
                        List<String> addOns = chosenToppingsCategoryMap.get(category.getCategoryId());
                        if (addOns == null) {
                            addOns = new ArrayList<String>();
                        }
                        // The category keeps exactly one id, reusing its existing list object when
                        // there is one.
                        addOns.clear();
                        addOns.add(selectedAddon);
                        chosenToppingsCategoryMap.put(category.getCategoryId(), addOns);
                        dialog_list_addons.dismiss();
                    }
                }
            }
        });

        dialog_list_addons.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs after Done, Cancel and back alike, so the price and rows are refreshed even
                // when nothing changed.
                tv_product_price.setText(PriceAndCurrency.getPriceWithFormat(
                        calculateProductPrice()));
                notifyDataSetChanged();
            }
        });

        dialog_list_addons.show();
        LoggingWithTime.getRunDurnation(TAG, "createAddOnRadioListDialog", startTime);
    }

    private void createAddOnCheckBoxListDialog(final Category category,
                                               final Map<String, List<String>> chosenToppingsCategoryMap,
                                               List<AddOn> addOns, final int min, final int max) {
        long startTime = LoggingWithTime.startTime();
        final Dialog dialog_list_addons = new Dialog(activity);
        dialog_list_addons.setCancelable(true);
        dialog_list_addons.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_list_addons.setContentView(R.layout.new_dialog_with_two_buttons);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog_list_addons.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog_list_addons.getWindow().setAttributes(lp);

        TextView title = (TextView) (dialog_list_addons.findViewById(R.id.tv_title));
        title.setText(category.getCategoryName());

        final TextView title_tag = (TextView) (dialog_list_addons.findViewById(R.id.tv_title_tag));

        // Hint rule, checked in order: e.g. min 2, max 2 gives p1 with 2; min 0, max equal to the
        // list size gives p5; min 1, max equal to the size gives p2 with 1; min 0, max 2 of 4
        // items gives p3 with 2; min 1, max 3 of 5 gives p4 with 1 and 3.
        if (min == max || (min == 0 && max == 1)) {
            title_tag.setText(String.format(
                    activity.getString(R.string.select_addon_p1), max));
        } else if (max == addOns.size() && min == 0) {
            title_tag.setText(activity.getString(R.string.select_addon_p5));
        } else if (max == addOns.size() && min > 0) {
            title_tag.setText(String.format(
                    activity.getString(R.string.select_addon_p2), min));
        } else if (min == 0 && max > min && max < addOns.size()) {
            title_tag.setText(String.format(
                    activity.getString(R.string.select_addon_p3), max));
        } else if (min > 0 && max > 0 && min < max) {
            title_tag.setText(String.format(
                    activity.getString(R.string.select_addon_p4), min, max));
        } else {
            // Reached for example with min 0 and a max above the list size, where no hint fits.
            title_tag.setVisibility(View.GONE);
        }

        RecyclerView addOnsList = (RecyclerView) (dialog_list_addons.findViewById(R.id.rv_addon_list));
        addOnsList.setLayoutManager(new LinearLayoutManager(activity));
        // The category's current id list, null when it has no entry yet, goes to CheckBoxAdapter
        // together with the min and max limits.
        final CheckBoxAdapter checkBoxAdapter = new CheckBoxAdapter(activity, addOns,
                chosenToppingsCategoryMap.get(category.getCategoryId()), catalogue, min, max);
        addOnsList.setAdapter(checkBoxAdapter);

        dialog_list_addons.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_list_addons.dismiss();
            }
        });

        dialog_list_addons.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the count check, so a rejected Done also arms the
                // property-change warning.
                showMessage = true;
                List<String> addOns = chosenToppingsCategoryMap.get(category.getCategoryId());
                if (addOns == null) {
                    addOns = new ArrayList<String>();
                }

                List<String> selectedAddons = checkBoxAdapter.getSelectedAddOns();
                // The count must lie within min and max inclusive; e.g. with min 1 and max 3,
                // picking 0 or 4 is rejected and 2 is saved, and a min of 0 can store an empty
                // list.
                if (min <= selectedAddons.size() && max >= selectedAddons.size()) {
                    addOns.clear();
                    addOns.addAll(selectedAddons);
                    chosenToppingsCategoryMap.put(category.getCategoryId(), addOns);
                    dialog_list_addons.dismiss();
                } else {
                    // The rejection toast reuses the hint text set above as its message.
                    Toast.makeText(activity,
                            title_tag.getText(), Toast.LENGTH_LONG).show();
                }
            }
        });

        dialog_list_addons.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                tv_product_price.setText(PriceAndCurrency.getPriceWithFormat(
                        calculateProductPrice()));
                notifyDataSetChanged();
            }
        });

        dialog_list_addons.show();
        LoggingWithTime.getRunDurnation(TAG, "createAddOnCheckBoxListDialog", startTime);
    }

    /**
     * Rebuilds the shown categories, the filtered add-on map and, when isEdit is false, the chosen
     * map; propertyId is the newly picked property, or null to fall back to the product's default.
     */
    private void refresh(String propertyId, boolean isEdit) {
        long startTime = LoggingWithTime.startTime();
        List<Category> allToppingCategories = this.catalogue.getToppingCategories();
        Map<String, Category> allToppingCategoriesMap = new HashMap<>();
        for (int i = 0; i < allToppingCategories.size(); i++) {
            Category categoryTemp = allToppingCategories.get(i);
            allToppingCategoriesMap.put(categoryTemp.getCategoryId(), categoryTemp);
        }

        List<Category> allCategories = new ArrayList<>();
        // The property category is put at index 0 and the rest follow allCategoryAddOnMap's key
        // order; if several categories are properties, each goes to the front and propertyCategory
        // ends as the last one seen.
        for (String category_id : this.allCategoryAddOnMap.keySet()) {
            // Every key of allCategoryAddOnMap must be one of the catalogue's topping categories,
            // or get returns null and isProperty throws.
            if (allToppingCategoriesMap.get(category_id).isProperty()) {
                allCategories.add(0, allToppingCategoriesMap.get(category_id));
                propertyCategory = category_id;
            } else {
                allCategories.add(allToppingCategoriesMap.get(category_id));
            }
        }

        Set<AddOn> addOns = product.getProductAddons();
        if (propertyCategory != null && isEdit == false) {
            chosenToppingsCategoryMap.clear();
            // With no property passed, the default is the property category's selected add-on; if
            // several are marked selected the loop keeps the last.
            if (propertyId == null) {
                List<AddOn> props = allCategoryAddOnMap.get(propertyCategory);
                for (AddOn property : props) {
                    if (property.isSelect()) {
                        propertyId = property.getAddonProductId();
                    }
                }
            }

            if (propertyId != null) {
                for (AddOn addOn : addOns) {
                    String categoryIdTemp = catalogue.getProduct(addOn.getAddonProductId()).getCategory().getCategoryId();
                    // Non-property defaults are kept when they belong to no property or to the
                    // chosen one; the contains check stops an id from being listed twice.
                    if (!categoryIdTemp.equals(propertyCategory) && addOn.isSelect()) {
                        if (addOn.getPropProductId() == null ||
                                (addOn.getPropProductId() != null &&
                                        addOn.getPropProductId().equals(propertyId))) {
                            List<String> addOnList = chosenToppingsCategoryMap.get(categoryIdTemp);
                            if (addOnList == null) {
                                addOnList = new ArrayList<String>();
                            }
                            if (!addOnList.contains(addOn.getAddonProductId())) {
                                addOnList.add(addOn.getAddonProductId());
                            }
                            chosenToppingsCategoryMap.put(categoryIdTemp, addOnList);
                        }
                    } else if (categoryIdTemp.equals(propertyCategory)) {
                        // In the property category only the chosen property's id is recorded,
                        // whether or not it is marked selected.
                        if (addOn.getAddonProductId().equals(propertyId)) {
                            List<String> addOnList = chosenToppingsCategoryMap.get(categoryIdTemp);
                            if (addOnList == null) {
                                addOnList = new ArrayList<String>();
                            }
                            if (!addOnList.contains(addOn.getAddonProductId())) {
                                addOnList.add(addOn.getAddonProductId());
                            }
                            chosenToppingsCategoryMap.put(categoryIdTemp, addOnList);
                        }
                    }
                }
            } else {
                // No default property exists, so every default-selected add-on is recorded without
                // a property filter.
                for (AddOn addOn : addOns) {
                    String categoryIdTemp = catalogue.getProduct(addOn.getAddonProductId()).getCategory().getCategoryId();
                    if (addOn.isSelect()) {
                        List<String> addOnList = chosenToppingsCategoryMap.get(categoryIdTemp);
                        if (addOnList == null) {
                            addOnList = new ArrayList<String>();
                        }

                        if (!addOnList.contains(addOn.getAddonProductId())) {
                            addOnList.add(addOn.getAddonProductId());
                        }

                        chosenToppingsCategoryMap.put(categoryIdTemp, addOnList);
                    }
                }
            }
        } else if (isEdit == false){
            for (AddOn addOn : addOns) {
                String categoryIdTemp = catalogue.getProduct(addOn.getAddonProductId()).getCategory().getCategoryId();
                if (addOn.isSelect()) {
                    List<String> addOnList = chosenToppingsCategoryMap.get(categoryIdTemp);
                    if (addOnList == null) {
                        addOnList = new ArrayList<String>();
                    }

                    if (!addOnList.contains(addOn.getAddonProductId())) {
                        addOnList.add(addOn.getAddonProductId());
                    }

                    chosenToppingsCategoryMap.put(categoryIdTemp, addOnList);
                }
            }
        }

        // The first recorded id of the property category is the chosen property and drives the
        // filter.
        if (propertyCategory != null) {
            List<String> properties = chosenToppingsCategoryMap.get(propertyCategory);
            // A property category with nothing chosen shows the add-ons that
            // getCategoriesAndAddOns finds without a property id: only the property category
            // when none of its add-ons is selected by default.
            if (properties != null && properties.size() > 0) {

                if (this.categoryAddOnMap == null) {
                    this.categoryAddOnMap = new HashMap<>();
                }

                // Clearing empties the previous map object before a new one is assigned, so
                // references obtained earlier from getCategoryAddOnMap see it empty.
                this.categoryAddOnMap.clear();
                this.categoryAddOnMap = getCategoriesAndAddOns(this.allCategoryAddOnMap, properties.get(0));
            } else {
                this.categoryAddOnMap = getCategoriesAndAddOns(this.allCategoryAddOnMap, null);
            }
        } else {
            categoryAddOnMap = allCategoryAddOnMap;
        }

        if (this.categories == null) {
            this.categories = new ArrayList<Category>();
        }
        this.categories.clear();
        // Only categories with at least one add-on left after filtering become rows, in the order
        // built above.
        for (Category category : allCategories) {
            List<AddOn> addOnsToDisplay = this.categoryAddOnMap.get(category.getCategoryId());
            if (addOnsToDisplay != null && addOnsToDisplay.size() > 0) {
                this.categories.add(category);
            }
        }

        // The price view is updated here as well, so it is right both on construction and after a
        // property change.
        tv_product_price.setText(PriceAndCurrency.getPriceWithFormat(calculateProductPrice()));
        LoggingWithTime.getRunDurnation(TAG, "refresh", startTime);
    }

    /**
     * Filters each category's add-ons to those with no property or with the given property; e.g.
     * for propertyId P2, add-ons tied to none, P1 and P2 keep the first and the last.
     */
    private Map<String, List<AddOn>> getCategoriesAndAddOns(Map<String, List<AddOn>> allCategoriesAddOns,
                                                            String propertyId) {
        long startTime = LoggingWithTime.startTime();
        Map<String, List<AddOn>> categoriesAndAddOns = new HashMap<>();
        // A null propertyId makes this method look up the default-selected property itself.
        // Refresh passes null only while no property is chosen.
        if (propertyId == null) {
            Category propertyCategory = null;
            boolean found = false;
            // The property category is found here through catalogue.getCategory, not the
            // topping-category list used by refresh; the first match in key order wins.
            for (String category_id : allCategoriesAddOns.keySet()) {
                propertyCategory = this.catalogue.getCategory(category_id);
                if (propertyCategory != null && propertyCategory.isProperty()) {
                    found = true;
                    break;
                }
            }

            if (found) {
                // As in refresh, the last add-on marked selected becomes the default property.
                for (AddOn addOn : allCategoriesAddOns.get(propertyCategory.getCategoryId())) {
                    if (addOn.isSelect()) {
                        propertyId = addOn.getAddonProductId();
                    }
                }
                if (propertyId != null) {
                    for (String category_id : allCategoriesAddOns.keySet()) {
                        List<AddOn> allAddOns = allCategoriesAddOns.get(category_id);
                        List<AddOn> addOns = new ArrayList<>();

                        for (AddOn addOn : allAddOns) {
                            if ((addOn.getPropProductId() != null && addOn.getPropProductId().equals(propertyId)) ||
                                    addOn.getPropProductId() == null) {
                                addOns.add(addOn);
                            }
                        }

                        categoriesAndAddOns.put(category_id, addOns);
                    }
                    LoggingWithTime.getRunDurnation(TAG, "getCategoriesAndAddOns", startTime);
                    return categoriesAndAddOns;
                } else {
                    // No default property: the result holds only the property category, sharing
                    // the caller's list, so refresh shows no other row until a property is picked.
                    categoriesAndAddOns.put(propertyCategory.getCategoryId(),
                            allCategoriesAddOns.get(propertyCategory.getCategoryId()));
                    LoggingWithTime.getRunDurnation(TAG, "getCategoriesAndAddOns", startTime);
                    return categoriesAndAddOns;
                }

            } else {
                LoggingWithTime.getRunDurnation(TAG, "getCategoriesAndAddOns", startTime);
                // No property category: the input map itself is returned, not a copy.
                return allCategoriesAddOns;
            }
        } else {
            for (String category_id : allCategoriesAddOns.keySet()) {
                List<AddOn> allAddOns = allCategoriesAddOns.get(category_id);
                List<AddOn> addOns = new ArrayList<>();

                for (AddOn addOn : allAddOns) {
                    if ((addOn.getPropProductId() != null && addOn.getPropProductId().equals(propertyId)) ||
                            (addOn.getPropProductId() == null)) {
                        addOns.add(addOn);
                    }
                }

                categoriesAndAddOns.put(category_id, addOns);
            }
        }
        LoggingWithTime.getRunDurnation(TAG, "getCategoriesAndAddOns", startTime);
        return categoriesAndAddOns;
    }

    /**
     * Returns the base price plus the price of each product add-on whose id is chosen; e.g. base
     * 8.00 with property P1 at 2.00 and a Cheese entry for P1 at 1.50 gives 11.50.
     */
    private double calculateProductPrice() {
        long startTime = LoggingWithTime.startTime();
        Set<String> selectedAddOns = new HashSet<>();
        String propertyId = null;
        for (String category_id : chosenToppingsCategoryMap.keySet()) {
            selectedAddOns.addAll(chosenToppingsCategoryMap.get(category_id));
            // The first id in the property category's list is taken as the chosen property.
            if (propertyId == null && propertyCategory != null && propertyCategory.equals(category_id)) {
                propertyId = chosenToppingsCategoryMap.get(category_id).get(0);
            }
        }
        double product_price = PriceAndCurrency.getProductPrice(product);
        // No chosen property: any product add-on whose id is chosen adds its price.
        if (propertyId == null) {
            for (AddOn addOn : product.getProductAddons()) {
                if (selectedAddOns.contains(addOn.getAddonProductId())) {
                    product_price += addOn.getPrice();
                }
            }
        } else {
            // If the product lists one add-on id under several properties, only entries with no
            // property or with the chosen one are added, so a topping is not charged at another
            // property's price.
            for (AddOn addOn : product.getProductAddons()) {
                if (selectedAddOns.contains(addOn.getAddonProductId()) &&
                        (addOn.getPropProductId() == null ||
                                (addOn.getPropProductId() != null && addOn.getPropProductId().equals(propertyId)))) {
                    product_price += addOn.getPrice();
                }
            }
        }

        LoggingWithTime.getRunDurnation(TAG, "calculateProductPrice", startTime);
        return product_price;
    }

    /**
     * Holds the views of one category row; the whole row view doubles as the click target.
     */
    public static class AddOnCategoryHolder extends RecyclerView.ViewHolder {

        View card_view;
        TextView tv_category_name;
        TextView tv_toppings;
        TextView tv_required;
        ImageView iv_forward_icon;

        public AddOnCategoryHolder(View itemView) {
            super(itemView);
            long startTime = LoggingWithTime.startTime();
            this.card_view = itemView;

            tv_category_name = (TextView) itemView.findViewById(R.id.tv_category_name);

            tv_toppings = (TextView) itemView.findViewById(R.id.tv_toppings);

            tv_required = (TextView) itemView.findViewById(R.id.tv_required);

            iv_forward_icon = (ImageView) itemView.findViewById(R.id.iv_forward_icon);
            LoggingWithTime.getRunDurnation(TAG, "AddOnCategoryHolder", startTime);
        }
    }
}
