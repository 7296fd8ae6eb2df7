/*
 * Shows categories as image tiles, and a tap on a tile opens a grid for that category. The image
 * URL is the configured base path from ConfigSingleton followed by the category's own image path,
 * loaded through Glide with a centre crop. Whether the name and description appear under the image
 * is decided per category by isShowNameDesc.
 */
package com.briravan.foodcart.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briravan.foodcart.R;
import com.briravan.foodcart.app.ConfigSingleton;
import com.briravan.foodcart.dto.Category;
import com.briravan.foodcart.fragments.catelog.GridFragment;
import com.briravan.foodcart.util.ConfigUtil;
import com.briravan.foodcart.util.logging.LoggingWithTime;
import com.briravan.foodcart.util.uielements.AdjustableImageView;

import java.util.List;

public class ImageBasedCategoryAdapter extends RecyclerView.Adapter<ImageBasedCategoryAdapter.CategoryViewHolder> {

    private List<Category> categories;
    private Activity activity;
    private ConfigUtil config;
    private static final String TAG = "IMG_CAT_ADAPTER";

    public ImageBasedCategoryAdapter(Activity activity, List<Category> categories) {
        this.categories = categories;
        this.activity = activity;
        // Configuration is read once at construction, so every tile in this adapter uses the same
        // image base path.
        this.config = ConfigSingleton.getConfigSingleton().getConfigUtil();
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        // With no parent passed, the inflater does not apply the root view's layout_ attributes
        // from the XML.
        View view = layoutInflater.inflate(R.layout.category_image_layout, null);
        return new CategoryViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder categoryViewHolder, int position) {
        long start_time = LoggingWithTime.startTime();
        int adapterPosition = categoryViewHolder.getAdapterPosition();
        final Category category = categories.get(adapterPosition);
        // A null or empty path clears the tile, so a recycled tile drops the image of the
        // category it showed before.
        if ((category.getImagePath() != null) && (!category.getImagePath().isEmpty())) {
            // For example, a base path of img/ and a category path of soups.png load
            // img/soups.png; no separator is inserted between the two parts.
            Glide.with(activity).load(config.getImagePath() + category.getImagePath()).centerCrop().into(categoryViewHolder.iv_categoryImage);
        } else {
            Glide.clear(categoryViewHolder.iv_categoryImage);
        }

        categoryViewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the tile hands this category to
                // GridFragment.createGridFragment with the activity's fragment manager.
                GridFragment.createGridFragment(activity.getFragmentManager(), category);
            }
        });
        // With showNameDesc false the whole name and description block is hidden and its texts are
        // left as they were.
        if (!category.isShowNameDesc()) {
            categoryViewHolder.ll_categoryNameDesc.setVisibility(View.GONE);
        } else {
            categoryViewHolder.ll_categoryNameDesc.setVisibility(View.VISIBLE);
            categoryViewHolder.tv_categoryName.setText(category.getCategoryName());

            // Only null hides the description; an empty string leaves the view visible with no
            // text.
            if (category.getCategoryDescription() != null) {
                categoryViewHolder.tv_categoryDescription.setVisibility(View.VISIBLE);
                categoryViewHolder.tv_categoryDescription.setText(category.getCategoryDescription());
            } else {
                categoryViewHolder.tv_categoryDescription.setVisibility(View.GONE);
            }
            LoggingWithTime.getRunDurnation(TAG, "onBindViewHolder", start_time);
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        /**
         * The holder's root view, used as the click target so the whole tile responds.
         */
        View layout;
        AdjustableImageView iv_categoryImage;
        TextView tv_categoryName;
        TextView tv_categoryDescription;
        LinearLayout ll_categoryNameDesc;

        CategoryViewHolder(View v) {
            super(v);
            layout = v;
            this.iv_categoryImage = (AdjustableImageView) v.findViewById(R.id.iv_category_image);
            this.tv_categoryName = (TextView) v.findViewById(R.id.tv_category_name);
            this.tv_categoryDescription = (TextView) v.findViewById(R.id.tv_category_desc);
            this.ll_categoryNameDesc = (LinearLayout) v.findViewById(R.id.ll_category_name_desc);
        }
    }

}
