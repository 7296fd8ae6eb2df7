/*
 * Renders catalogue categories as cards that expand on tap to show their products in a nested
 * list. Each category gets its own ProductListAdapter, built empty in the constructor and sharing
 * the activity's cart, at the same index as the category. Expansion state lives in
 * expandedPositions. A tap toggles the row's position there and calls notifyItemChanged. The
 * rebind then either loads the category's sorted products from the catalogue into that row's
 * adapter or empties it, and all categories start collapsed because the position list starts
 * empty.
 */
package com.briravan.foodcart.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briravan.foodcart.MainActivity;
import com.briravan.foodcart.R;
import com.briravan.foodcart.app.CartSingleton;
import com.briravan.foodcart.app.CatalogueSingleton;
import com.briravan.foodcart.dto.Category;
import com.briravan.foodcart.dto.StoreProduct;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.util.ArrayList;
import java.util.List;

public class CollapsibleCatalogueAdapter extends RecyclerView.Adapter<CollapsibleCatalogueAdapter.CatalogueHolder> {

    private List<Category> categories;
    private MainActivity activity;
    /**
     * One product adapter per category, index-aligned with categories; an adapter holds products
     * only while its category is expanded.
     */
    private List<ProductListAdapter> productListAdapters;
    /**
     * Adapter positions of expanded categories, compared by Integer value.
     */
    private List<Integer> expandedPositions;
    private static final String TAG = "COLLAPSIBLE_CAT";


    public CollapsibleCatalogueAdapter(MainActivity activity, List<Category> categories) {
        long start_time = LoggingWithTime.startTime();
        this.categories = categories;
        this.activity = activity;

        CartSingleton cart = activity.getCart();

        this.productListAdapters = new ArrayList<>();
        // Categories are copied into a new list; i and j advance together, so each product adapter
        // lands at its category's index.
        this.categories = new ArrayList<>();
        for (int i = 0, j = 0; i < categories.size(); i++, j++) {
            List<StoreProduct> products = new ArrayList<>();
            this.categories.add(j, categories.get(i));
            ProductListAdapter productListAdapter = new ProductListAdapter(activity, products, cart);
            this.productListAdapters.add(j, productListAdapter);
        }

        this.expandedPositions = new ArrayList<>();
        LoggingWithTime.getRunDurnation(TAG, "CollapsibleCatalogueAdapter", start_time);

    }

    @NonNull
    @Override
    public CollapsibleCatalogueAdapter.CatalogueHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_home_collapsible_category_display, parent, false);

        return new CollapsibleCatalogueAdapter.CatalogueHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CollapsibleCatalogueAdapter.CatalogueHolder holder, int position) {
        long start_time = LoggingWithTime.startTime();
        // Captured final for the click listener; categories, product adapters and
        // expandedPositions are all indexed by this position.
        final int adapterPosition = holder.getAdapterPosition();
        Category category = categories.get(adapterPosition);
        String desc = category.getCategoryDescription();
        // A null or empty description hides its view; both branches set visibility because holders
        // are reused across categories.
        if (desc != null && !desc.isEmpty()) {
            holder.tv_cat_description.setVisibility(View.VISIBLE);
            holder.tv_cat_description.setText(desc);
        }else {
            holder.tv_cat_description.setVisibility(View.GONE);
        }
        holder.tv_category_name.setText(category.getCategoryName());

        // Expanded rows load products and drop the card background and elevation; collapsed rows
        // clear their products, so only open categories keep product data.
        if (expandedPositions.contains(adapterPosition)) {
            holder.iv_expand_indicator.setImageResource(R.drawable.ic_up_arrow);
            loadCategoryData(adapterPosition);
            holder.cv_category_layout.setCardBackgroundColor(activity.getResources().getColor(R.color.transparent_color));
            holder.cv_category_layout.setCardElevation(0);
        } else {
            holder.cv_category_layout.setCardBackgroundColor(activity.getResources().getColor(R.color.card_background_color));
            holder.iv_expand_indicator.setImageResource(R.drawable.ic_down_arrow);
            productListAdapters.get(adapterPosition).removeAllProducts();
            holder.cv_category_layout.setCardElevation(2);
        }

        // An adapter with no products hides the inner list, which covers collapsed rows and
        // expanded categories the catalogue returned nothing for; otherwise the row's adapter is
        // attached.
        if(productListAdapters.size() > adapterPosition && productListAdapters.get(adapterPosition).getItemCount() == 0){
            holder.rv_product_list.setVisibility(View.GONE);
        }else {
            holder.rv_product_list.setVisibility(View.VISIBLE);
            holder.rv_product_list.setAdapter(productListAdapters.get(adapterPosition));
        }
        holder.cv_category_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expandedPositions.contains(adapterPosition)) {
                    // The cast makes remove drop the value rather than the element at that index:
                    // with expandedPositions holding only 4, remove(4) as an int would ask for
                    // index 4 in a one-element list and throw, while the Integer form removes the
                    // 4.
                    expandedPositions.remove((Integer) adapterPosition);
                    // Rebinding the row is what loads or clears its products and flips the arrow.
                    notifyItemChanged(adapterPosition);
                } else {
                    expandedPositions.add(adapterPosition);
                    notifyItemChanged(adapterPosition);
                }

            }
        });
        LoggingWithTime.getRunDurnation(TAG, "onBindViewHolder", start_time);

    }

    /**
     * Fetches the category's products already sorted by the catalogue and appends them to that
     * category's adapter; a null or empty result leaves the adapter unchanged, so the inner list
     * stays hidden.
     */
    private void loadCategoryData(int position){
        long start_time = LoggingWithTime.startTime();
        CatalogueSingleton catalogue = activity.getCatalogue();
        List<StoreProduct> products;
        products = catalogue.getSortedStoreProductsByCategory(categories.get(position).getCategoryId());
        if (products != null && products.size() != 0) {
            productListAdapters.get(position).addAllProducts(products);
        }
        LoggingWithTime.getRunDurnation(TAG, "loadCategoryData", start_time);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class CatalogueHolder extends RecyclerView.ViewHolder {
        TextView tv_category_name;
        TextView tv_cat_description;
        RecyclerView rv_product_list;
        ImageView iv_expand_indicator;
        CardView cv_category_layout;

        CatalogueHolder(View itemView) {
            super(itemView);
            long start_time = LoggingWithTime.startTime();
            tv_category_name = (TextView) itemView.findViewById(R.id.tv_category_name);
            tv_cat_description = (TextView) itemView.findViewById(R.id.tv_cat_description);
            rv_product_list = (RecyclerView) itemView.findViewById(R.id.rv_products_list);
            iv_expand_indicator = (ImageView) itemView.findViewById(R.id.iv_home_show_all);
            cv_category_layout = (CardView) itemView.findViewById(R.id.cv_category_layout);
            // Each card's inner list gets its own vertical linear layout manager, set once when
            // the holder is created rather than on every bind.
            rv_product_list.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            rv_product_list.setHasFixedSize(true);
            LoggingWithTime.getRunDurnation(TAG, "CatalogueHolder", start_time);
        }
    }
}
