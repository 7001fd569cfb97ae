/*
 * Builds the category screen: it inflates the layout and fills a vertical RecyclerView with an
 * adapter over the list that Categories.getCategories reads through the hosting activity. A fresh
 * adapter is made on every onCreateView, and the fragment keeps no state of its own.
 */
package com.allator.controller;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allator.R;
import com.allator.controller.adapter.category.RecyclerAdapterCategory;
import com.allator.model.Categories;

/**
 * Liste des six catégories, avec leur nom et leur image.
 */
public class CategoryFragment extends ParentFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_category, container, false);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerViewCategory);
        // activity is set in ParentFragment.onAttach, which runs before onCreateView, so it is not
        // null here.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(new RecyclerAdapterCategory(activity, Categories.getCategories(activity)));
        return rootView;
    }
}
