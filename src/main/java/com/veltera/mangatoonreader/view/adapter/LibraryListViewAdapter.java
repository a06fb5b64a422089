/*
 * Shows the manga of one library list (favorites, downloads or recents, chosen by libraryType) as
 * list rows. Each row has a cover, name, author, rank and a detail line that depends on the type.
 * getView builds every row and wires two clicks: one opens the manga and the other deletes it from
 * this library. Deletion runs on a worker thread, then removes the manga from the shared list and
 * refreshes through the UI thread, while the owning LibraryFragment shows a loading state.
 * setDelete turns the per-row delete controls on or off for rows built afterwards.
 */
package com.veltera.mangatoonreader.view.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltera.mangatoonreader.R;
import com.veltera.mangatoonreader.entity.Manga;
import com.veltera.mangatoonreader.entity.MangaStatus;
import com.veltera.mangatoonreader.util.ModelUtil;
import com.veltera.mangatoonreader.view.activity.DownloadedChapterActivity;
import com.veltera.mangatoonreader.view.activity.MainActivity;
import com.veltera.mangatoonreader.view.fragment.LibraryFragment;
import com.veltera.mangatoonreader.view.fragment.MangaDetailFragment;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LibraryListViewAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied. getView reads it and the delete handler removes from it, so
     * getCount follows removals once notifyDataSetChanged runs.
     */
    private List<Manga> mangas;
    private Context context;
    private Fragment fragment;
    private View parentView;
    private final int DOWNLOADED_CHAPTER_REQUEST = 987058;
    private String language, libraryType;
    /**
     * Static, so one inflater is shared by every instance; each constructor replaces it with an
     * inflater from its own context.
     */
    private static LayoutInflater inflater = null;

    public LibraryListViewAdapter(List<Manga> mangas, String libraryType, Context context, Fragment fragment, View parentView, String language) {
        super();
        this.mangas = mangas;
        this.libraryType = libraryType;
        this.context = context;
        this.fragment = fragment;
        this.parentView = parentView;
        this.language = language;
        // Each new adapter starts with the delete controls hidden.
        isDelete = false;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mangas.size();
    }

    @Override
    public Manga getItem(int i) {
        return mangas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Read only in getView, so a change made through setDelete shows on rows as they are next
     * built.
     */
    private boolean isDelete;

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A new row is inflated on each call. cacheView is the final copy that the image callback
        // below needs to reach this row, since view itself is reassigned.
        final View cacheView = view = inflater.inflate(R.layout.item_library, null);
        final Manga manga = mangas.get(position);
        // Status record for this manga; the favorites and recents cases read their times from it.
        final MangaStatus mangaStatus = ModelUtil.getMangaStatusModel().findOne(manga.getMid());

        try {
            // load image
            if (MainActivity.languageDefault.equals("en") || MainActivity.isDevelopment) {      // only valid for english manga
                // The cover path is built from the manga's msid and mid. On success the loaded
                // image replaces the default placeholder; on error nothing changes, so the
                // placeholder stays.
                Picasso.with(context).load(Uri.parse("http://images.example/t/" + manga.getMsid() + "/" + manga.getMid() + ".jpg")).into((ImageView) view.findViewById(R.id.manga_img), new Callback() {
                    @Override
                    public void onSuccess() {
                        cacheView.findViewById(R.id.manga_img).setVisibility(View.VISIBLE);
                        cacheView.findViewById(R.id.default_img).setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {

                    }
                });
            }
        } catch (Exception ex) {
            // A failure here is only printed, so the text fields below are still filled in and the
            // row shows without a cover.
            ex.printStackTrace();
        }

        // manga name
        ((TextView) view.findViewById(R.id.manga_name)).setText(manga.getName());
        ((TextView) view.findViewById(R.id.manga_author)).setText(manga.getAuthor());
        ((TextView) view.findViewById(R.id.manga_rank)).setText("#" + manga.getRank());

        final TextView txtMoreDetail = view.findViewById(R.id.manga_more_detail);
        // Day, short month name and four-digit year, formatted in the device's default locale.
        SimpleDateFormat df = new SimpleDateFormat("dd/MMM/yyyy");
        // Any other libraryType leaves the detail text as the layout sets it.
        switch (libraryType) {
            case "LIBRARY_FAVORITES":
                Date favoriteTime = new Date(mangaStatus.getFavoriteTime());
                // A time from today shows the localized today string instead of a date.
                if (DateUtils.isToday(favoriteTime.getTime())) {
                    txtMoreDetail.setText(context.getString(R.string.today));
                } else {
                    txtMoreDetail.setText(df.format(favoriteTime));
                }
                break;
            case "LIBRARY_DOWNLOADS":
                // Shows downloaded chapters over the total; for example, 3 downloaded of 10 gives
                // 3/10 followed by the downloaded string.
                txtMoreDetail.setText(ModelUtil.getChapterStatusModel().countChapterDownloadedOfManga(manga.getMid()) + "/" + manga.getTotal() + " " + context.getString(R.string.downloaded));
                break;
            case "LIBRARY_RECENTS":
                Date recentTime = new Date(mangaStatus.getRecentTime());
                if (DateUtils.isToday(recentTime.getTime())) {
                    txtMoreDetail.setText(context.getString(R.string.today));
                } else {
                    txtMoreDetail.setText(df.format(recentTime));
                }
                break;
        }

        // on click
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Download rows start the chapter list through the fragment, so the result comes
                // back to that fragment with request code 987058.
                if (libraryType.equals("LIBRARY_DOWNLOADS")) {
                    Intent intent = new Intent(context, DownloadedChapterActivity.class);
                    // The manga id travels to the chapter screen as the mid extra.
                    intent.putExtra("mid", manga.getMid());

                    fragment.startActivityForResult(intent, DOWNLOADED_CHAPTER_REQUEST);
                } else {        // go to manga detail
                    // Other library types open the manga's detail in place of the current
                    // fragment, and addToBackStack lets back return to the library. The cast
                    // requires context to be a MainActivity.
                    MangaDetailFragment mangaDetailFragment = new MangaDetailFragment();
                    mangaDetailFragment.setData(manga.getMid());
                    ((MainActivity) context).getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragment_container, mangaDetailFragment)
                            .addToBackStack(null)
                            .commit();
                }
            }
        });

        // The delete controls follow the isDelete flag as it stood when this row was built.
        view.findViewById(R.id.delete_layout).setVisibility(isDelete ? View.VISIBLE : View.GONE);

        // delete library
        view.findViewById(R.id.delete_library).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((LibraryFragment) fragment).showLoading(parentView, context.getString(R.string.deleting_library_manga), true);
                // The delete runs off the UI thread behind a loading indicator. The casts here and
                // below require the fragment to be a LibraryFragment.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (libraryType.equals("LIBRARY_DOWNLOADS")) {
                                ModelUtil.getMangaModel().deleteDownloadedManga(manga);
                            } else {        // RECENT, FAVORITE
                                // For favorites and recents, this turns off only this
                                // libraryType's flag for the manga.
                                ModelUtil.getMangaStatusModel().setMangaStatusByLibrary((int) manga.getMid(), libraryType, false);
                            }
                            // This line is reached only if the delete above did not throw, so a
                            // failed delete keeps the row. The row's own manga is removed, as its
                            // position may have moved since the row was built, on the UI thread,
                            // where the list view reads the adapter.
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mangas.remove(manga);
                                }
                            });
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((LibraryFragment) fragment).showLoading(parentView, "", false);
                                if (mangas.size() == 0) {
                                    ((LibraryFragment) fragment).showDeleteAction(false);
                                }
                                // Refreshes the list view so it drops the removed row and reads
                                // the new count.
                                notifyDataSetChanged();
                            }
                        });
                    }
                }).start();
            }
        });
        return view;
    }
}
