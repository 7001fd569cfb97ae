/*
 * Represents one mission category: a server code paired with a localized name and a decoded icon
 * bitmap. The package-private constructor maps each known code to its string and drawable
 * resources, and getCategory looks a category up by code in the shared array kept by Categories.
 */
package com.allator.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.allator.R;

public class Category {
    public Bitmap image;
    public String name;
    public String codeServer;

    Category(Context context, String codeServer) {
        // Codes other than "0" to "5" match no case, which leaves name and image null while
        // codeServer is still set.
        switch (codeServer) {
            case "0":
                this.name=context.getString(R.string.mobiledev);
                this.image=BitmapFactory.decodeResource(context.getResources(), R.drawable.mobileicon);
                break;
            case "1":
                this.name=context.getString(R.string.juridique);
                this.image=BitmapFactory.decodeResource(context.getResources(), R.drawable.justicesarah);
                break;
            case "2":
                this.name=context.getString(R.string.comptabilite);
                this.image=BitmapFactory.decodeResource(context.getResources(), R.drawable.accountance);
                break;
            case "3":
                this.name=context.getString(R.string.missioningenieur);
                this.image=BitmapFactory.decodeResource(context.getResources(), R.drawable.missioning);
                break;
            case "4":
                this.name=context.getString(R.string.internetdev);
                this.image=BitmapFactory.decodeResource(context.getResources(), R.drawable.web);
                break;
            case "5":
                this.name=context.getString(R.string.autreservice);
                this.image=BitmapFactory.decodeResource(context.getResources(), R.drawable.services);
                break;
        }
        this.codeServer=codeServer;
    }

    /**
     * Linear search over the cached categories: code "3" returns the fourth entry, and a code with
     * no match returns null.
     */
    public static Category getCategory(Context context,String codeServer) {
        Category[] categories=Categories.getCategories(context);
        for (Category category:categories) {
            if (category.codeServer.equals(codeServer)) return category;
        }
        return null;
    }
}
