/*
 * Pages through the images of a chapter in a ViewPager, one page per entry. instantiateItem
 * inflates a page, tags it with its position and picks one of four faces from the ChapterImage at
 * that position: loading, ad, a load-chapter button, or the image. The image is read from the
 * BitmapDiskLruCache on a background task. The page count comes from a separate views list that
 * callers fill with addView and shrink with removeView, while page content is read from
 * chapterImages by the same position, as are getItemPosition and getPageWidth.
 */
package com.veltera.mangatoonreader.view.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltera.mangatoonreader.R;
import com.veltera.mangatoonreader.entity.ChapterImage;
import com.veltera.mangatoonreader.entity.MangaDetail;
import com.veltera.mangatoonreader.helper.BitmapDiskLruCache;
import com.veltera.mangatoonreader.helper.ReadingViewHelper;
import com.veltera.mangatoonreader.util.DialogUtil;
import com.veltera.mangatoonreader.util.ModelUtil;
import com.veltera.mangatoonreader.view.activity.ReadingActivity;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.util.ArrayList;
import java.util.List;

public class ReadingViewPagerAdapter extends PagerAdapter {


    private Context context;
    private BitmapDiskLruCache bitmapDiskLruCache;
    private List<ChapterImage> chapterImages;
    private LayoutInflater inflater;
    /**
     * Only its size and entries are used: it sets getCount and backs getView, while the pages
     * themselves are built from chapterImages.
     */
    private ArrayList<View> views = new ArrayList<View>();
    private long mid;
    /**
     * Set the first time a cache read runs out of memory, so the error dialog shows only once per
     * adapter.
     */
    private boolean isOutOfMemories = false;

    public ReadingViewPagerAdapter(long mid, List<ChapterImage> chapterImages, Context context, BitmapDiskLruCache bitmapDiskLruCache) {
        this.mid = mid;
        this.chapterImages = chapterImages;
        this.context = context;
        this.bitmapDiskLruCache = bitmapDiskLruCache;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        // Pages exist only for views added through addView, not for every chapter image.
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so this is an identity check.
        // The cast requires the page layout's root to be a RelativeLayout.
        return view == ((RelativeLayout) object);
    }

    @SuppressLint("StaticFieldLeak")
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = inflater.inflate(R.layout.item_horizontal_reading_view, null);
        // The tag holds the page's position, and getItemPosition reads it back as an int.
        itemView.setTag(position);
        try {
            final ChapterImage chapterImage = chapterImages.get(position);
            // The detail is looked up to get the reading direction.
            final MangaDetail mangaDetail = ModelUtil.getMangaDetailModel().findMangaDetailByManga(mid);
            itemView.setOnTouchListener(((ReadingActivity) context).onTouchListener);       // to allow touching event
            // Each child that can take touches gets the same listener as the page, so touches on
            // those children also go to ReadingActivity; context must be a ReadingActivity.
            itemView.findViewById(R.id.next_chapter).setOnTouchListener(((ReadingActivity) context).onTouchListener);
            itemView.findViewById(R.id.error_layout).setOnTouchListener(((ReadingActivity) context).onTouchListener);
            itemView.findViewById(R.id.loading_layout).setOnTouchListener(((ReadingActivity) context).onTouchListener);
            itemView.findViewById(R.id.chapter_image).setOnTouchListener(((ReadingActivity) context).onTouchListener);
            itemView.setTag(position);
            // Any direction other than 1 turns the page 180 degrees around its vertical axis,
            // mirroring it.
            itemView.setRotationY(mangaDetail.getDirection() == 1 ? 0 : 180);
            // The first matching flag decides the face, so an entry marked both loading and ads
            // shows as loading.
            if (chapterImage.isLoading()) {
                showElement(itemView, false, false, true, false, false);
            } else if (chapterImage.isAds()) {
                showElement(itemView, false, false, false, false, true);
                ReadingViewHelper.addAds(context, itemView, chapterImage);
            } else if (chapterImage.isLoadPrevChapter() || chapterImage.isLoadNextChapter()) {      // show load chapter button
                // Both chapter buttons share one view. Only the previous-chapter case gets new
                // text; the next-chapter case keeps the layout's text.
                if (chapterImage.isLoadPrevChapter()) {
                    ((TextView) itemView.findViewById(R.id.next_chapter)).setText(context.getString(R.string.load_previous_chapter));
                }
                showElement(itemView, false, false, false, true, false);
            } else {        // show image
                final SubsamplingScaleImageView imageView = itemView.findViewById(R.id.chapter_image);
                showElement(itemView, true, false, false, false, false);

                // The cache is read off the UI thread. onPostExecute then runs on the UI thread
                // and either fills the image view or switches the page to the error face.
                new AsyncTask<Bitmap, Void, Bitmap>() {
                    @Override
                    protected Bitmap doInBackground(Bitmap... bitmaps) {
                        Bitmap bitmap = null;
                        // The cache key is the image's order as a string, so order 7 reads key 7.
                        // Other exceptions are dropped and leave the bitmap null.
                        try {
                            // load bitmap from cache
                            bitmap = bitmapDiskLruCache.get("" + chapterImage.getOrder());
                        } catch (Exception ex) {
                        } catch (OutOfMemoryError e) {
                            if (!isOutOfMemories) {
                                isOutOfMemories = true;
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogUtil.showOutOfMemoriesError(context);
                                    }
                                });
                            }
                        }
                        return bitmap;
                    }

