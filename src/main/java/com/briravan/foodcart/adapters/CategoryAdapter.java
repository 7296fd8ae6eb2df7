/*
 * Lists catalogue categories as text rows, ordered by ascending priority, and opens a GridFragment
 * for a category when its row is tapped. The constructor sorts the given list in place before any
 * row is bound. Binding sets the name, shows the description only when it is non-empty, and always
 * hides the category image.
 */
package com.briravan.foodcart.adapters;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briravan.foodcart.MainActivity;
import com.briravan.foodcart.R;
import com.briravan.foodcart.dto.Category;
import com.briravan.foodcart.dto.User;
import com.briravan.foodcart.fragments.catelog.GridFragment;
import com.briravan.foodcart.util.ImageUtil;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder> {

    List<Category> categories;
    MainActivity activity;
    User user;
    private static final String TAG = "CategoryAdapter";

    public CategoryAdapter(MainActivity activity, List<Category> categories) {
        long startTime = LoggingWithTime.startTime();

        this.categories = categories;
        this.activity = activity;
        user = activity.getStoredUser();
        // Sorts the caller's list itself, so the caller sees the new order too.
        sortCategoriesByPriority();

        activity.getCatalogue();
        LoggingWithTime.getRunDurnation(TAG,"CategoryAdapter",startTime);
    }

    @Override
    public CategoryAdapter.CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        long startTime = LoggingWithTime.startTime();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_text_based_category_layout, parent, false);
        LoggingWithTime.getRunDurnation(TAG,"onCreateViewHolder",startTime);

        return new CategoryHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryAdapter.CategoryHolder holder, int position) {
        long startTime = LoggingWithTime.startTime();
        int adapterPosition = holder.getAdapterPosition();
        final Category category = categories.get(adapterPosition);

        // The image view is always hidden because this layout shows text only.
        holder.iv_cat_image.setVisibility(View.GONE);

        holder.tv_category_name.setText(category.getCategoryName());
        String desc = category.getCategoryDescription();
        if (desc != null && !desc.isEmpty()) {
            holder.tv_cat_description.setText(category.getCategoryDescription());
            holder.tv_cat_description.setVisibility(View.VISIBLE);
        } else {
            holder.tv_cat_description.setVisibility(View.GONE);
        }
        // The whole row is clickable, not only the forward icon.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GridFragment.createGridFragment(activity.getFragmentManager(), category);
            }
        });
        LoggingWithTime.getRunDurnation(TAG,"onBindViewHolder",startTime);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Orders by ascending priority, lower numbers first; e.g. priorities 3, 1, 2 become 1, 2, 3.
     * Collections.sort is stable, so equal priorities keep their input order, and a null list is
     * left unsorted.
     */
    private void sortCategoriesByPriority() {
        if (categories != null) {
            Collections.sort(categories, new Comparator<Category>() {
                @Override
                public int compare(Category o1, Category o2) {
                    return o1.getPriority() - o2.getPriority();
                }
            });
            Log.d(TAG, "categories are sorted based on priority");
        }
    }

    public static class CategoryHolder extends RecyclerView.ViewHolder {
        TextView tv_category_name;
        TextView tv_cat_description;
        ImageView iv_forward_icon;
        ImageView iv_cat_image;


        public CategoryHolder(final View itemView) {
            super(itemView);
            long startTime = LoggingWithTime.startTime();
            tv_category_name = (TextView) itemView.findViewById(R.id.tv_category_name);
            tv_cat_description = (TextView) itemView.findViewById(R.id.tv_cat_description);
            iv_forward_icon = (ImageView) itemView.findViewById(R.id.iv_forward_icon);
            iv_cat_image = (ImageView) itemView.findViewById(R.id.iv_cat_image);

            // The forward icon is tinted once when the holder is created, not on each bind, so
            // every recycled row keeps the primary color.
            ImageUtil.changeImageColorToPrimary(itemView.getContext(), iv_forward_icon);
            LoggingWithTime.getRunDurnation(TAG,"CategoryHolder",startTime);
        }
    }

}
