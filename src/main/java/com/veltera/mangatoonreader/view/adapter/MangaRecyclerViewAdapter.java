/*
 * Shows a list of Manga in a RecyclerView, mixing normal manga rows with ad rows. getItemViewType
 * marks each item by its isAds flag, and onCreateViewHolder inflates the matching layout and
 * holder for that type. onBindViewHolder then hands the Manga at the position to the holder's
 * bindViewHolder.
 */
package com.veltera.mangatoonreader.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veltera.mangatoonreader.R;
import com.veltera.mangatoonreader.entity.Manga;
import com.veltera.mangatoonreader.view.holder.BaseViewHolder;
import com.veltera.mangatoonreader.view.holder.MangaAdsViewHolder;
import com.veltera.mangatoonreader.view.holder.MangaViewHolder;

import java.util.List;

public class MangaRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Held by reference; changes the caller makes show only after a RecyclerView notify call.
     */
    private List<Manga> mangas;
    private Context context;

    public MangaRecyclerViewAdapter(Context context, List<Manga> mangas) {
        this.context = context;
        this.mangas = mangas;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        View itemView;
        // Type 1 gets the manga layout; any other type, including 2 for ads, falls to the ads
        // layout.
        switch (viewType) {
            case 1:     // manga
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_manga, parent, false);
                holder = new MangaViewHolder(itemView, context);
                break;
            default:    // ads
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_manga_ads, parent, false);
                holder = new MangaAdsViewHolder(itemView, context);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        Manga manga = mangas.get(position);
        holder.bindViewHolder(holder.itemView, manga);
    }

    @Override
    public int getItemCount() {
        return mangas.size();
    }

    @Override
    public int getItemViewType(int position) {
        Manga manga = mangas.get(position);
        // Ads items give 2 and all others give 1, matching the switch in onCreateViewHolder.
        return manga.isAds() ? 2 : 1;
    }
}
