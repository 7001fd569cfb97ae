/*
 * Row holder for the category list, keeping the name TextView and image ImageView found by id so
 * the adapter can fill them without repeated lookups.
 */
package com.allator.controller.adapter.category;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.allator.R;

public class HolderCategory extends RecyclerView.ViewHolder {
    TextView textViewNomCategory;
    ImageView imageViewCategory;

    public HolderCategory(View v) {
        super(v);
        this.textViewNomCategory = v.findViewById(R.id.tbas);
        this.imageViewCategory = v.findViewById(R.id.imagecategory);
    }

}
