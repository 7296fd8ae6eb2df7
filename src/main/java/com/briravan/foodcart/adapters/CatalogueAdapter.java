/*
 * Builds the home screen as a vertical list of categories, each showing at most four products in a
 * nested list with a "show all" link. The constructor walks the given categories, asks the
 * catalogue for each one's sorted products, skips categories that have none, and keeps two
 * parallel lists: the categories that remain and one ProductListAdapter for each. Binding a row
 * fills in the category text, opens a GridFragment for that category on "show all", and attaches
 * the adapter built for the same index.
 */
package com.briravan.foodcart.adapters;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briravan.foodcart.MainActivity;
import com.briravan.foodcart.R;
import com.briravan.foodcart.app.CartSingleton;
import com.briravan.foodcart.app.CatalogueSingleton;
import com.briravan.foodcart.dto.Category;
import com.briravan.foodcart.dto.StoreProduct;
import com.briravan.foodcart.dto.User;
import com.briravan.foodcart.fragments.catelog.GridFragment;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.util.ArrayList;
import java.util.List;

public class CatalogueAdapter extends RecyclerView.Adapter<CatalogueAdapter.CatalogueHolder> {

    /**
     * Holds only categories that have at least one product, in input order; entry i pairs with
     * productListAdapters entry i.
     */
    List<Category> categories;
    List<ProductListAdapter> productListAdapters;
    MainActivity activity;
    User user;
    private static final String TAG = "CatalogueAdapter";
    /**
     * Cap on products per category preview; longer lists are cut to their first four entries.
     */
    private static final int MAX_PRODUCT_DISPLAY = 4;

    public CatalogueAdapter(MainActivity activity, List<Category> categories) {
        long startTime = LoggingWithTime.startTime();
        this.categories = categories;
        this.activity = activity;
        user = activity.getStoredUser();
        CatalogueSingleton catalogue = activity.getCatalogue();
        CartSingleton cart = activity.getCart();
        productListAdapters = new ArrayList<>();
        // Replaces the reference with a new list, so the caller's list is not modified and only
        // the kept categories are stored.
        this.categories = new ArrayList<>();
        List<StoreProduct> products;

        int index = 0;
        for (int i = 0; i < categories.size(); i++) {
            products = catalogue.getSortedStoreProductsByCategory(categories.get(i).getCategoryId());
            // A category with a null or empty product list gets neither a row nor an adapter.
            if (products != null && products.size() != 0) {
                if (products.size() > MAX_PRODUCT_DISPLAY) {
                    // subList returns a view of the first four products of the list the catalogue
                    // returned, not a copy.
                    products = products.subList(0, MAX_PRODUCT_DISPLAY);
                }
                // The index always equals the current list size, so each add appends and keeps the
                // two lists aligned.
                this.categories.add(index, categories.get(i));
                ProductListAdapter productListAdapter = new ProductListAdapter(activity, products, cart);
                productListAdapters.add(index, productListAdapter);
                index ++;
            }
        }
        LoggingWithTime.getRunDurnation(TAG,"CatalogueAdapter",startTime);
    }

    @Override
    public CatalogueAdapter.CatalogueHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        long startTime = LoggingWithTime.startTime();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_home_category_display, parent, false);
        LoggingWithTime.getRunDurnation(TAG,"onCreateViewHolder",startTime);

        return new CatalogueHolder(view);
    }

    @Override
    public void onBindViewHolder(CatalogueHolder holder, int position) {
        long startTime = LoggingWithTime.startTime();
        int adapterPosition = holder.getAdapterPosition();
        final Category category = categories.get(adapterPosition);
        String desc = category.getCategoryDescription();
        if (desc != null && !desc.isEmpty()) {
            holder.tv_cat_description.setText(desc);
            holder.tv_cat_description.setVisibility(View.VISIBLE);
        } else {
            holder.tv_cat_description.setVisibility(View.GONE);
        }

        holder.tv_category_name.setText(category.getCategoryName());

        holder.tv_show_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GridFragment.createGridFragment(activity.getFragmentManager(),category);
            }
        });

        // Adapters are built once in the constructor and reused on every bind, so the nested
        // products reflect the cart passed in at construction.
        if (productListAdapters.size() == 0){
            holder.rv_product_list.setVisibility(View.GONE);
        }else {
            holder.rv_product_list.setVisibility(View.VISIBLE);
            holder.rv_product_list.setAdapter(productListAdapters.get(holder.getAdapterPosition()));
        }
        LoggingWithTime.getRunDurnation(TAG,"onBindViewHolder",startTime);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public static class CatalogueHolder extends RecyclerView.ViewHolder {
        TextView tv_category_name;
        TextView tv_show_all;
        TextView tv_cat_description;
        RecyclerView rv_product_list;

        public CatalogueHolder(final View itemView) {
            super(itemView);
            long startTime = LoggingWithTime.startTime();

            tv_category_name = (TextView) itemView.findViewById(R.id.tv_category_name);
            tv_show_all = (TextView) itemView.findViewById(R.id.tv_home_show_all);
            tv_cat_description = (TextView) itemView.findViewById(R.id.tv_cat_description);
            rv_product_list = (RecyclerView) itemView.findViewById(R.id.rv_products_list);
            // Each holder gives its nested list a vertical LinearLayoutManager once at creation,
            // so binding only swaps the adapter.
            rv_product_list.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            rv_product_list.setHasFixedSize(true);

            LoggingWithTime.getRunDurnation(TAG,"CatalogueHolder",startTime);
        }
    }

}
