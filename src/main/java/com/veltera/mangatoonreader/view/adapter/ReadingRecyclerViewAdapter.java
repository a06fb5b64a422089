/*
 * Lists the images of a chapter in a vertical RecyclerView with a single row layout. Every
 * ReadingViewHolder it creates gets the same BitmapDiskLruCache. Binding passes the ChapterImage
 * at each position to that holder.
 */
package com.veltera.mangatoonreader.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veltera.mangatoonreader.R;
import com.veltera.mangatoonreader.entity.ChapterImage;
import com.veltera.mangatoonreader.helper.BitmapDiskLruCache;
import com.veltera.mangatoonreader.view.holder.BaseViewHolder;
import com.veltera.mangatoonreader.view.holder.ReadingViewHolder;

import java.util.List;

public class ReadingRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Shared with every holder that onCreateViewHolder creates.
     */
    private BitmapDiskLruCache bitmapDiskLruCache;
    private List<ChapterImage> chapterImages;
    private Context context;

    public ReadingRecyclerViewAdapter(Context context, List<ChapterImage> chapterImages, BitmapDiskLruCache bitmapDiskLruCache) {
        this.context = context;
        this.chapterImages = chapterImages;
        this.bitmapDiskLruCache = bitmapDiskLruCache;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vertical_reading_view, parent, false);
        return new ReadingViewHolder(itemView, context, bitmapDiskLruCache);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        ChapterImage chapterImage = chapterImages.get(position);
        // Binding sends the holder its own itemView together with the image entry for this
        // position.
        holder.bindViewHolder(holder.itemView, chapterImage);
    }

    @Override
    public int getItemCount() {
        return chapterImages.size();
    }
}
