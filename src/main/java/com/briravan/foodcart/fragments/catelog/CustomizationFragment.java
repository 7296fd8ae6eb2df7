package com.briravan.foodcart.fragments.catelog;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.briravan.foodcart.FullImageDisplayActivity;
import com.briravan.foodcart.MainActivity;
import com.briravan.foodcart.R;
import com.briravan.foodcart.adapters.AddOnCategoryAdapter;
import com.briravan.foodcart.app.CartSingleton;
import com.briravan.foodcart.app.CatalogueSingleton;
import com.briravan.foodcart.app.ConfigSingleton;
import com.briravan.foodcart.constants.ItemStatus;
import com.briravan.foodcart.dto.AddOn;
import com.briravan.foodcart.dto.Category;
import com.briravan.foodcart.dto.StoreProduct;
import com.briravan.foodcart.util.ConfigUtil;
import com.briravan.foodcart.util.ImageUtil;
import com.briravan.foodcart.util.PriceAndCurrency;
import com.briravan.foodcart.util.logging.LoggingWithTime;
import com.briravan.foodcart.util.scrollview.ObservableScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CustomizationFragment extends Fragment {

    private static final String TAG = "CUST_DLG_";

    private static final String PRODUCT = "PRODUCT";
    private static final String EDIT_FLAG = "EDIT_FLAG";
    private static final String PRODUCT_KEY = "PRODUCT_KEY";
    private ConfigUtil config = ConfigSingleton.getConfigSingleton().getConfigUtil();
    private View root_view;
    private Map<String, List<String>> chosenCategoryToppingMap;
    AddOnCategoryAdapter addOnCategoryAdapter;

    MainActivity activity;
    EditText etCustomMessage;
    boolean isEdit;
    private int intImageHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        long startTime = LoggingWithTime.startTime();
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        LoggingWithTime.getRunDurnation(TAG,"onCreate",startTime);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        long startTime = LoggingWithTime.startTime();

        root_view = inflater.inflate(R.layout.fragment_customization, container, false);
        LoggingWithTime.getRunDurnation(TAG,"onCreateView",startTime);
        return root_view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        long startTime = LoggingWithTime.startTime();
        super.onActivityCreated(savedInstanceState);
        initToolbar(config.getCustomizeItemTitle());

        // extract all fields from the customization window
        final TextView tv_product_name = root_view.findViewById(R.id.tv_product_item_name);
        TextView tv_product_price = root_view.findViewById(R.id.tv_product_item_price);
        TextView tv_product_desc = root_view.findViewById(R.id.tv_desc);
        final ImageView iv_product_image = root_view.findViewById(R.id.iv_product_image);
        final RelativeLayout rl_product_name_image = root_view.findViewById(R.id.rl_product_name_image);

        // This reads the header height declared in the layout, before any scrolling, and it is the
        // upper bound for scrollImage. With no image it is later set to WRAP_CONTENT, but this
        // stored value stays as it was read here.
        intImageHeight = rl_product_name_image.getLayoutParams().height;

        ObservableScrollView scrollView = root_view.findViewById(R.id.os_scroll_view);
        scrollView.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY) {
                scrollImage(iv_product_image, y);
            }
        });

        // Obtain the catalogue from the application
        CatalogueSingleton catalogue = activity.getCatalogue();
        final CartSingleton cart = activity.getCart();

        // check if this is for editing a product or a new product
        isEdit = getArguments().getBoolean(EDIT_FLAG, false);
        final String product_key = getArguments().getString(PRODUCT_KEY);
        final StoreProduct product;

        etCustomMessage = (EditText) root_view.findViewById(R.id.et_customize_message);
        final RelativeLayout cusMsgLayout = (RelativeLayout) root_view.findViewById(R.id.rl_customize_message);


        // In edit mode the fragment is built from the cart entry behind product_key. The chosen
        // toppings are grouped by category id so the adapter can pre-select them and
        // validateAddOns can count per category.
        if (isEdit) {
            Set<String> addOnIds = cart.getToppings(product_key);
            chosenCategoryToppingMap = new HashMap<>();
            // Transform into category name to List of selected AddOn Ids
            for (String addOnId: addOnIds) {
                // Each stored topping id must resolve to a catalogue product with a category; this
                // line assumes that.
                String categoryIdTemp = catalogue.getProduct(addOnId).getCategory().getCategoryId();
                List<String> addOnList = chosenCategoryToppingMap.get(categoryIdTemp);
                if (addOnList == null) {
                    addOnList = new ArrayList<>();
                }
                addOnList.add(addOnId);
                // Putting the list back is harmless for an existing key, and it is needed for a
                // newly created list.
                chosenCategoryToppingMap.put(categoryIdTemp, addOnList);
            }
            Map<String, List<AddOn>> allToppingsAndCategoriesMap = catalogue.getCategoriesAndToppings(cart.getProductIdForKey(product_key));
            product = catalogue.getStoreProduct(cart.getProductIdForKey(product_key));

            // set the product name and description
            tv_product_name.setText(product.getProductView().getProductName());
            if (product.getProductView().getProductDesc() != null && !product.getProductView().getProductDesc().isEmpty()) {
                tv_product_desc.setText(Html.fromHtml(product.getProductView().getProductDesc()));
            }else {
                tv_product_desc.setVisibility(View.GONE);
            }

            // set the initial price of the product and associate the Add Ons adapter
            PriceAndCurrency.setPriceWithPrecision(tv_product_price, PriceAndCurrency.getProductPrice(product));
            // The chosen map is handed to the adapter, not copied here, and the add-to-cart
            // handler reads the same map. Selections made in the list must land in this instance
            // for validation and saving to see them.
            addOnCategoryAdapter = new AddOnCategoryAdapter(activity, allToppingsAndCategoriesMap,
                    chosenCategoryToppingMap, tv_product_price, product,true);

            // msgVisibility: 0 hides the message box, a value above 0 shows it, and 2 also makes
            // the message required. The required check in the click handler is tied to the value
            // 2.
            int msgVis = product.getProductView().getMsgVisibility();
            if (msgVis > 0) {
                if(msgVis == 2) {
                    TextView tvCusMsg = root_view.findViewById(R.id.tv_custom_message);
                    // Edit mode marks the label through the required_addon format string, while
                    // new-item mode appends " *". The two paths label a required message
                    // differently.
                    tvCusMsg.setText(String.format(getString(R.string.required_addon), tvCusMsg.getText()));
                }
                cusMsgLayout.setVisibility(View.VISIBLE);
                String message = cart.getCustomMessageForProductKey(product_key);
                String hint = product.getProductView().getMessageHint();

                // A message already saved in the cart is restored. An empty saved message leaves
                // the field blank so the hint shows.
                if (message != null && !message.isEmpty()) {
                    etCustomMessage.setText(message);
                }

                if (hint != null && !hint.isEmpty()) {
                    etCustomMessage.setHint(String.format(getString(R.string.customize_message_hint), hint));
                }
            } else {
                cusMsgLayout.setVisibility(View.GONE);
            }
        } else {
            // If a new-item fragment has no product argument, setup stops here. The list, buttons
            // and listeners are never wired.
            product = getArguments().getParcelable(PRODUCT);
            if (product == null)
                return;
            tv_product_name.setText(product.getProductView().getProductName());
            if (product.getProductView().getProductDesc() != null && !product.getProductView().getProductDesc().isEmpty()) {
                tv_product_desc.setText(Html.fromHtml(product.getProductView().getProductDesc()));
            }else {
                tv_product_desc.setVisibility(View.GONE);
            }
            Map<String, List<AddOn>> allToppingsAndCategoriesMap = catalogue.getCategoriesAndToppings(product.getProductView().getProductId());

            PriceAndCurrency.setPriceWithPrecision(tv_product_price, PriceAndCurrency.getProductPrice(product));
            // New items start with nothing chosen, so mandatory categories fail validation until
            // the user picks from them.
            chosenCategoryToppingMap = new HashMap<>();
            addOnCategoryAdapter = new AddOnCategoryAdapter(activity, allToppingsAndCategoriesMap,
                    chosenCategoryToppingMap, tv_product_price, product,false);

            int msgVis = product.getProductView().getMsgVisibility();
            if (msgVis > 0) {

                if(msgVis == 2) {
                    TextView tvCusMsg = root_view.findViewById(R.id.tv_custom_message);
                    tvCusMsg.setText(tvCusMsg.getText()+ " *");
                }
                cusMsgLayout.setVisibility(View.VISIBLE);
                String hint = product.getProductView().getMessageHint();

                if (hint != null && !hint.isEmpty()) {
                    etCustomMessage.setHint(String.format(getString(R.string.customize_message_hint), hint));
                }

            } else {
                cusMsgLayout.setVisibility(View.GONE);
            }
        }

        // set the product image and allow it to go behind the toolbar
        // also, clicking it activates a full screen image display
        if (product.getProductView().getImagePath() != null && !product.getProductView().getImagePath().trim().isEmpty()) {
            Glide.with(activity).
                    load(config.getImagePath() + product.getProductView().getImagePath())
                    .centerCrop()
                    .into(iv_product_image);

            iv_product_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FullImageDisplayActivity.showFullScreenImage(activity, config.getImagePath() + product.getProductView().getImagePath());
                }
            });
        } else {
            iv_product_image.setVisibility(View.GONE);
            // With the image gone, this lets the name take focus in touch mode.
            tv_product_name.setFocusableInTouchMode(true);
            rl_product_name_image.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        }

        // set the add on view
        RecyclerView rv_recycler_view = root_view.findViewById(R.id.rv_addon_cat_list);
        rv_recycler_view.setLayoutManager(new LinearLayoutManager(activity));
        rv_recycler_view.setAdapter(addOnCategoryAdapter);

        // react to two buttons below the customization window - Add to cart
        // or cancel button
        Button btn_add_to_cart = root_view.findViewById(R.id.btn_add_to_cart);
        if (isEdit) {
            btn_add_to_cart.setText(getString(R.string.btn_done));
        } else {
            btn_add_to_cart.setText(getString(R.string.btn_add_to_cart));
        }

        btn_add_to_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validate and display error if not met
                String categoryId = validateAddOns(chosenCategoryToppingMap, addOnCategoryAdapter.getCategoryAddOnMap());
                String msg = etCustomMessage.getText().toString();
                if (product == null) {
                    Toast.makeText(activity, getString(R.string.problem_add_to_cart), Toast.LENGTH_LONG).show();
                } else if (categoryId == null && product.getProductView().getMsgVisibility() == 2 && msg.trim().isEmpty()) {
                    Toast.makeText(activity, "Message field can't be empty or with whitespaces, please enter a valid message", Toast.LENGTH_LONG).show();
                } else if (categoryId == null && isEdit) {

                    // if it is an edit, save changes. Otherwise, make a new addition to cart
                    Set<String> selectedAddOns = new HashSet<>();
                    for (String category_id : chosenCategoryToppingMap.keySet()) {
                        selectedAddOns.addAll(chosenCategoryToppingMap.get(category_id));
                    }

                    // Edit replaces the toppings and message of the existing cart entry under the
                    // same key instead of adding a new line.
                    cart.editProductInCart(product_key, selectedAddOns, msg);

                    activity.onBackPressed();
                } else if (categoryId == null) {
                    Set<String> selectedAddOns = new HashSet<>();
                    for (String category_id : chosenCategoryToppingMap.keySet()) {
                        selectedAddOns.addAll(chosenCategoryToppingMap.get(category_id));
                    }

                    // New lines enter the cart with PROCESSING status, and the fragment closes
                    // only after the cart has been updated.
                    cart.addProductToCart(product.getProductView().getProductId(), selectedAddOns, msg, ItemStatus.PROCESSING.name());

                    activity.onBackPressed();
                } else {
                    // Only the first failing category is reported; the toast repeats on each tap
                    // until it is satisfied.
                    displayMessage(categoryId, addOnCategoryAdapter.getCategoryAddOnMap());
                }
            }
        });

        // react to the cancel button
        root_view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        LoggingWithTime.getRunDurnation(TAG,"onActivityCreated",startTime);
    }


    /**
     * This code effectively scrolls the image of the product up or down
     * Basic idea is to set a margin on the image. The moment a topMargin
     * (or positive) one is set, the image starts going up.
     * @param iv_product_image ImageView for the product
     * @param y pixels scrolled
     */
    private void scrollImage(ImageView iv_product_image, int y) {
        long startTime = LoggingWithTime.startTime();
        // If the view top is positioned above the screen, it must not receive the scroll event.
        // In general, it must receive only a part of the scroll event based on how much of
        // the view is visible on the screen.
        int scrolledImageHeight = Math.min(intImageHeight, Math.max(0, y));
        // The image height is dependent upon the part of the view that is visible on the screen.
         ViewGroup.MarginLayoutParams imageParams = (ViewGroup.MarginLayoutParams) iv_product_image.getLayoutParams();
         final int newImageHeight = intImageHeight - scrolledImageHeight;
         // Layout params are only reassigned when the height really changes; once the image is
         // fully scrolled away, further scroll events skip the relayout.
         if (imageParams.height != newImageHeight) {
         imageParams.height = newImageHeight;
         imageParams.topMargin = scrolledImageHeight;
         iv_product_image.setLayoutParams(imageParams);
         }
        LoggingWithTime.getRunDurnation(TAG,"scrollImage",startTime);
    }

    /**
     * This is the message that is to be displayed if an add on has been set as mandatory
     * but its minimum has not been met.
     * @param categoryId the categoryId from which there is a shortage is being set
     * @param categoryAddOnMap the category to toppings map
     */
    private void displayMessage(String categoryId, Map<String, List<AddOn>> categoryAddOnMap) {
        long startTime = LoggingWithTime.startTime();

        String str_message = null;
        List<AddOn> addOns = categoryAddOnMap.get(categoryId);
        // Min and max are read from the first add-on, so every add-on in a category is expected to
        // carry the same limits.
        if (addOns.size() > 0) {
            int min = addOns.get(0).getMin();
            int max = addOns.get(0).getMax();
            // Choose only one
            if (min == max || (min == 0 && max == 1)) {
                str_message = String.format(activity.getString(R.string.select_addon_p1), max);
            }
            // Choose any number of objects
            else if ((max == addOns.size() && min == 0) || (max == -1 && min == 0)) {
                str_message = activity.getString(R.string.select_addon_p5);
            }
            // Choose at least min objects
            else if ((max == addOns.size() && min > 0) || (max == -1 && min > 0)) {
                str_message = String.format(activity.getString(R.string.select_addon_p2), min);
            }
            // Choose at most max objects
            else if (min == 0 && (max > min && max < addOns.size())) {
                str_message = String.format(activity.getString(R.string.select_addon_p3), max);
            }
            // Choose Between
            else if (min > 0 && max > 0 && (min < max)) {
                str_message = String.format(activity.getString(R.string.select_addon_p4), min, max);
            }
        }
        // This generic text is the fallback when the category list is empty or no branch matched,
        // for example when min exceeds max.
        if (str_message == null) {
            str_message = getString(R.string.please_choose_add_ons);
        }
        Category category = activity.getCatalogue().getCategory(categoryId);
        // The category name is added only when the catalogue can resolve the id; otherwise the
        // bare message is shown.
        if (category != null) {
            str_message = String.format(getString(R.string.select_addon_p6), str_message, category.getCategoryName());
        }
        Toast.makeText(activity, str_message, Toast.LENGTH_LONG).show();
        LoggingWithTime.getRunDurnation(TAG,"displayMessage",startTime);
    }

    /**
     * This code verifies if the minimum and maximum requirement of addons
     * within a category has been met
     *
     * @param chosenCategoryToppingMap The chosen topping ids
     * @param allCategoryToppingMap    The allCategoryToppingMap per category
     * @return the category in which the addOn min and max is not met
     */
    private String validateAddOns(Map<String, List<String>> chosenCategoryToppingMap, Map<String, List<AddOn>> allCategoryToppingMap) {
        long startTime = LoggingWithTime.startTime();
        // Returns the first failing category in map iteration order, so with several failing
        // categories which one is reported depends on the map.
        for (String categoryKey: allCategoryToppingMap.keySet()) {
            List<AddOn> addOnsTemp = allCategoryToppingMap.get(categoryKey);
            // A category the user never touched counts as zero choices, so a category with min > 0
            // fails until something is chosen.
            List<String> chosenAddOnsTemp = chosenCategoryToppingMap.get(categoryKey);
            if (chosenAddOnsTemp == null) {
                chosenAddOnsTemp = new ArrayList<>();
            }
            // Categories with no add-ons are skipped, so they never block the cart.
            if (addOnsTemp.size() > 0) {
                // Note: All addOns have the same min and max value
                AddOn addonTemp = addOnsTemp.get(0);
                // With a max of -1 there is no explicit upper bound, so the count is capped by the
                // number of add-ons in the category instead. Example: min 1, max -1, five add-ons,
                // so 1 to 5 choices pass and 0 fails.
                boolean withinLimits = (addonTemp.getMax() != -1)?
                        (addonTemp.getMin() <= chosenAddOnsTemp.size() && addonTemp.getMax() >= chosenAddOnsTemp.size()) :
                        (addonTemp.getMin() <= chosenAddOnsTemp.size() && addOnsTemp.size() >= chosenAddOnsTemp.size());

                if (!withinLimits) {
                    return categoryKey;
                }
            }
        }
        // The duration is logged only when every category passes; the early return skips it.
        LoggingWithTime.getRunDurnation(TAG,"validateAddOns",startTime);
        return null;
    }

    /**
     * Change to the Activity title and Icons
     * @param title The title of the window
     */
    private void initToolbar(String title) {
        long startTime = LoggingWithTime.startTime();
        LinearLayout ll_back = root_view.findViewById(R.id.ll_back);
        View ll_img = root_view.findViewById(R.id.ll_img);
        ll_img.setVisibility(View.GONE);
        ImageView iv_back = root_view.findViewById(R.id.iv_back);
        final TextView tv_title = root_view.findViewById(R.id.tv_title);
        View tv_title_desc = root_view.findViewById(R.id.tv_title_desc);
        tv_title_desc.setVisibility(View.GONE);

        ImageUtil.changeImageColorToWhite(activity, iv_back);

        // A null or empty title clears the toolbar text rather than leaving the layout's default.
        if (title != null && !title.isEmpty()) {
            tv_title.setText(title);
        } else {
            tv_title.setText("");
        }

        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        LoggingWithTime.getRunDurnation(TAG,"initToolbar",startTime);
    }

    /**
     * Check if fragment already exists for the product
     * and if not create one
     * @param activity context
     * @param product the starting product
     */
    public static void createFragment(MainActivity activity, StoreProduct product) {
        long startTime = LoggingWithTime.startTime();
        // Insert the fragment by replacing any existing fragment
        FragmentManager fragmentManager = activity.getFragmentManager();
        // Fragments are tagged by product id, so opening the same product again reuses the
        // existing instance and its arguments rather than building new ones.
        Fragment newFragment = fragmentManager.findFragmentByTag(TAG + product.getProductView().getProductId());
        if (newFragment == null) {
            newFragment = new CustomizationFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable(PRODUCT, product);

            // pack the is edit flag
            bundle.putBoolean(EDIT_FLAG, false);

            newFragment.setArguments(bundle);
        }

        // Nothing happens if the fragment is already showing, so a double tap does not stack
        // duplicate entries on the back stack.
        if (!newFragment.isVisible()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.animator.fragment_left_enter, R.animator.fragment_fade_out, R.animator.fragment_fade_in, R.animator.fragment_right_exit);

            // Replace whatever is in the frame view with this fragment,
            // and add the transaction to the back stack so the user can navigate back
            transaction.replace(R.id.frame, newFragment, TAG + product.getProductView().getProductId());
            transaction.addToBackStack(TAG + product.getProductView().getProductId());
            // Commit the transaction
            transaction.commit();
            // The transaction is executed at once so the fragment is attached before this method
            // returns and a following lookup sees it.
            fragmentManager.executePendingTransactions();
        }
        LoggingWithTime.getRunDurnation(TAG,"createFragment",startTime);
    }

    /**
     * Check if fragment already exists for the key
     * and if not create one
     * @param activity context
     * @param product_key the cart key of the product to edit
     */
    public static void createEditCustomizationFragment(MainActivity activity, String product_key) {
        long startTime = LoggingWithTime.startTime();
        // Insert the fragment by replacing any existing fragment
        FragmentManager fragmentManager = activity.getFragmentManager();
        // Edit fragments are tagged by cart key rather than product id. Editing two cart lines of
        // the same product gives two separate fragments, and their tags can't collide with
        // new-item tags unless a key equals a product id.
        Fragment newFragment = fragmentManager.findFragmentByTag(TAG + product_key);
        if (newFragment == null) {
            newFragment = new CustomizationFragment();
            Bundle bundle = new Bundle();
            bundle.putString(PRODUCT_KEY, product_key);

            // pack the is edit flag
            bundle.putBoolean(EDIT_FLAG, true);
            newFragment.setArguments(bundle);
        }

        if (!newFragment.isVisible()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.animator.fragment_left_enter, R.animator.fragment_fade_out, R.animator.fragment_fade_in, R.animator.fragment_right_exit);

            // Replace whatever is in the frame view with this fragment,
            // and add the transaction to the back stack so the user can navigate back
            transaction.replace(R.id.frame, newFragment, TAG + product_key);
            transaction.addToBackStack(TAG + product_key);
            // Commit the transaction
            transaction.commit();
            fragmentManager.executePendingTransactions();
        }
        LoggingWithTime.getRunDurnation(TAG,"createEditCustomizationFragment",startTime);
    }
}
