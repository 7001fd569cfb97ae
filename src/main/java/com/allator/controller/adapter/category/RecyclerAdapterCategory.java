/*
 * Shows a fixed array of Category items in a RecyclerView, one row layout per item. Each row gets
 * the category's name and bitmap. The array is held by reference, so its length and contents are
 * read at every count and bind.
 */
package com.allator.controller.adapter.category;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allator.MainActivity;
import com.allator.R;
import com.allator.model.Category;

public class RecyclerAdapterCategory extends RecyclerView.Adapter<HolderCategory> {
    private MainActivity activity;
    Category[] listeCategory;

    public RecyclerAdapterCategory(MainActivity activity, Category[] listeCategory) {
        this.activity = activity;
        this.listeCategory = listeCategory;
    }

    @Override
    public HolderCategory onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rowview_category, parent, false);
        HolderCategory h = new HolderCategory(v);
        return h;
    }

    /**
     * Every position returns 0, so there is one view type, and onCreateViewHolder never needs to
     * look at viewType.
     */
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(HolderCategory holder, int position) {
        // The position indexes the array directly and stays in range because getItemCount returns
        // its length.
        final Category category = listeCategory[position];
        holder.textViewNomCategory.setText(category.name);
        holder.imageViewCategory.setImageBitmap(category.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });
    }

    @Override
    public int getItemCount() {
        return listeCategory.length;
    }

}
