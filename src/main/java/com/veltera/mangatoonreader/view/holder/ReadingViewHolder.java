/*
 * Binds one page of the reader's list to its view by choosing which of seven child layers is
 * visible: the loading layer, the previous- or next-chapter prompt, ads, or the chapter image read
 * from the disk cache. Every branch of bindViewHolder goes through showElement to set these
 * visibilities. An image page falls back to the error layer, whose reload button hands the page to
 * ReadingViewHelper.loadImage.
 */
package com.veltera.mangatoonreader.view.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.veltera.mangatoonreader.R;
import com.veltera.mangatoonreader.entity.ChapterImage;
import com.veltera.mangatoonreader.helper.BitmapDiskLruCache;
import com.veltera.mangatoonreader.helper.ReadingViewHelper;
import com.veltera.mangatoonreader.util.DialogUtil;
import com.veltera.mangatoonreader.view.activity.ReadingActivity;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

public class ReadingViewHolder extends BaseViewHolder<ChapterImage> {

    private Context context;
    private BitmapDiskLruCache bitmapDiskLruCache;
    /**
     * Set on the first OutOfMemoryError this holder meets, so the out-of-memory dialog appears at
     * most once per holder instance rather than on every rebind that fails again.
     */
    private boolean isOutOfMemories = false;

    public ReadingViewHolder(final View view, Context context, BitmapDiskLruCache bitmapDiskLruCache) {
        super(view);
        this.context = context;
        this.bitmapDiskLruCache = bitmapDiskLruCache;
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void bindViewHolder(final View view, final ChapterImage chapterImage) {
        // The context must be a ReadingActivity or these casts throw ClassCastException; the
        // activity's touch listener goes on the error, loading and image layers so touches reach
        // it whichever layer is shown.
        view.findViewById(R.id.error_layout).setOnTouchListener(((ReadingActivity) context).onTouchListener);
        view.findViewById(R.id.loading_layout).setOnTouchListener(((ReadingActivity) context).onTouchListener);
        view.findViewById(R.id.chapter_image).setOnTouchListener(((ReadingActivity) context).onTouchListener);
        // Flags are tested in this order, so a page marked both loading and ads shows only the
        // loading layer.
        if (chapterImage.isLoading()) {
            showElement(view, false, false, true, false, false, false);
        } else if (chapterImage.isLoadNextChapter()) {
            showElement(view, false, false, false, false, false, true);
        } else if (chapterImage.isLoadPrevChapter()) {
            showElement(view, false, false, false, false, true, false);
        } else if (chapterImage.isAds()) {
            showElement(view, false, false, false, true, false, false);
            ReadingViewHelper.addAds(context, itemView, chapterImage);
        } else {
            final SubsamplingScaleImageView imageView = view.findViewById(R.id.chapter_image);
            // The image layer shows first and is swapped for the error layout on a cache miss,
            // an exception or an OutOfMemoryError.
            showElement(view, true, false, false, false, false, false);
            try {
                // Cache entries are keyed by the page order as a string, e.g. order 7 reads key
                // "7"; a null result means a miss and shows the error layer.
                final Bitmap bitmap = bitmapDiskLruCache.get(chapterImage.getOrder() + "");
                if (bitmap != null) {
                    imageView.setImage(ImageSource.bitmap(bitmap));
                } else {
                    showElement(view, false, true, false, false, false, false);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                showElement(view, false, true, false, false, false, false);
            } catch (OutOfMemoryError error) {
                showElement(view, false, true, false, false, false, false);
                // Runs only in the first failure for this holder; later failures still switch to
                // the error layer but show no dialog.
                if (!isOutOfMemories) {
                    isOutOfMemories = true;
                    DialogUtil.showOutOfMemoriesError(context);
                }
            }
            // Set anew on each bind of an image page, replacing the earlier listener so a reload
            // uses the page and image view bound now.
            view.findViewById(R.id.reload_img).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // try to reload image
                    ReadingViewHelper.loadImage(context, bitmapDiskLruCache, chapterImage, imageView, view);
                }
            });
        }
    }

    /**
     * Each flag maps to one layer as VISIBLE or GONE, so callers pass exactly one true to show a
     * single layer; showAds drives both ad views together.
     */
    private void showElement(View view, boolean showChapter, boolean showError, boolean showLoading, boolean showAds, boolean showPrev, boolean showNext) {
        view.findViewById(R.id.chapter_image).setVisibility(showChapter ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.error_layout).setVisibility(showError ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.loading_layout).setVisibility(showLoading ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.ads_install_view).setVisibility(showAds ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.ads_content_view).setVisibility(showAds ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.prev_chapter).setVisibility(showPrev ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.next_chapter).setVisibility(showNext ? View.VISIBLE : View.GONE);
    }
}
