/*
 * Lists one manga's downloaded chapters, each row showing its name, its order counted from 1, and
 * the days left before it expires. Tapping a row opens the reader, and in delete mode a row's
 * delete control removes that chapter's downloaded data. A deletion runs its store calls on a
 * worker thread, then removes the row and updates the loading and delete-action UI back on the UI
 * thread through the hosting DownloadedChapterActivity, which the context must be. setDelete
 * changes isDelete, which decides whether rows built afterwards show their delete controls.
 */
package com.veltera.mangatoonreader.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltera.mangatoonreader.R;
import com.veltera.mangatoonreader.entity.Chapter;
import com.veltera.mangatoonreader.entity.ChapterStatus;
import com.veltera.mangatoonreader.entity.Manga;
import com.veltera.mangatoonreader.entity.MangaStatus;
import com.veltera.mangatoonreader.util.ModelUtil;
import com.veltera.mangatoonreader.view.activity.DownloadedChapterActivity;
import com.veltera.mangatoonreader.view.activity.ReadingActivity;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DownloadedChapterListViewAdapter extends BaseAdapter {
    private Context context;
    private static LayoutInflater inflater = null;
    private Manga manga;
    private List<Chapter> chapters;
    /**
     * Read only when a row is built, so changing it has no effect until the list is redrawn.
     */
    private boolean isDelete;

    public DownloadedChapterListViewAdapter(List<Chapter> chapters, Manga manga, Context context) {
        this.chapters = chapters;
        this.manga = manga;
        this.context = context;
        this.isDelete = false;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return chapters.size();
    }

    @Override
    public Chapter getItem(int position) {
        return chapters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so each row gets fresh listeners bound to its own
        // chapter.
        View rowView = inflater.inflate(R.layout.item_chapter_downloaded, null);
        Chapter chapter = chapters.get(position);
        // The stored status supplies the download time used for expiry and is passed along when
        // the chapter is deleted.
        ChapterStatus chapterStatus = ModelUtil.getChapterStatusModel().findOneByCid(chapter.getCid());

        ((TextView) rowView.findViewById(R.id.chapter_name)).setText(chapter.getName());
        ((TextView) rowView.findViewById(R.id.chapter_order)).setText("#" + (chapter.getOrder() + 1));

        // Expiry is the download time plus the configured number of days. For example, with a
        // 7-day setting and a chapter downloaded 2.5 days ago, 4.5 days remain and toDays
        // truncates that to 4; a passed expiry gives a zero or negative number.
        long expiredTime = chapterStatus.getDownloadedTime() + TimeUnit.DAYS.toMillis(ModelUtil.getConfigModel().getIntegerConfig("CONFIG_CHAPTER_DATE_EXPIRED"));
        ((TextView) rowView.findViewById(R.id.chapter_detail)).setText(context.getString(R.string.chapter_expired)
                .replace("[exp]", TimeUnit.MILLISECONDS.toDays(expiredTime - new Date().getTime()) + ""));

        // The whole row opens the reader, passing the chapter's cid and the adapter manga's mid.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ReadingActivity.class);
                intent.putExtra("cid", chapter.getCid());
                intent.putExtra("mid", manga.getMid());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        rowView.findViewById(R.id.delete_layout).setVisibility(isDelete ? View.VISIBLE : View.GONE);
        rowView.findViewById(R.id.delete_chapter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DownloadedChapterActivity) context).showLoading(true);
                // Taken here on the UI thread, where rows are removed, not in the worker.
                final boolean lastChapter = chapters.size() == 1;

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ModelUtil.getChapterStatusModel().deleteChapterDownloaded(chapter, chapterStatus);
                        // Computed before the removal, so a size of 1 means this deletion empties
                        // the list and the manga's downloaded flag is cleared.
                        if (lastChapter) {
                            MangaStatus mangaStatus = ModelUtil.getMangaStatusModel().findOne(manga.getMid());
                            mangaStatus.setDownloaded(false);
                            ModelUtil.getMangaStatusModel().save(mangaStatus);
                        }

                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The row's own chapter is removed, on the UI thread where the
                                // list view reads it; its position may have moved since the row
                                // was built.
                                chapters.remove(chapter);
                                ((DownloadedChapterActivity) context).showLoading(false);

                                // When no rows remain, the activity hides its delete action.
                                if (chapters.size() == 0) {
                                    ((DownloadedChapterActivity) context).showDeleteAction(false);
                                }

                                notifyDataSetChanged();
                            }
                        });
                    }
                }).start();
            }
        });

        return rowView;
    }

    /**
     * Only stores the flag; the caller has to redraw the list for rows to show or hide their
     * delete controls.
     */
    public void setDelete(boolean delete) {
        isDelete = delete;
    }
}
