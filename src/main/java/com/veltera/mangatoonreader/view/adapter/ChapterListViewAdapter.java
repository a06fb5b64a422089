/*
 * Builds the rows of one manga's chapter list and runs chapter downloads from them. Each row has a
 * chapter name that opens the reader, a download button and a downloading bar. A download click
 * counts against a stored free-download counter. It then gets the chapter's image URLs in one of
 * three ways: it uses the URLs already known, asks the REST API for them, or, when the current
 * source config is "8", scrapes them on a worker thread. All three paths end in downloadChapter,
 * which queues one file request per image on a shared download manager. Each finished or failed
 * image adds one to the chapter's progress, and checkFinish marks the chapter and the manga
 * downloaded once progress equals the image count. updateProgress redraws the row by finding it
 * through its position tag, and Chapter objects keep the download state because getView builds a
 * fresh row on every call.
 */
package com.veltera.mangatoonreader.view.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.veltera.mangatoonreader.R;
import com.veltera.mangatoonreader.config.RealmString;
import com.veltera.mangatoonreader.entity.BaseResponse;
import com.veltera.mangatoonreader.entity.Chapter;
import com.veltera.mangatoonreader.entity.ChapterImage;
import com.veltera.mangatoonreader.entity.ChapterStatus;
import com.veltera.mangatoonreader.entity.Config;
import com.veltera.mangatoonreader.entity.MangaDetail;
import com.veltera.mangatoonreader.entity.MangaStatus;
import com.veltera.mangatoonreader.network.RequestApi;
import com.veltera.mangatoonreader.util.ModelUtil;
import com.veltera.mangatoonreader.util.NetworkUtil;
import com.veltera.mangatoonreader.util.ParseUtil;
import com.veltera.mangatoonreader.util.ValidatorUtil;
import com.veltera.mangatoonreader.view.activity.ReadingActivity;
import com.veltera.mangatoonreader.view.fragment.MangaDetailChaptersFragment;
import com.veltera.mangatoonreader.view.fragment.MangaDetailFragment;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

import io.realm.RealmList;

