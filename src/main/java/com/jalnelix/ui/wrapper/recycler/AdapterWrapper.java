/*
 * Base RecyclerView adapter holding a wrapped adapter for subclasses to delegate to.
 */
package com.jalnelix.ui.wrapper.recycler;

import android.support.v7.widget.RecyclerView;

public abstract class AdapterWrapper extends RecyclerView.Adapter {

    protected RecyclerView.Adapter adapter;

    public AdapterWrapper(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

}
