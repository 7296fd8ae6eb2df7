/*
 * Runs a live product search over the store catalogue, with a search box, a clear icon and a back
 * toolbar. The adapter wraps the single storeProducts list, and each text change clears that list,
 * refills it from the catalogue's name lookup and notifies the adapter. Because of this, the list
 * must be changed in place and never replaced. The list starts filled with the result for an empty
 * query. Views are bound in onActivityCreated after onCreateView inflates the layout, and a static
 * method adds the fragment to the back stack.
 */
package com.briravan.foodcart.fragments.catelog;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briravan.foodcart.MainActivity;
import com.briravan.foodcart.R;
import com.briravan.foodcart.adapters.ProductListAdapter;
import com.briravan.foodcart.app.CatalogueSingleton;
import com.briravan.foodcart.constants.LayoutType;
import com.briravan.foodcart.dto.StoreProduct;
import com.briravan.foodcart.util.ImageUtil;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends Fragment {

    private static final String TAG = "SEARCH_FRAGMENT";

    MainActivity activity;
    EditText search_text;
    /**
     * Backing list handed to productListAdapter in onCreate; only cleared and refilled in place so
     * the adapter keeps pointing at it.
     */
    List<StoreProduct> storeProducts;
    ProductListAdapter productListAdapter;
    TextView no_items_found;
    CatalogueSingleton catalogue;
    View fragmentView;
    /**
     * Assigned in initToolbar; the text watcher and clear button both use it.
     */
    ImageView iv_clear;
    /**
     * Set to TEXT_LAYOUT in onCreate, which gives the one-column grid in onActivityCreated.
     */
    LayoutType layoutType;
    RecyclerView search_recycle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        layoutType = LayoutType.TEXT_LAYOUT;
        storeProducts = new ArrayList<>();
        // The adapter is built around the empty list and the activity's cart before any views
        // exist; the list is filled later.
        productListAdapter = new ProductListAdapter(activity, storeProducts, activity.getCart());
        catalogue = activity.getCatalogue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.activity_search, container, false);
        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        long startTime = LoggingWithTime.startTime();
        super.onActivityCreated(savedInstanceState);

        // Runs before the listeners below because it assigns iv_clear, which the text watcher
        // uses.
        initToolbar();

        no_items_found = (TextView) fragmentView.findViewById(R.id.no_search_item);
        search_text = (EditText) fragmentView.findViewById(R.id.ed_search);
        search_recycle = (RecyclerView) fragmentView.findViewById(R.id.search_recycle);

        // IMAGES_LAYOUT shows two products per row; any other value, including null, shows one.
        if(layoutType != null && layoutType.equals(LayoutType.IMAGES_LAYOUT)) {
            search_recycle.setLayoutManager(new GridLayoutManager(activity, 2));
        }else {
            search_recycle.setLayoutManager(new GridLayoutManager(activity, 1));
        }
        // Initial fill uses the empty-query result, before the user types anything.
        storeProducts.addAll(catalogue.getProductsByName(""));
        search_recycle.setAdapter(productListAdapter);
        // Tells RecyclerView that content changes won't change its own size, so it can skip some
        // layout passes.
        search_recycle.setHasFixedSize(true);

        // Both branches left-align the text; gaining focus also sets the search hint.
        search_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    search_text.setHint(R.string.search_string);
                    search_text.setGravity(Gravity.LEFT);
                }else{
                    search_text.setGravity(Gravity.LEFT);
                }
            }
        });
        search_text.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the clear icon on every change; afterTextChanged hides it again once the
                // text is empty.
                iv_clear.setVisibility(View.VISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                iv_clear.setVisibility(View.VISIBLE);
                // Each change reruns the name lookup for the whole current text and refills the
                // same list so the adapter stays valid; the no-items text shows only when the
                // result is empty.
                storeProducts.clear();
                storeProducts.addAll(catalogue.getProductsByName(String.valueOf(s)));
                if (storeProducts.size() == 0) {
                    no_items_found.setVisibility(View.VISIBLE);
                } else {
                    no_items_found.setVisibility(View.GONE);
                }
                productListAdapter.notifyDataSetChanged();
                // Empty text, for example after the clear button, overrides the VISIBLE set above
                // and hides the icon; the list then holds the empty-query result.
                if(s.toString().equals("")){
                    iv_clear.setVisibility(View.INVISIBLE);
                }
            }

        });
        LoggingWithTime.getRunDurnation(TAG, "onActivityCreated", startTime);
    }

    private void initToolbar() {
        long startTime = LoggingWithTime.startTime();
        LinearLayout ll_back = (LinearLayout) fragmentView.findViewById(R.id.ll_back);
        iv_clear = (ImageView) fragmentView.findViewById(R.id.iv_clear);
        ImageView iv_back = (ImageView) fragmentView.findViewById(R.id.iv_back);

        ImageUtil.changeImageColorToWhite(activity, iv_clear);
        ImageUtil.changeImageColorToWhite(activity, iv_back);
        ll_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text triggers afterTextChanged, which refills the list with the
                // empty-query result.
                search_text.setText("");
                iv_clear.setVisibility(View.INVISIBLE);
            }
        });
        LoggingWithTime.getRunDurnation(TAG, "initToolbar", startTime);
    }

    /**
     * Finds the fragment under TAG or creates one, and when it isn't visible replaces the frame
     * content with it on the back stack. The commit is not forced to run immediately. A null
     * manager does nothing.
     */
    public static void createFragment(FragmentManager fragmentManager) {
        long startTime = LoggingWithTime.startTime();
        if(fragmentManager != null) {
            Fragment searchFragment = fragmentManager.findFragmentByTag(TAG);
            if (searchFragment == null) {
                searchFragment = new SearchFragment();
            }
            if (!searchFragment.isVisible()){
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.animator.fragment_left_enter, R.animator.fragment_fade_out,
                        R.animator.fragment_fade_in, R.animator.fragment_right_exit);
                transaction.replace(R.id.frame, searchFragment, TAG);
                transaction.addToBackStack(TAG);
                transaction.commit();
            }
        }
        LoggingWithTime.getRunDurnation(TAG, "createFragment", startTime);
    }
}
