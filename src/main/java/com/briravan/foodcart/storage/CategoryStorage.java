/*
 * Persists a list of categories as a single JSON string in the private CATEGORY_PREFS file,
 * converting with JavaToJsonString on write and JsonStringToJava on read. A missing entry or any
 * failure while reading gives a new empty list.
 */
package com.briravan.foodcart.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.briravan.foodcart.dto.Category;
import com.briravan.foodcart.util.jsonutils.JavaToJsonString;
import com.briravan.foodcart.util.jsonutils.JsonStringToJava;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class CategoryStorage {

    public static final String CATEGORY_PREFS = "CATEGORY_PREFS";
    public static final String CATEGORIES = "CATEGORIES";

    /**
     * Returns the parsed list, or a new empty ArrayList when nothing is stored or reading or
     * parsing throws.
     */
    public static List<Category> getCategories(Context context)  {
        try {
            SharedPreferences preferences = context.getSharedPreferences(CATEGORY_PREFS, Context.MODE_PRIVATE);
            String str_categories =  preferences.getString(CATEGORIES, null);
            if (str_categories != null) {
                JsonStringToJava jsonStringToJava = new JsonStringToJava();
                return jsonStringToJava.convert_cat_json(str_categories);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Returns true once apply has been called. Because apply is asynchronous, true does not mean
     * the write has reached disk.
     */
    public static boolean putCategories(Context context, List<Category> categories) {
        boolean success = false;
        try {
            String str_categories =  null;
            if(categories != null){
                JavaToJsonString jsonString = new JavaToJsonString();
                str_categories = jsonString.convertCategories(categories);
            }
            // A null list, or a converter result of null, is stored as the empty JSON array [].
            if(str_categories == null) {
                str_categories = "[]";
            }
            SharedPreferences preferences = context.getSharedPreferences(CATEGORY_PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor =  preferences.edit();
            // Clearing first leaves CATEGORIES as the only key in the file.
            editor.clear();
            editor.putString(CATEGORIES, str_categories);
            editor.apply();
            success = true;
        } catch (Exception e){
            e.printStackTrace();
        }
        return success;
    }
}
