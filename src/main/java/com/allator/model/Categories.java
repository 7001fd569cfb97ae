/*
 * Builds the six fixed categories, codes "0" to "5", on the first call and caches them in a static
 * array that every later call returns.
 */
package com.allator.model;

import android.content.Context;

public class Categories {
    private static Category[] categories=null;

    public static Category[] getCategories(Context context) {
        // Once the array is built it is returned as is, so the context passed to later calls is
        // not used.
        if (categories!=null) {
            return categories;
        }
        categories = new Category[]{new Category(context,"0"),
                new Category(context,"1"),
                new Category(context,"2"),
                new Category(context,"3"),
                new Category(context,"4"),
                new Category(context,"5")};
        return categories;
    }
}