import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChapterListViewAdapter extends BaseAdapter {
    private Context context;
    /**
     * Static, so all instances share it, and each constructor call overwrites it with an inflater
     * from its own context.
     */
    private static LayoutInflater inflater = null;
    private MangaDetail mangaDetail;
    private MangaDetailChaptersFragment fragment;
    /**
     * The pool size of four limits how many image requests run at once; the ids it returns are
     * stored per chapter so cancelDownload can stop them.
     */
    private ThinDownloadManager downloadManager = new ThinDownloadManager(4);

    public ChapterListViewAdapter(MangaDetail mangaDetail, Context context, MangaDetailChaptersFragment fragment) {
        this.mangaDetail = mangaDetail;
        this.context = context;
        this.fragment = fragment;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        // The count follows whatever MangaDetail the field holds now, and both the name click
        // handler and setMangaDetail can replace it.
        return mangaDetail.getChapters().size();
    }

    @Override
    public Chapter getItem(int position) {
        return mangaDetail.getChapters().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the list has no stable ids to match rows by.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new row is inflated each time, so everything a row shows
        // must be rebuilt from the Chapter's fields, which setProgress does at the end.
        View rowView = inflater.inflate(R.layout.item_chapter, null);
        // The position tag is what getViewByPosition matches when a download callback needs to
        // find this row again.
        rowView.setTag(position);

        final Chapter chapter = mangaDetail.getChapters().get(position);

        if (chapter.isRead()) {
            ((TextView) rowView.findViewById(R.id.chapter_name)).setTextColor(context.getResources().getColor(R.color.read_chapter_color));
        } else {
            ((TextView) rowView.findViewById(R.id.chapter_name)).setTextColor(context.getResources().getColor(R.color.colorText));
        }

        ((TextView) rowView.findViewById(R.id.chapter_name)).setText(chapter.getName());
        rowView.findViewById(R.id.chapter_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The stored record is reloaded by mid so the cid and reading mode saved below go
                // onto the latest copy; the reloaded object also replaces the adapter's field that
                // getCount and getView read.
                mangaDetail = ModelUtil.getMangaDetailModel().findMangaDetailByManga(mangaDetail.getMid());

                // A cid of -1 marks a manga with no chapter recorded yet; only in that case is the
                // reading mode taken from config and saved before the cid is set.
                if (mangaDetail.getCid() == -1) {
                    // The mode is vertical only when the stored string equals
                    // "READING_MODE_VERTICAL" exactly; any other value gives horizontal reading.
                    mangaDetail.setVerticalReading(ModelUtil.getConfigModel().getStringConfig("CONFIG_DO_NOT_SHOW_TIP").equals("READING_MODE_VERTICAL"));
                    ModelUtil.getMangaDetailModel().save(mangaDetail);
                }

                mangaDetail.setCid(chapter.getCid());
                ModelUtil.getMangaDetailModel().save(mangaDetail);

                Intent intent = new Intent(context, ReadingActivity.class);
                intent.putExtra("cid", chapter.getCid());
                intent.putExtra("mid", mangaDetail.getMid());
                // NEW_TASK lets startActivity work when the context given to the adapter is not an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        rowView.findViewById(R.id.download_chapter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number of downloads used so far is stored as a string config value and
                // parsed here on each click.
                int downloaded = Integer.parseInt(ModelUtil.getConfigModel().findOne("CONFIG_FREE_DOWNLOAD_TIMES").getValue());

                //check show popup premium
                if (downloaded >= ModelUtil.getConfigModel().getIntegerConfig("CONFIG_NUM_FREE_DOWNLOAD_TIME") &&
                        ModelUtil.getConfigModel().findOne("CONFIG_PRO_VERSION") == null) {
                    // The popup replaces the download when the used count has reached the free
                    // limit and no pro-version config row exists. For example, with a limit of 3,
                    // a count of 3 shows the popup, while a count of 2 goes on and saves 3.
                    MangaDetailFragment.showPopup(true);
                } else {
                    // The button is swapped for the progress layout before any work starts, so the
                    // row shows the download at once.
                    setVisibleForDownload(rowView, false, true);

                    // The counter is raised before the download is known to work; the cancel
                    // handler and endDownloadWithoutImages lower it again by one.
                    ModelUtil.getConfigModel().save(new Config("CONFIG_FREE_DOWNLOAD_TIMES", downloaded + 1 + ""));
                    chapter.setProgress(0);
                    // The downloading flag is what setProgress and checkFinish test, so it has to
                    // be set before any image callback can arrive.
                    chapter.setDownloading(true);

                    //download
                    if (!(ModelUtil.getConfigModel().findOne("CONFIG_CURRENT_SOURCE").getValue().equals("8"))) {
                        // A chapter that already holds image entries downloads them directly;
                        // otherwise the API is asked for the list first, and the list-fetch flag
                        // marks that phase.
                        if (chapter.getChapterImages() != null && chapter.getChapterImages().size() > 0) {
                            chapter.setDownloadListImage(false);
                            downloadChapter(chapter, position);
                        } else {
                            chapter.setDownloadListImage(true);
                            getChapterImages(chapter, position);
                        }
                    } else {
                        // For source "8", the request URL is built from the chapter's cid and the
                        // manga's msid, and the image list is scraped on a worker thread.
                        getChapterImagesMangaHere("https://api.mangarockhd.com/query/ios433/redirect?cid=" + chapter.getCid() + "&msid=" + mangaDetail.getMsid() + "&country=United State", position);
                    }
                }
            }
        });

        // Tapping the progress layout cancels: the free-download count goes down by one, a toast
        // names the chapter, and the row goes back to its button.
        rowView.findViewById(R.id.downloading_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Errors while adjusting the counter or showing the toast are caught and printed,
                // so the cancel and the row reset below still run.
                try {
                    ModelUtil.getConfigModel().save(new Config("CONFIG_FREE_DOWNLOAD_TIMES", "" + (Integer.parseInt(ModelUtil.getConfigModel().findOne("CONFIG_FREE_DOWNLOAD_TIMES").getValue()) - 1)));

                    // replaceAll takes a regex; the escaped bracket makes it match the literal
                    // "[chap]" placeholder in the string resource.
                    Toast.makeText(context, context.getString(R.string.download_fail).replaceAll("\\[chap]", chapter.getName()), Toast.LENGTH_LONG).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                cancelDownload(chapter);
                setVisibleForDownload(rowView, true, false);
            }
        });

        // A chapter with no status gets one created and saved as not downloaded, so setProgress
        // can read isDownloaded without a null status.
        if (chapter.getChapterStatus() == null) {
            chapter.setChapterStatus(new ChapterStatus(chapter.getCid(), mangaDetail.getMid(), false, 0));
            ModelUtil.getChapterStatusModel().save(chapter.getChapterStatus());
        }

        setProgress(chapter, rowView);

        return rowView;
    }

    /**
     * Clearing the flag before cancelling means any later checkFinish call for this chapter takes
     * the branch that deletes its downloaded images. downloadIds is not emptied here.
     */
    private void cancelDownload(Chapter chapter) {
        chapter.setDownloading(false);

        for (int downloadId : chapter.getDownloadIds()) {
            downloadManager.cancel(downloadId);
        }
    }

    private void setVisibleForDownload(View rowView, boolean visibleButton, boolean visibleLayout) {
        rowView.findViewById(R.id.download_chapter).setVisibility(visibleButton ? View.VISIBLE : View.GONE);
        rowView.findViewById(R.id.downloading_layout).setVisibility(visibleLayout ? View.VISIBLE : View.GONE);
    }

    /**
     * Queues one request per image and saves each file as "<cid>_<index>.jpg" in the app's
     * external files directory; for example, the third image of cid 42 goes to "42_2.jpg". For
     * source "8", each stored URL is first resolved through ParseUtil.getImage.
     */
    private void downloadChapter(final Chapter chapter, final int position) {
        for (int i = 0; i < chapter.getChapterImages().size(); i++) {
            final ChapterImage chapterImage = chapter.getChapterImages().get(i);
            final Uri destinationUri = Uri.parse(context.getExternalFilesDir(null).toString() + "/" + chapterImage.getCid() + "_" + i + ".jpg");

            try {
                String img;
                if (ModelUtil.getConfigModel().findOne("CONFIG_CURRENT_SOURCE").getValue().equals("8")) {
                    img = ParseUtil.getImage(chapterImage.getUrl());
                } else {
                    img = chapterImage.getUrl();
                }

                // A null resolved URL is thrown as an exception so the catch below counts that
                // image as processed.
                if (img == null) {
                    throw new Exception("invalid url: " + chapterImage.getUrl());
                }

                DownloadRequest downloadRequest = new DownloadRequest(Uri.parse(img))
                        .setRetryPolicy(new DefaultRetryPolicy())
                        .setDestinationURI(destinationUri)
                        .setPriority(DownloadRequest.Priority.HIGH)
                        .setDownloadListener(new DownloadStatusListener() {
                            @Override
                            public void onDownloadComplete(int id) {
                                // The local path is saved on the image entry, tying the stored
                                // image to the downloaded file.
                                chapterImage.setLocalDir(destinationUri.getPath());
                                ModelUtil.getChapterImageModel().save(chapterImage);

                                // Each success adds one to progress, and checkFinish compares that
                                // total with the image count.
                                chapter.setProgress(chapter.getProgress() + 1);
                            checkFinish(chapter, position);
                            }

                            @Override
                            public void onDownloadFailed(int id, int errorCode, String errorMessage) {
                                // With the network up, a failed image is counted as processed so
                                // the chapter can still reach its total. With no network, the
                                // whole chapter download is cancelled instead.
                                if (NetworkUtil.isNetworkAvailable(context)) {
                                    chapter.setProgress(chapter.getProgress() + 1);
                                } else {
                                    chapter.setDownloading(false);
                                    cancelDownload(chapter);
                                }

                                checkFinish(chapter, position);
                                updateProgress(chapter, position);
                            }

                            @Override
                            public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {
                            }
                        });
                // The id is kept on the chapter so cancelDownload can stop every request queued
                // for it.
                chapter.getDownloadIds().add(downloadRequest.getDownloadId());
                downloadManager.add(downloadRequest);
            } catch (Exception ex) {
                // An image whose request could not be built still advances progress; otherwise the
                // count could never equal the list size and the chapter would not finish.
                chapter.setProgress(chapter.getProgress() + 1);
                checkFinish(chapter, position);
                updateProgress(chapter, position);
            }
        }
    }

    /**
     * Can be called from download callbacks or worker threads; the row work itself runs on the UI
     * thread.
     */
    private void updateProgress(final Chapter chapter, final int position) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The row lookup and the view change are posted to the UI thread, where the list
                // changes its rows. Nothing happens if the row is scrolled out of view. context
                // must be an Activity.
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final View rowView = getViewByPosition(position);
                        if (rowView != null) {
                            setProgress(chapter, rowView);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Picks one of three row states: downloading shows the bar, downloaded hides both controls,
     * and anything else shows the download button.
     */
    private void setProgress(Chapter chapter, View rowView) {
        if (chapter.isDownloading()) {
            setVisibleForDownload(rowView, false, true);

            try {
                ProgressBar pg = rowView.findViewById(R.id.downloading_progress);
                // The bar's maximum is the image count, or 0 while the list is still being
                // fetched. For example, 20 images with progress 5 fill a quarter of the bar.
                pg.setMax(chapter.getChapterImages() != null ? chapter.getChapterImages().size() : 0);
                pg.setProgress(chapter.getProgress());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (chapter.getChapterStatus().isDownloaded()) {
            setVisibleForDownload(rowView, false, false);
        } else if (!chapter.isDownloading() && !chapter.getChapterStatus().isDownloaded()) {
            setVisibleForDownload(rowView, true, false);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void checkFinish(final Chapter chapter, int position) {
        // A chapter finishes when progress equals the image count while still downloading. For
        // example, with 12 images and 11 processed, one more success or networked failure makes 12
        // and marks the chapter downloaded. A chapter that is no longer downloading has its stored
        // images deleted in the background, and a chapter still in progress is only redrawn.
        if (chapter.getProgress() == chapter.getChapterImages().size() && chapter.isDownloading()) {
            chapter.setDownloading(false);
            chapter.getChapterStatus().setDownloaded(true);
            chapter.getChapterStatus().setDownloadedTime(new Date().getTime());
            ModelUtil.getChapterStatusModel().save(chapter.getChapterStatus());

            // Finishing any chapter also marks the whole manga as downloaded.
            MangaStatus mangaStatus = ModelUtil.getMangaStatusModel().findOne(mangaDetail.getMid());
            mangaStatus.setDownloaded(true);
            ModelUtil.getMangaStatusModel().save(mangaStatus);
        } else if (!chapter.isDownloading()) {
            new AsyncTask<String, Long, Void>() {
                @Override
                protected Void doInBackground(String... strings) {
                    for (ChapterImage chapterImage : chapter.getChapterImages()) {
                        ModelUtil.getChapterImageModel().deleteChapterImageDownloaded(chapterImage);
                    }
                    return null;
                }
            }.execute("");
        }

        // The row is redrawn in every case, including when nothing was finished or deleted.
        updateProgress(chapter, position);
    }

    /**
     * Asks the API for the chapter's image URLs for the current source. It stores them as image
     * entries with an empty local path, saves the chapter and downloads it. An invalid response
     * ends the download and gives the free download back. A network failure only clears the flags
     * and redraws the row, leaving the counter as it is.
     */
    private void getChapterImages(final Chapter chapter, final int position) {
        Config config = ModelUtil.getConfigModel().findOne("CONFIG_CURRENT_SOURCE");

        Call<BaseResponse<RealmList<RealmString>>> call = RequestApi.getAPI().getChapterImages(chapter.getCid(), config.getValue(), "United State");
        call.enqueue(new Callback<BaseResponse<RealmList<RealmString>>>() {
            @Override
            public void onResponse(Call<BaseResponse<RealmList<RealmString>>> call, Response<BaseResponse<RealmList<RealmString>>> response) {
                if (ValidatorUtil.validResponse(response)) {
                    RealmList<ChapterImage> chapterImages = new RealmList<>();

                    for (RealmString img : response.body().getData()) {
                        chapterImages.add(new ChapterImage(chapter.getCid(), img.getValue(), "", false));
                    }

                    chapter.setChapterImages(chapterImages);
                    chapter.setDownloadListImage(false);
                    ModelUtil.getChapterModel().save(chapter);

                    downloadChapter(chapter, position);
                } else {
                    endDownloadWithoutImages(chapter, position);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<RealmList<RealmString>>> call, Throwable t) {
                chapter.setDownloadListImage(false);
                chapter.setDownloading(false);

                updateProgress(chapter, position);
            }
        });
    }

    /**
     * Ends a download whose image list could not be had as cancel does: the free download is given
     * back and the row is redrawn with its button.
     */
    private void endDownloadWithoutImages(Chapter chapter, int position) {
        ModelUtil.getConfigModel().save(new Config("CONFIG_FREE_DOWNLOAD_TIMES", "" + (Integer.parseInt(ModelUtil.getConfigModel().findOne("CONFIG_FREE_DOWNLOAD_TIMES").getValue()) - 1)));
        chapter.setDownloadListImage(false);
        chapter.setDownloading(false);
        updateProgress(chapter, position);
    }

    /**
     * Scans only the list's visible children, so it returns null for a row scrolled out of view.
     * Each child's tag is the Integer set in getView.
     */
    private View getViewByPosition(int pos) {
        View rowView = null;
        for (int i = 0; i < fragment.listViewChapter.getChildCount(); ++i) {
            View v = fragment.listViewChapter.getChildAt(i);
            if (v != null && (int) (v.getTag()) == pos) {
                rowView = v;
                break;
            }
        }

        return rowView;
    }

    /**
     * Runs the scrape on a new thread and looks the chapter up by position in mangaDetail on each
     * access, not through a captured Chapter.
     */
    private void getChapterImagesMangaHere(final String url, final int position) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> list = ParseUtil.getListImg(url);

                // An empty result ends the download without images.
                if (!list.isEmpty()) {
                    // drop the trailing non-image link
                    if (list.get(list.size() - 1).contains("featured.html")) {
                        list.remove(list.size() - 1);
                    }

                    if (mangaDetail.getChapters().get(position).getChapterImages() == null || list.size() != mangaDetail.getChapters().get(position).getChapterImages().size()) {
                        RealmList<ChapterImage> chapterImages = new RealmList<>();

                        for (String img : list) {
                            chapterImages.add(new ChapterImage(mangaDetail.getChapters().get(position).getCid(), img, "", false));
                        }

                        mangaDetail.getChapters().get(position).setChapterImages(chapterImages);
                        ModelUtil.getChapterModel().save(mangaDetail.getChapters().get(position));
                    } else {
                        for (int i = 0; i < list.size(); i++) {
                            mangaDetail.getChapters().get(position).getChapterImages().get(i).setUrl(list.get(i));
                        }
                        ModelUtil.getChapterModel().save(mangaDetail.getChapters().get(position));
                    }

                    // downloadChapter runs on this worker thread, so its per-image
                    // ParseUtil.getImage calls also run off the UI thread.
                    downloadChapter(mangaDetail.getChapters().get(position), position);
                } else {
                    endDownloadWithoutImages(mangaDetail.getChapters().get(position), position);
                }
            }
        }).start();
    }

    /**
     * getCount and getView use the new detail from the next redraw on; this method does not
     * trigger that redraw.
     */
    public void setMangaDetail(MangaDetail mangaDetail) {
        this.mangaDetail = mangaDetail;
    }
}
