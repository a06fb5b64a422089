/*
 * Shows one row per Language in a RecyclerView, using the language-group layout. Each
 * SourceGroupViewHolder gets the adapter's context and is bound with the Language at its position.
 */
package com.veltera.mangatoonreader.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.veltera.mangatoonreader.R;
import com.veltera.mangatoonreader.entity.Language;
import com.veltera.mangatoonreader.view.holder.BaseViewHolder;
import com.veltera.mangatoonreader.view.holder.SourceGroupViewHolder;

import java.util.List;

public class SourceGroupRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Held by reference, so the count and the bindings follow its current contents.
     */
    private List<Language> languages;
    private Context context;

    public SourceGroupRecyclerViewAdapter(Context context, List<Language> languages) {
        this.context = context;
        this.languages = languages;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SourceGroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_language_group, parent, false), context);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        Language language = languages.get(position);
        holder.bindViewHolder(holder.itemView, language);
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }
}
