/*
 * Generic RecyclerView holder whose bindViewHolder does nothing by default; subclasses override it
 * to fill the row from an entity.
 */
package com.veltera.mangatoonreader.view.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void bindViewHolder(View view, T entity){

    }
}