                    @Override
                    protected void onPostExecute(Bitmap bitmap) {
                        if (bitmap != null) {
                            imageView.setImage(ImageSource.bitmap(bitmap));
                            // set minimum zoom
                            if ((1f * bitmap.getHeight() / bitmap.getWidth()) > 1.6f) {        // longer image, fit with the width
                                // Height over width above 1.6 picks center crop. An 800 by 2000
                                // image gives 2.5 and is cropped to fit its width, while a 1000 by
                                // 1500 image gives 1.5 and keeps the default scale type.
                                imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                                // Keeps the current scale and centres on the image's top-left
                                // source point.
                                imageView.setScaleAndCenter(imageView.getScale(), new PointF(0, 0));
                            }
                        } else { // show error
                            // A null bitmap, from a cache miss or a caught failure, shows the
                            // error face with its reload button.
                            showElement(itemView, false, true, false, false, false);
                        }
                    }
                }.execute();

                itemView.findViewById(R.id.reload_img).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The retry goes through ReadingViewHelper.loadImage with the same cache,
                        // entry, image view and page.
                        ReadingViewHelper.loadImage(context, bitmapDiskLruCache, chapterImage, imageView, itemView);
                    }
                });
            }
        } catch (Exception ex) {
            // A failure is printed and the page is still added, showing whichever faces were
            // already set.
            ex.printStackTrace();
        }
        container.addView(itemView);
        return itemView;
    }

    /**
     * Each call in this class sets exactly one flag, and the ads flag controls both ad views.
     */
    private void showElement(View itemView, boolean isChapter, boolean isError, boolean isLoading, boolean isNextButton, boolean isAds) {
        itemView.findViewById(R.id.chapter_image).setVisibility(isChapter ? View.VISIBLE : View.GONE);
        itemView.findViewById(R.id.error_layout).setVisibility(isError ? View.VISIBLE : View.GONE);
        itemView.findViewById(R.id.loading_layout).setVisibility(isLoading ? View.VISIBLE : View.GONE);
        itemView.findViewById(R.id.next_chapter).setVisibility(isNextButton ? View.VISIBLE : View.GONE);
        itemView.findViewById(R.id.ads_install_view).setVisibility(isAds ? View.VISIBLE : View.GONE);
        itemView.findViewById(R.id.ads_content_view).setVisibility(isAds ? View.VISIBLE : View.GONE);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public float getPageWidth(int position) {
        // Load-chapter button pages take 0.3 of the width, and an out-of-range position keeps the
        // full width.
        float pageWidth = 1f;       // chapter view will take full width
        try {
            ChapterImage chapterImage = chapterImages.get(position);
            if (chapterImage.isLoadNextChapter()) {
                pageWidth = 0.3f;
            } else if (chapterImage.isLoadPrevChapter()) {
                pageWidth = 0.3f;
            }
        } catch (Exception ex) {
        }
        return pageWidth;
    }

    /**
     * Returns POSITION_NONE while the current or the next page is loading, so the page gets recreated
     * on notifyDataSetChanged(); otherwise POSITION_UNCHANGED.
     */
    @Override
    public int getItemPosition(Object object) {
        int position = PagerAdapter.POSITION_UNCHANGED;
        try {
            int tag = (int) ((RelativeLayout) object).getTag();
            ChapterImage currentChapterImage = chapterImages.get(tag);
            // For the last page, tag + 1 is out of range and there is no next page to check.
            ChapterImage nextChapterImage = tag + 1 < chapterImages.size() ? chapterImages.get(tag + 1) : null;
            // For example, with page 3 shown and entry 4 still loading, page 3 is rebuilt on the
            // next notifyDataSetChanged.
            if ((nextChapterImage != null && nextChapterImage.isLoading()) || currentChapterImage.isLoading()) {        // refresh while loading
                position = PagerAdapter.POSITION_NONE;
            }
        } catch (IndexOutOfBoundsException e) {

        }
        return position;
    }

    /**
     * Adds a view at the end of the list
     */
    public int addView(View v) {
        return addView(v, views.size());
    }

    /**
     * Adds a view at the given position of the list
     */
    public int addView(View v, int position) {
        // position must lie between 0 and the list size or List.add throws; getCount grows by one
        // after the notify.
        views.add(position, v);
        notifyDataSetChanged();
        return position;
    }

    /**
     * Removes a view from the list
     */
    public int removeView(ViewPager pager, View v) {
        // A view that is not in the list gives index -1, whose removal throws; the exception is
        // printed and -1 is returned.
        return removeView(pager, views.indexOf(v));
    }

    /**
     * Removes the view at the given position from the list
     */
    public int removeView(ViewPager pager, int position) {
        try {
            // Detaching and then reattaching the adapter makes the pager drop and rebuild all of
            // its pages after the removal.
            pager.setAdapter(null);
            views.remove(position);
            pager.setAdapter(this);
            notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return position;
    }


    /**
     * To get View of the current selected index of the viewPager
     *
     * @param position index of viewPager current selected
     * @return View of the current viewPager
     */
    public View getView(int position) {
        // Throws IndexOutOfBoundsException for a position outside the views list.
        return views.get(position);
    }


}
