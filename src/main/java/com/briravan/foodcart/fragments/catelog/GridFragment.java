/*
 * Lists the products of one category in a RecyclerView, with the category name as toolbar title
 * and its description above the list. createGridFragment keeps one fragment per category, tagged
 * with TAG plus the category id, and shows it in R.id.frame unless it is already visible. onCreate
 * takes the category from the arguments, asks the MainActivity's catalogue for its sorted products
 * and builds the adapter with the activity's cart. onActivityCreated then sets up the toolbar, the
 * description and a layout manager whose column count follows layoutType.
 */
package com.briravan.foodcart.fragments.catelog;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briravan.foodcart.MainActivity;
import com.briravan.foodcart.R;
import com.briravan.foodcart.adapters.ProductListAdapter;
import com.briravan.foodcart.app.CatalogueSingleton;
import com.briravan.foodcart.constants.LayoutType;
import com.briravan.foodcart.dto.Category;
import com.briravan.foodcart.dto.StoreProduct;
import com.briravan.foodcart.util.ImageUtil;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.util.List;

/**
 * A fragment for showing the GRID VIEW of Products in a selected Category
 */
public class GridFragment extends Fragment {
    /**
     * Read from the PARAM_CAT argument in onCreate; assumed non-null there and in
     * onActivityCreated.
     */
    Category category;
    MainActivity activity;
    public static final String TAG = "TAG_GRID_FRAGMENT";
    private final static String PARAM_CAT = "PARAM_CAT";
    RecyclerView gv_product_grid_view;
    View v_layout_view;
    /**
     * Set to TEXT_LAYOUT in onCreate and decides the number of grid columns.
     */
    LayoutType layoutType;
    ProductListAdapter adapter_product_grid;
    TextView tv_category_desc;

    public GridFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        long  startTime = LoggingWithTime.startTime();
        super.onCreate(savedInstanceState);
        // The host must be a MainActivity, which supplies the catalogue, the cart and the search
        // action.
        activity = (MainActivity) getActivity();
        layoutType = LayoutType.TEXT_LAYOUT;
        CatalogueSingleton catalogue = activity.getCatalogue();
        category = getArguments().getParcelable(PARAM_CAT);
        List<StoreProduct> productsList = catalogue.getSortedStoreProductsByCategory(category.getCategoryId());
        // Built in onCreate rather than onCreateView, so when the view is rebuilt on returning
        // from the back stack the same adapter and product list are attached again.
        adapter_product_grid = new ProductListAdapter(activity, productsList, activity.getCart());
        LoggingWithTime.getRunDurnation(TAG, "onCreate", startTime);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        long  startTime = LoggingWithTime.startTime();
        v_layout_view = inflater.inflate(R.layout.fragment_product_grid, container, false);
        LoggingWithTime.getRunDurnation(TAG, "onCreateView", startTime);
        return v_layout_view;
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public void onActivityCreated(Bundle savedInstanceState) {
        long  startTime = LoggingWithTime.startTime();
        super.onActivityCreated(savedInstanceState);

        initToolbar(category.getCategoryName());

        tv_category_desc = (TextView) v_layout_view.findViewById(R.id.tv_cat_description);
        // The description view is hidden when the text is null or empty, so no blank gap is left.
        if (category.getCategoryDescription() != null && !category.getCategoryDescription().isEmpty()) {
            tv_category_desc.setText(category.getCategoryDescription());
        } else {
            tv_category_desc.setVisibility(View.GONE);
        }
        //setup the grid view
        gv_product_grid_view = (RecyclerView) v_layout_view.findViewById(R.id.product_grid_view);
        // IMAGES_LAYOUT gives two columns and any other value one; with TEXT_LAYOUT set in
        // onCreate this takes the one-column branch.
        if (layoutType != null && layoutType.equals(LayoutType.IMAGES_LAYOUT)) {
            gv_product_grid_view.setLayoutManager(new GridLayoutManager(activity, 2));
        } else {
            gv_product_grid_view.setLayoutManager(new GridLayoutManager(activity, 1));
        }
        gv_product_grid_view.setAdapter(adapter_product_grid);
        // Tells the RecyclerView its size does not depend on the adapter's contents, so item
        // changes do not force a new layout of the list itself.
        gv_product_grid_view.setHasFixedSize(true);
        LoggingWithTime.getRunDurnation(TAG,"onActivityCreated",startTime);
    }

    private void initToolbar(String title) {
        long  startTime = LoggingWithTime.startTime();
        LinearLayout ll_back = (LinearLayout) v_layout_view.findViewById(R.id.ll_back);
        View ll_image = v_layout_view.findViewById(R.id.ll_img);
        ImageView iv_image = (ImageView) v_layout_view.findViewById(R.id.iv_img);
        ImageView iv_back = (ImageView) v_layout_view.findViewById(R.id.iv_back);
        TextView tv_title = (TextView) v_layout_view.findViewById(R.id.tv_title);
        v_layout_view.findViewById(R.id.tv_title_desc).setVisibility(View.GONE);
        iv_image.setImageResource(R.drawable.search);
        ((TextView) v_layout_view.findViewById(R.id.tv_img)).setText(R.string.btn_search);

        ImageUtil.changeImageColorToWhite(activity, iv_image);
        ImageUtil.changeImageColorToWhite(activity, iv_back);

        // On a null title the layout's own title text is kept.
        if (title != null) {
            tv_title.setText(title);
        }

        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        ll_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search is handled by the activity, not by this fragment.
                activity.searchAction();
            }
        });
        LoggingWithTime.getRunDurnation(TAG, "initToolbar", startTime);
    }

    public static void createGridFragment(FragmentManager manager, Category category) {
        long  startTime = LoggingWithTime.startTime();
        if (manager != null && category != null) {
            // One tag per category, e.g. a category id of 12 gives "TAG_GRID_FRAGMENT12", so each
            // category's fragment can be found again.
            Fragment fragment_grid = manager.findFragmentByTag(TAG + category.getCategoryId());
            //reuse the grid fragment of this category if it exists
            if (fragment_grid == null) {
                fragment_grid = new GridFragment();
                Bundle bundle_fragment_grid = new Bundle();
                bundle_fragment_grid.putParcelable(PARAM_CAT, category);
                fragment_grid.setArguments(bundle_fragment_grid);
            }
            // If this category's grid is already on screen nothing is done, so tapping the same
            // category again does not add a duplicate back stack entry.
            if (!fragment_grid.isVisible()) {
                FragmentTransaction transaction_grid = manager.beginTransaction();
                transaction_grid.setCustomAnimations(R.animator.fragment_left_enter,
                        R.animator.fragment_fade_out,
                        R.animator.fragment_fade_in,
                        R.animator.fragment_right_exit);
                // The same per-category tag names both the fragment and its back stack entry.
                transaction_grid.replace(R.id.frame, fragment_grid, TAG + category.getCategoryId());
                transaction_grid.addToBackStack(TAG + category.getCategoryId());
                transaction_grid.commit();
                // Runs the commit at once, so the grid is attached when this method returns.
                manager.executePendingTransactions();
            }
        }
        LoggingWithTime.getRunDurnation(TAG,"createGridFragment",startTime);
    }
}
