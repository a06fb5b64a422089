/*
 * Shows one chapter of a manga, either as horizontal pages in a ViewPager or as rows in a vertical
 * RecyclerView, and moves to the neighbouring chapter when the reader goes past either end. The
 * chapter's image URLs come from the API or from ParseUtil. A background thread with its own
 * Looper then fetches the images one after another, puts a resized copy of each into a disk cache,
 * and inserts a page into a list that both adapters share, between a head entry and two tail
 * entries. Each chapter id has a pause flag; once it is set, the chain for that chapter stops at
 * its next check, which is how a chapter change or onDestroy ends it. The activity also writes the
 * system screen brightness, puts the device's own level back on pause and stop, and runs a
 * one-second timer that shows a banner ad from time to time.
 */
package com.veltera.mangatoonreader.view.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.veltera.mangatoonreader.R;
import com.veltera.mangatoonreader.config.RealmString;
import com.veltera.mangatoonreader.entity.BaseResponse;
import com.veltera.mangatoonreader.entity.Chapter;
import com.veltera.mangatoonreader.entity.ChapterImage;
import com.veltera.mangatoonreader.entity.ChapterStatus;
import com.veltera.mangatoonreader.entity.Config;
import com.veltera.mangatoonreader.entity.MangaDetail;
import com.veltera.mangatoonreader.exception.StopThreadException;
import com.veltera.mangatoonreader.helper.AdsHelper;
import com.veltera.mangatoonreader.helper.AsyncReponse;
import com.veltera.mangatoonreader.helper.BitmapDiskLruCache;
import com.veltera.mangatoonreader.network.RequestApi;
import com.veltera.mangatoonreader.util.DecodeUtil;
import com.veltera.mangatoonreader.util.DialogUtil;
import com.veltera.mangatoonreader.util.ModelUtil;
import com.veltera.mangatoonreader.util.NetworkUtil;
import com.veltera.mangatoonreader.util.ParseUtil;
import com.veltera.mangatoonreader.util.SizeUtils;
import com.veltera.mangatoonreader.util.ValidatorUtil;
import com.veltera.mangatoonreader.view.adapter.ReadingRecyclerViewAdapter;
import com.veltera.mangatoonreader.view.adapter.ReadingViewPagerAdapter;
import com.veltera.mangatoonreader.view.layout.CustomViewPager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.realm.RealmList;
import io.realm.exceptions.RealmError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import retrofit2.Call;
import retrofit2.Response;

public class ReadingActivity extends BaseActivity {

    private Chapter chapter;
    private MangaDetail mangaDetail;
    /**
     * Static, so it is shared beyond this instance; onCreate points it at the current layout's
     * bar, and downloadImage sets its progress to the index being fetched.
     */
    private static MaterialProgressBar materialProgressBar;
    private ReadingViewPagerAdapter viewPagerAdapter;
    private ReadingRecyclerViewAdapter recyclerViewAdapter;
    /**
     * Index in chapterImages of the page being shown; saveAndSetPosition keeps it off the head and
     * tail entries, and changeReadingMode uses it to keep the same page when switching views.
     */
    private int currentPosition;
    private final int MAX_BRIGHTNESS = 255;
    private final String SETTING_READING_MODE = "SETTING_READING_MODE";
    private final String SETTING_DIRECTION_MODE = "SETTING_DIRECTION_MODE";
    private Config configCurrentBrightness;
    /**
     * Device brightness captured the first time initView runs; onPause and onStop write it back.
     * It stays at 255 if the setting can't be read.
     */
    private float currentBrightness = MAX_BRIGHTNESS;
    private int currentBrightnessMode = android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
    private Thread threadDownload;
    /**
     * Volatile because the download thread writes it and the UI thread reads it to quit that
     * thread's loop.
     */
    private volatile Looper looperDownload;
    private CustomViewPager viewPager;
    private String currentSource;
    /**
     * Maps chapter id to a stop flag: true ends that chapter's download chain at its next
     * isRunning check, and a missing entry counts as running.
     */
    private Map<Integer,Boolean> pauseThreadMap = new HashMap<>();
    private BitmapDiskLruCache bitmapDiskLruCache;
    /**
     * True from the start of a download chain until its last image is in; checkChangeChapter
     * refuses to switch chapters while it is set.
     */
    private boolean isDownloading = false;
    private GestureDetector gestureDetector;
    /**
     * Shared by both adapters: a head entry at 0, the loaded pages and ad entries, then two tail
     * entries while loading, of which the first is removed when loading ends.
     */
    private List<ChapterImage> chapterImages;
    /**
     * Counts tall images for alertWebtoon; nothing in this class resets it, so it keeps counting
     * across chapter changes.
     */
    private int countImageWebtoon = 0;
    /**
     * Built in initView for source "8" and read on the worker thread in getChapterImagesMangaHere.
     */
    private String mangaHereUrl = "";
    /**
     * Lets alertWebtoon show its dialog only once per download chain; the chain's thread resets it
     * to false.
     */
    private Boolean isShowAlertWebtoon = false;
    /**
     * Once set, a null bitmap no longer lets the download chain continue.
     */
    private Boolean isOutOfMemory = false;
    /**
     * Set when the banner has loaded, so showBanner only shows or hides the close button for a
     * banner that exists.
     */
    private Boolean isLoadedBanner = false;
    /**
     * Created on the UI thread, so the banner timer posted to it runs there.
     */
    private Handler mHandler = new Handler();

    /**
     * Milliseconds counted since the banner was last shown; the timer adds 1000 per tick.
     */
    private long counterTime = 0;
    /**
     * Set in onDestroy so the banner timer stops posting itself again.
     */
    private boolean isStop = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reading);
        materialProgressBar = (MaterialProgressBar) findViewById(R.id.download_img_progress);

        // The current source decides both how the image list is fetched and how each image URL is
        // resolved in downloadImage.
        currentSource = ModelUtil.getConfigModel().findOne("CONFIG_CURRENT_SOURCE").getValue();

        try {
            // The chapter is looked up by the "cid" extra, given its saved status, marked read and
            // saved before anything is shown.
            chapter = ModelUtil.getChapterModel().findOneByCid((Integer) getIntent().getSerializableExtra("cid"));
            chapter.setChapterStatus(ModelUtil.getChapterStatusModel().findOneByCid(chapter.getCid()));
            chapter.setRead(true);
            ModelUtil.getChapterModel().save(chapter);

            // The "mid" extra goes through toString before parsing, so it works whether it was put
            // in as a number or as a string.
            mangaDetail = ModelUtil.getMangaDetailModel().findMangaDetailByManga(Long.parseLong(getIntent().getSerializableExtra("mid").toString()));
            // Sorting by order ascending makes the list neighbours the previous and next chapters
            // that checkChangeChapter switches to.
            Collections.sort(mangaDetail.getChapters(), new Comparator<Chapter>() {
                @Override
                public int compare(Chapter c1, Chapter c2) {
                    return c1.getOrder() < c2.getOrder() ? -1 : 1;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If either lookup failed or threw, the activity keeps its bare layout and sets up no
        // views, ads or downloads.
        if (chapter == null || mangaDetail == null) {
            return;
        }

        initToolbar();
        initView();

        AdsHelper.showAds(this, ModelUtil.getConfigModel().findOne("CONFIG_REMOVE_ADS") != null);
        isAfterShowAds = true;
        // The banner only loads when no CONFIG_REMOVE_ADS entry exists; its onAdLoaded records the
        // load so showBanner can show the close button.
        if (ModelUtil.getConfigModel().findOne("CONFIG_REMOVE_ADS") == null) {
            AdView bannerAds = findViewById(R.id.banner_ads);
            bannerAds.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    try {
                        super.onAdLoaded();
                        isLoadedBanner = true;

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            bannerAds.loadAd(adRequest);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Puts back the device's own brightness and mode, without the permission dialog, so the
        // reader's level doesn't outlast the reader.
        changeBrightness((int) currentBrightness, currentBrightnessMode, false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Same restore as in onPause, repeated for the stop.
        changeBrightness((int) currentBrightness, currentBrightnessMode, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies the reader's saved level again in manual mode. configCurrentBrightness is only
        // set by initSettingByConfig, so after an early return from onCreate nothing is written.
        if (configCurrentBrightness != null) {
            changeBrightness(Integer.parseInt(configCurrentBrightness.getValue()), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, false);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Stops the banner timer from posting itself again.
            isStop = true;
            if (threadDownload != null) {
                // Interrupting and then quitting the Looper lets the download thread's Looper.loop
                // return so the thread can end.
                threadDownload.interrupt();
                threadDownload = null;
            }
            if (looperDownload != null) {
                looperDownload.quit();
            }
            // Pausing the chapter makes any cache callback still pending stop at its isRunning
            // check instead of adding pages to a finished activity.
            pauseThreadMap.put(chapter.getCid(), true);
            bitmapDiskLruCache.clear();
            File file = new File(getExternalFilesDir(null).getPath() + "/cache");
            if (file.exists()) {
                // The whole cache directory, covering every chapter opened in this session, is
                // removed with a shell rm -r; the process is started and not waited for.
                String deleteCmd = "rm -r " + getExternalFilesDir(null).getPath() + "/cache";
                Runtime.getRuntime().exec(deleteCmd);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private void initToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is hidden because initView puts the manga and chapter names into their own
        // text views.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Builds everything for the current chapter. It runs again on each chapter change from
     * checkChangeChapter, so listeners are replaced, the cache is reopened and the timer restarted
     * rather than added twice.
     */
    private void initView() {
        final RecyclerView recyclerView = findViewById(R.id.vertical_view);
        final ViewPager viewPager = findViewById(R.id.horizontal_view);

        // count siri bot
        int countSiriBot = Integer.parseInt(ModelUtil.getConfigModel().findOne("CONFIG_COUNT_SIRI_BOT").getValue()) + 1;
        // One is added to this stored counter on each run of initView, so for every chapter shown.
        ModelUtil.getConfigModel().save(new Config("CONFIG_COUNT_SIRI_BOT", countSiriBot + ""));

        // Resets AdsHelper's native ad counters for the reading screen at the start of each
        // chapter.
        AdsHelper.adsTypeCountMap.put("NATIVE_CONTENT_TYPE_READING", 0);
        AdsHelper.adsTypeCountMap.put("NATIVE_INSTALL_TYPE_READING", 0);

        if (ModelUtil.getConfigModel().findOne("CONFIG_REMOVE_ADS") == null) {
            // A chapter change runs this again: the earlier timer is dropped so one keeps ticking.
            mHandler.removeCallbacksAndMessages(null);
            // Ticks once a second. When counterTime reaches the configured period, the banner is
            // shown and then hidden after the configured display time. Example: a period of 60000
            // shows it on the 60th tick, and counting starts again from 0.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        counterTime += 1000;

                        // show banner
                        if (counterTime >= ModelUtil.getConfigModel().getLongConfig("CONFIG_PERIOD_TIME_PLAY_TO_DISPLAY_BANNER")) {
                            counterTime = 0;
                            showBanner(true);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showBanner(false);
                                }
                            }, ModelUtil.getConfigModel().getLongConfig("CONFIG_TIME_DISPLAY_BANNER"));
                        }
                    } catch (Exception ex) {
                    }
                    // The runnable posts itself again until onDestroy sets isStop.
                    if (!isStop)
                        mHandler.postDelayed(this,1000);
                }
            },1000);
        }

        // cache save
        openCache();

        try {
            // This reads the device's brightness and mode before initSettingByConfig() first
            // applies the reader's level; a chapter change keeps what was read then. onPause and
            // onStop write these values back.
            if (configCurrentBrightness == null) {
                currentBrightness = android.provider.Settings.System.getInt(
                        getContentResolver(),
                        android.provider.Settings.System.SCREEN_BRIGHTNESS);
                currentBrightnessMode = android.provider.Settings.System.getInt(
                        getContentResolver(),
                        android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE);
            }
        } catch (android.provider.Settings.SettingNotFoundException e) {
            // If a setting is missing, the defaults of 255 and manual mode stay in place.
            e.printStackTrace();
        }

        ((TextView)findViewById(R.id.manga_name)).setText(mangaDetail.getName());
        ((TextView)findViewById(R.id.chapter_name)).setText(chapter.getName());
        // Applies the reader's level only now, after the device's own values have been read, so
        // they can be restored later.
        initSettingByConfig();

        // add ban đầu
        if (chapter.getChapterStatus() == null) {
            // A chapter without a saved status gets a new one held on the chapter object, so the
            // isDownloaded check below has something to read.
            chapter.setChapterStatus(new ChapterStatus(chapter.getCid(),mangaDetail.getMid(),false,0L));
        }
        // Other sources ask the API only when no image list is stored, and a stored list goes
        // straight to the views. Source "8" parses its list again whenever the chapter isn't
        // marked downloaded, which refreshes the stored URLs.
        if (!currentSource.equals("8")) {
            if (chapter.getChapterImages().size() == 0) {
                getChapterImages();
            } else {
                initHorizontalView();
                initVerticalView();
                initReadingView();
            }
        } else {
            if (!chapter.getChapterStatus().isDownloaded()) {
                // The query carries the chapter id and the manga's msid for ParseUtil.getListImg
                // to read on a worker thread.
                mangaHereUrl = "https://api.mangarockhd.com/query/ios433/redirect?cid=" + chapter.getCid() +"&msid=" + mangaDetail.getMsid() + "&country=United State";
                getChapterImagesMangaHere();
            } else {
                initHorizontalView();
                initVerticalView();
                initReadingView();
            }
        }
        // A confirmed single tap toggles the header and controls, and a fling hides them; the
        // other gestures keep the default behaviour.
        gestureDetector = new GestureDetector(getApplicationContext(), new GestureDetector.SimpleOnGestureListener() {
            // event when double tap occurs
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return super.onDoubleTap(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return super.onDoubleTapEvent(e);
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return super.onDown(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                toggleHeaderAndControl();

                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                showHeaderAndControl(false);
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        });

        // Root view, header, controls and both reading views all feed the same detector, so taps
        // toggle the controls wherever they land.
        onTouchListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return gestureDetector.onTouchEvent(event);
            }
        };

        getWindow().getDecorView().getRootView().setOnTouchListener(onTouchListener);

        findViewById(R.id.header_layout).setOnTouchListener(onTouchListener);
        findViewById(R.id.control_layout).setOnTouchListener(onTouchListener);

        viewPager.setOnTouchListener(onTouchListener);
        recyclerView.setOnTouchListener(onTouchListener);

        findViewById(R.id.view_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In vertical mode the last visible row is used: row 1 means the first page is
                // showing, so the move goes to checkChangeChapter as a step to the previous
                // chapter. Otherwise the list scrolls two rows back, down to no less than row 1.
                // Example: last visible 5 scrolls to 3.
                if (mangaDetail.getVerticalReading()) {
                    if (recyclerView.getLayoutManager() != null) {
                        int current = ((LinearLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                        if (current == 1) {
                            checkChangeChapter(current);
                        } else {
                            recyclerView.getLayoutManager().scrollToPosition(current == 2 ? 1 : current - 2);
                        }
                    }
                } else {
                    int current = viewPager.getCurrentItem();
                    // Page 1 is the first real page, so going back from it asks for the previous
                    // chapter.
                    if (current == 1) {
                        checkChangeChapter(current);
                    } else {
                        viewPager.setCurrentItem(current - 1);
                    }
                }
            }
        });
        findViewById(R.id.view_forward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls two rows ahead while the first visible row is below the count minus 3.
                // Closer to the end it hands the row to checkChangeChapter, where any position
                // above 1 means the next chapter. Example: with 14 items, first visible 10 scrolls
                // to 12, and first visible 11 asks for the next chapter.
                if (mangaDetail.getVerticalReading()) {
                    if (recyclerView.getLayoutManager() != null) {
                        int current = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                        if (current < recyclerViewAdapter.getItemCount() - 3) {
                            recyclerView.getLayoutManager().scrollToPosition(current + 2);
                        } else {
                            checkChangeChapter(current);
                        }
                    }
                } else {
                    if (chapterImages != null) {
                        int current = viewPager.getCurrentItem();
                        // Once downloading ends, size() - 2 is the last real page; the next
                        // chapter is asked for with the tail's position, as a swipe onto it does.
                        if (current == chapterImages.size() - 2) {
                            checkChangeChapter(current + 1);
                        } else if (current < viewPagerAdapter.getCount() - 2) {
                            viewPager.setCurrentItem(current + 1);
                        }
                    }
                }
            }
        });
    }

    private void getChapterImages() {
        Config currentSourceConfig = ModelUtil.getConfigModel().findOne("CONFIG_CURRENT_SOURCE");
        // Retrofit's enqueue runs the request in the background and delivers both callbacks on the
        // main thread, where the views are built.
        Call<BaseResponse<RealmList<RealmString>>> call = RequestApi.getAPI().getChapterImages(chapter.getCid(), currentSourceConfig.getValue(), "United State");
        call.enqueue(new retrofit2.Callback<BaseResponse<RealmList<RealmString>>>() {
            @Override
            public void onResponse(Call<BaseResponse<RealmList<RealmString>>> call, Response<BaseResponse<RealmList<RealmString>>> response) {
                // A valid response replaces the chapter's image list with one entry per URL, each
                // with an empty local dir, saves it and builds the views. An invalid response ends
                // here with no message and no views.
                if (ValidatorUtil.validResponse(response)) {
                    RealmList<ChapterImage> chapterImages = new RealmList<>();
                    for (RealmString url : response.body().getData()) {
                        chapterImages.add(new ChapterImage(chapter.getCid(), url.getValue(),"",false));
                    }
                    chapter.setChapterImages(chapterImages);
                    ModelUtil.getChapterModel().save(chapter);

                    initHorizontalView();
                    initVerticalView();
                    initReadingView();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<RealmList<RealmString>>> call, Throwable t) {
                try {
                    // When offline, the dialog's button closes the reader. Any other failure shows
                    // a general load error and leaves the reader open.
                    if (!NetworkUtil.isNetworkAvailable(getApplication())) {
                        DialogUtil.showInternetError(ReadingActivity.this, new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                try {
                                    finish();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    } else {
                        DialogUtil.showErrorMessage(ReadingActivity.this, getString(R.string.error_title), getString(R.string.error_message_load_api), null);
                    }
                }catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs ParseUtil.getListImg on a plain background thread and goes back to the UI thread for
     * the loading layout, the dialogs and the views.
     */
    private void getChapterImagesMangaHere() {
        showLoading(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                    List<String> chapterImgStrings = ParseUtil.getListImg(mangaHereUrl);
                // An empty list is treated as a failed load and gets the same dialogs as
                // getChapterImages.
                if (chapterImgStrings.isEmpty()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoading(false);
                            try {
                                if (!NetworkUtil.isNetworkAvailable(getApplication())) {
                                    DialogUtil.showInternetError(ReadingActivity.this, new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            try {
                                                finish();
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    });
                                } else {
                                    DialogUtil.showErrorMessage(ReadingActivity.this, getString(R.string.error_title), getString(R.string.error_message_load_api), null);
                                }
                            }catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                } else {
                 // A last entry containing "featured.html" is removed before the list is stored.
                 if (chapterImgStrings.get(chapterImgStrings.size() - 1).contains("featured.html")) {
                     chapterImgStrings.remove(chapterImgStrings.size() - 1);
                 }
                    // When the count matches the stored list, only the URLs are updated in place,
                    // so the other fields of each stored image, such as its local dir, are kept.
                    // Otherwise the list is rebuilt.
                    if (chapterImgStrings.size() != chapter.getChapterImages().size()) {
                        RealmList<ChapterImage> chapterImages = new RealmList<>();
                        for (String url : chapterImgStrings) {
                            chapterImages.add(new ChapterImage(chapter.getCid(), url,"",false));
                        }
                        chapter.setChapterImages(chapterImages);
                        ModelUtil.getChapterModel().save(chapter);
                    } else {
                        for (int i = 0; i < chapterImgStrings.size(); i++) {
                            chapter.getChapterImages().get(i).setUrl(chapterImgStrings.get(i));
                        }
                        ModelUtil.getChapterModel().save(chapter);
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoading(false);
                            initHorizontalView();
                            initVerticalView();
                            initReadingView();
                        }
                    });
                }
            }
        }).start();
    }

    private void showLoading(Boolean isShow) {
        findViewById(R.id.loading_layout).setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Has to run before initVerticalView, because it creates the chapterImages list that both
     * adapters share; currentPosition goes back to the first real page.
     */
    private void initHorizontalView() {
        materialProgressBar.setVisibility(View.VISIBLE);
        // The maximum is the number of images, matching the index that downloadImage reports as
        // progress.
        materialProgressBar.setMax(chapter.getChapterImages().size());

        currentPosition = 1;
        chapterImages = new ArrayList<>();
        viewPagerAdapter = new ReadingViewPagerAdapter(mangaDetail.getMid(), chapterImages,this,bitmapDiskLruCache);
        viewPager = (CustomViewPager) findViewById(R.id.horizontal_view);
        // With isFirst true this only sets which view is visible and saves the mode; there is
        // nothing to scroll to yet.
        changeReadingMode(mangaDetail.getVerticalReading(),true);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setOffscreenPageLimit(5);
        changeDirection(viewPager, mangaDetail.getDirection());
        // Listeners from the previous chapter's run are removed before this chapter's listener is
        // set.
        viewPager.clearOnPageChangeListeners();
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (!mangaDetail.getVerticalReading()) {
                    if (viewPagerAdapter.getCount() > 0) {
                        // Positions 0 and size() - 1 are the head and tail entries, not pages. The
                        // pager jumps back to currentPosition without animation, and
                        // checkChangeChapter decides from the position whether this is a step back
                        // or forward.
                        if (position == 0 || position == chapterImages.size() - 1) {
                            viewPager.setCurrentItem(currentPosition, false);
                            checkChangeChapter(position);
                        } else {
                            saveAndSetPosition(position);
                        }

                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        try {
            // Sets ViewPager's private minimum fling distance to 30 pixels through reflection, so
            // a shorter fling still turns the page; if the field can't be reached, the default
            // stays.
            Field mFlingDistance = ViewPager.class.getDeclaredField("mFlingDistance");
            mFlingDistance.setAccessible(true);
            mFlingDistance.set(viewPager, 30);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((TextView)findViewById(R.id.page_count)).setText("1" + "/" + "1");
    }

    private void initVerticalView() {
        RecyclerView recyclerView = findViewById(R.id.vertical_view);
        // Uses the same chapterImages list as the pager adapter, so inserts made by the download
        // chain reach both views.
        recyclerViewAdapter = new ReadingRecyclerViewAdapter(this,chapterImages, bitmapDiskLruCache);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(recyclerViewAdapter);
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Each scroll records the last visible row as the current position and updates the
                // page counter.
                int position = ((LinearLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                saveAndSetPosition(position);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When scrolling stops in vertical mode: a fully visible head or tail row asks for
                // a chapter change, and a partly visible one is scrolled away to row 1 or to count
                // minus 2.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (mangaDetail.getVerticalReading() && recyclerView.getAdapter().getItemCount() > 0) {
                        LinearLayoutManager linearLayoutManager = ((LinearLayoutManager)recyclerView.getLayoutManager());
                        if (linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                            checkChangeChapter(0);
                        } else if (linearLayoutManager.findLastCompletelyVisibleItemPosition() == recyclerView.getAdapter().getItemCount() - 1) {
                            checkChangeChapter(recyclerView.getAdapter().getItemCount() - 1);
                        } else if (linearLayoutManager.findFirstVisibleItemPosition() == 0) {
                            linearLayoutManager.scrollToPosition(1);
                        } else if (linearLayoutManager.findLastVisibleItemPosition() == recyclerView.getAdapter().getItemCount() - 1){
                            linearLayoutManager.scrollToPosition(recyclerView.getAdapter().getItemCount() - 2);
                        }
                    }
                }
            }
        });
    }

    private void initReadingView() {
        // Clears this chapter's stop flag so that isRunning lets its chain go ahead.
        pauseThreadMap.put(chapter.getCid(),false);

        // placeholder pages; downloaded images are inserted before the last two
        chapterImages.add(new ChapterImage(false,true,false));
        chapterImages.add(new ChapterImage(false,false,true));
        chapterImages.add(new ChapterImage(true,false,false));

        try {
            // Each of the three entries gets a pager view at its index; if the chapter were paused
            // these calls would throw StopThreadException, which the catch below takes.
            addViewForReading(chapter.getCid(), 0, 1);

            addViewForReading(chapter.getCid(), 1, 1);

            addViewForReading(chapter.getCid(), 2, 1);

        }catch (Exception ex) {
            ex.printStackTrace();
        }

        ((RecyclerView) findViewById(R.id.vertical_view)).getLayoutManager().scrollToPosition(1);
        ((ViewPager) findViewById(R.id.horizontal_view)).setCurrentItem(1);

        // The first downloadImage() call runs on this thread, which gets a Looper first. Later
        // steps continue from the AsyncTask and cache callbacks. The previous chapter's thread
        // ends here, as this one ends in onDestroy, by quitting its Looper.
        if (looperDownload != null) {
            looperDownload.quit();
        }
        threadDownload = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                looperDownload = Looper.myLooper();

                isDownloading = true;
                // Resetting the flag lets the tall-image alert come up once for this chapter's
                // chain.
                isShowAlertWebtoon = false;
                downloadImage(chapterImages, chapter.getCid(), 0);

                Looper.loop();
            }
        });
        threadDownload.start();
    }

    /**
     * The head and tail map to the nearest real page. Example: with a count of 7, position 0
     * stores 1 and position 6 stores 5; position 3 stores 3 and shows "3/5".
     */
    private void saveAndSetPosition(int position) {
        if (position == 0 || position == viewPagerAdapter.getCount() - 1) {
            currentPosition = position == 0 ? 1 : viewPagerAdapter.getCount() - 2;
        } else {
            currentPosition = position;
        }
        if (position != 0 && position != viewPagerAdapter.getCount() - 1) {
            String pageCount = (position) + "/" + (chapterImages.size() - 2);
            ((TextView) findViewById(R.id.page_count)).setText(pageCount);
        }
    }

    /**
     * Takes a View so it can serve as a click handler; it just finishes the activity.
     */
    public void close(View view) {
        finish();
    }

    /**
     * Builds the settings popup: marks the current reading mode and direction, wires their buttons
     * and the brightness bar, then places the popup 30 pixels right of and below the settings
     * icon.
     */
    public void showMenu(View popupLayout)  {
        RelativeLayout viewGroup = findViewById(R.id.popup);

        LayoutInflater layoutInflater
                = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View layout = layoutInflater.inflate(R.layout.reading_setting_popup, viewGroup);
        final CustomViewPager viewPager = findViewById(R.id.horizontal_view);

        if (mangaDetail.getVerticalReading()) {
            setCurrentConfig((ImageView) layout.findViewById(R.id.swipe_horizontal),(ImageView) layout.findViewById(R.id.swipe_vertical),false,SETTING_READING_MODE);
        } else {
            setCurrentConfig((ImageView) layout.findViewById(R.id.swipe_vertical),(ImageView) layout.findViewById(R.id.swipe_horizontal),true,SETTING_READING_MODE);
        }

        if (isDirectionModeFromLeft()) {
            setCurrentConfig((ImageView) layout.findViewById(R.id.direction_right),(ImageView) layout.findViewById(R.id.direction_left),true,SETTING_DIRECTION_MODE);
        } else {
            setCurrentConfig((ImageView) layout.findViewById(R.id.direction_left),(ImageView) layout.findViewById(R.id.direction_right),false,SETTING_DIRECTION_MODE);
        }

        // Each mode button acts only when the other mode is active, then moves the highlight.
        layout.findViewById(R.id.swipe_horizontal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mangaDetail.getVerticalReading()) {
                    changeReadingMode(false, false);
                    setCurrentConfig((ImageView) layout.findViewById(R.id.swipe_vertical), (ImageView) layout.findViewById(R.id.swipe_horizontal), true, SETTING_READING_MODE);
                }
            }
        });

        layout.findViewById(R.id.swipe_vertical).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mangaDetail.getVerticalReading()) {
                    changeReadingMode(true,false);
                    setCurrentConfig((ImageView)layout.findViewById(R.id.swipe_horizontal),(ImageView)layout.findViewById(R.id.swipe_vertical),false,SETTING_READING_MODE);
                }
            }
        });

        // Direction buttons act only in horizontal mode and only when the other direction is set;
        // mode 1 reads from the left and mode 2 from the right.
        layout.findViewById(R.id.direction_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isDirectionModeFromLeft() && !mangaDetail.getVerticalReading()) {
                    changeDirection(viewPager, 1);
                    setCurrentConfig((ImageView)layout.findViewById(R.id.direction_right),(ImageView)layout.findViewById(R.id.direction_left),true,SETTING_DIRECTION_MODE);
                }
            }
        });

        layout.findViewById(R.id.direction_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isDirectionModeFromLeft() && !mangaDetail.getVerticalReading()) {
                    changeDirection(viewPager, 2);
                    setCurrentConfig((ImageView)layout.findViewById(R.id.direction_left),(ImageView)layout.findViewById(R.id.direction_right),false,SETTING_DIRECTION_MODE);
                }
            }
        });

        initSeekBar(layout);

        // Creating the PopupWindow
        final PopupWindow popup = new PopupWindow(this);
        popup.setContentView(layout);
        popup.setWidth(SizeUtils.dpToPx(290));
        popup.setHeight(SizeUtils.dpToPx(240));
        popup.setFocusable(true);
        // Dismissing the popup goes back to full screen.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setFullScreen();
            }
        });

        // Some offset
        int OFFSET_X = 30;
        int OFFSET_Y = 30;

        // Clear the default translucent background
        popup.setBackgroundDrawable(new BitmapDrawable());

        // Displaying the popup at the specified location, + offsets.
        int[] location = new int[2];
        ImageView button = findViewById(R.id.setting);
        button.getLocationOnScreen(location);
        popup.showAtLocation(layout, Gravity.NO_GRAVITY, location[0]+OFFSET_X, location[1]+OFFSET_Y);
    }

    private void initSettingByConfig() {
        // Uses the saved reader level, or 255 when none is stored; the new default entry is only
        // saved once the slider is released.
        configCurrentBrightness = ModelUtil.getConfigModel().findOne("CONFIG_CURRENT_BRIGHTNESS");
        if (configCurrentBrightness == null) {
            configCurrentBrightness = new Config("CONFIG_CURRENT_BRIGHTNESS",MAX_BRIGHTNESS + "");
        }
        changeBrightness(Integer.parseInt(configCurrentBrightness.getValue()), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, true);
    }

    private void initSeekBar(View view) {

        SeekBar brightnessSeekBar = view.findViewById(R.id.brightness_seekbar);
        brightnessSeekBar.setProgress(0);
        brightnessSeekBar.setMax(MAX_BRIGHTNESS);
        // The bar's range is set to 0..255 before the saved level is loaded into it.
        brightnessSeekBar.setProgress(Integer.parseInt(configCurrentBrightness.getValue()));
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Each change is applied at once, with the permission dialog allowed.
                changeBrightness(seekBar.getProgress(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, true);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The level is saved only when the slider is released, not on every step of a
                // drag.
                configCurrentBrightness.setValue(seekBar.getProgress() + "");
                ModelUtil.getConfigModel().save(configCurrentBrightness);
            }
        });

        brightnessSeekBar.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                return false;
            }
        });
    }

    /**
     * On Android 6.0 and later, system settings can only be written once the user has granted it,
     * which canWrite checks. Without it nothing changes, and if isShowPopup is true a dialog leads
     * to the grant screen. Older versions write directly. Lifecycle restores pass false so no
     * dialog appears while leaving.
     */
    private void changeBrightness(int brightness, int brightnessMode, boolean isShowPopup) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (Settings.System.canWrite(getApplicationContext())) {
                // The reader's level goes with manual mode, because automatic brightness would
                // override SCREEN_BRIGHTNESS; the device's own level goes back with its own mode.
                android.provider.Settings.System.putInt(
                        getContentResolver(),
                        android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE,
                        brightnessMode
                );
                android.provider.Settings.System.putInt(
                        getContentResolver(),
                        android.provider.Settings.System.SCREEN_BRIGHTNESS,
                        brightness // 0 - 255
                );
            } else if (isShowPopup) {
                showBrightnessPermissionDialog();
            }
        } else {
            android.provider.Settings.System.putInt(
                    getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE,
                    brightnessMode
            );
            android.provider.Settings.System.putInt(
                    getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS,
                    brightness // 0 - 255
            );
        }
    }

    private void showBrightnessPermissionDialog() {
        SweetAlertDialog alertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(getString(R.string.need_permission_title))
                .setContentText(getString(R.string.need_permission_brightness))
                .setConfirmText(getString(R.string.dialog_ok))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        try {
                            // Opens the system screen for granting this package write access to
                            // settings; if no activity handles it, the dialog stays open.
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            startActivity(intent);
                            sDialog.dismissWithAnimation();
                        } catch (ActivityNotFoundException e) {
                        }

                    }
                });
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * isLeft picks the side. The new choice gets the selected drawable for that side and the old
     * choice the unselected one for the other side. For SETTING_READING_MODE the left slot is
     * horizontal and the right one vertical.
     */
    private void setCurrentConfig(ImageView oldConfigImg, ImageView newConfigImg, boolean isLeft,String type) {
        oldConfigImg.setBackground(getResources().getDrawable(!isLeft ? R.drawable.setting_unselect_item_left: R.drawable.setting_unselect_item_right));
        newConfigImg.setBackground(getResources().getDrawable(isLeft ? R.drawable.setting_select_item_left: R.drawable.setting_select_item_right));
        if (type.equals(SETTING_DIRECTION_MODE)) {
            oldConfigImg.setImageDrawable(getResources().getDrawable(!isLeft ? R.drawable.img_direction_left_unselected: R.drawable.img_direction_right_unselected));
            newConfigImg.setImageDrawable(getResources().getDrawable(isLeft ? R.drawable.img_direction_left_selected: R.drawable.img_direction_right_selected));
        } else {
            oldConfigImg.setImageDrawable(getResources().getDrawable(!isLeft ? R.drawable.img_swipe_horizontal_unselected: R.drawable.img_swipe_vertical_unselected));
            newConfigImg.setImageDrawable(getResources().getDrawable(isLeft ? R.drawable.img_swipe_horizontal_selected: R.drawable.img_swipe_vertical_selected));
        }
    }

    /**
     * Shows one reading view, hides the other and saves the choice. Unless isFirst is set, the
     * newly shown view is moved to currentPosition so the reader stays on the same page.
     */
    private void changeReadingMode(boolean isVerticalReading,boolean isFirst) {
        findViewById(R.id.vertical_view).setVisibility(isVerticalReading ? View.VISIBLE : View.GONE );
        findViewById(R.id.horizontal_view).setVisibility(!isVerticalReading ? View.VISIBLE : View.GONE);
        mangaDetail.setVerticalReading(isVerticalReading);
        ModelUtil.getMangaDetailModel().save(mangaDetail);
        if (!isFirst) {
            if (isVerticalReading) {
                try {
                    ((RecyclerView) findViewById(R.id.vertical_view)).getLayoutManager().scrollToPosition(currentPosition);
                }catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
            } else {
                ((ViewPager) findViewById(R.id.horizontal_view)).setCurrentItem(currentPosition);
            }
        }
    }

    /**
     * Mode 1 reads from the left. Any other value turns the pager 180 degrees around Y, which
     * reverses the page order, and each existing page view is turned too, so that second turn
     * undoes the mirroring of its content.
     */
    private void changeDirection(CustomViewPager viewPager, int directionMode) {
        mangaDetail.setDirection(directionMode);
        ModelUtil.getMangaDetailModel().save(mangaDetail);
        viewPager.setRotationY(isDirectionModeFromLeft() ? 0 : 180);
        for (int i = 0;i < chapterImages.size();i++) {
            if (viewPager.getChildAt(i) != null) {
                viewPager.getChildAt(i).setRotationY(isDirectionModeFromLeft() ? 0 : 180);
            }
        }
    }

    public  View.OnTouchListener onTouchListener;

    public void toggleHeaderAndControl () {
        RelativeLayout headerLayout = findViewById(R.id.header_layout);
        RelativeLayout controlLayout = findViewById(R.id.control_layout);
        // The header's visibility decides both bars, so they stay in step.
        if (headerLayout.getVisibility() == View.GONE) {
            animationShowHide(headerLayout,true,true);
            animationShowHide(controlLayout,false,true);
        } else {
            animationShowHide(headerLayout,true,false);
            animationShowHide(controlLayout,false,false);
        }
    }

    private void showHeaderAndControl(boolean isShow) {
        RelativeLayout headerLayout = findViewById(R.id.header_layout);
        RelativeLayout controlLayout = findViewById(R.id.control_layout);
        // Animates only when the bars are not already in the requested state, so repeated flings
        // don't replay the hide animation.
        if (isShow && headerLayout.getVisibility() == View.GONE) {
            animationShowHide(headerLayout,true,true);
            animationShowHide(controlLayout,false,true);
        } else if (!isShow && headerLayout.getVisibility() == View.VISIBLE) {
            animationShowHide(headerLayout,true,false);
            animationShowHide(controlLayout,false,false);
        }
    }

    private void animationShowHide(final View view,final boolean isTop, final boolean isShow) {
        // Posted to the UI thread because the end of the download chain also calls it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Animation animation;
                if (isTop) {
                    animation = AnimationUtils.loadAnimation(getApplicationContext(), isShow ? R.anim.slide_down_top : R.anim.slide_up_top);
                } else {
                    animation = AnimationUtils.loadAnimation(getApplicationContext(), isShow ? R.anim.slide_up_bottom : R.anim.slide_down_bottom);
                }
                view.startAnimation(animation);
                view.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void checkChangeChapter(int position) {
        // Chapters only change once downloading has finished and at least one page is in: more
        // than three entries, or exactly three for a chapter with a single image.
        if (!isDownloading && (chapterImages.size() > 3 || (chapter.getChapterImages().size() == 1 && chapterImages.size() == 3))) {
            int index = 0;
            // Finds the current chapter in the sorted list; if it isn't found, index stays 0.
            for (int i = 0;i < mangaDetail.getChapters().size();i++) {
                if (mangaDetail.getChapters().get(i).getCid() == chapter.getCid()) {
                    index = i;
                    break;
                }
            }
            // Any position up to 1 means a step back and anything above 1 a step forward. Going
            // back from the first chapter only shows a toast, and going forward from the last asks
            // whether to close the reader.
            if (index == 0 && position <= 1) {
                Toast.makeText(getApplicationContext(),R.string.no_previous_chapter,Toast.LENGTH_SHORT).show();
            } else if (index == mangaDetail.getChapters().size() - 1 && position > 1) {
                DialogUtil.showConfirm(ReadingActivity.this, getString(R.string.chapter_confirm_dialog_last_chapter), getString(R.string.chapter_confirm_dialog_message), getString(R.string.chapter_confirm_dialog_confirm), new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.cancel();
                        finish();
                    }
                });
            } else {
                try {
                    bitmapDiskLruCache.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Pausing the old chapter's id makes its pending callbacks stop before initView
                // starts the new chain.
                pauseThreadMap.put(chapter.getCid(),true);
                // Example: with the current chapter at index 4, position 0 opens index 3 and
                // position 7 opens index 5.
                chapter = mangaDetail.getChapters().get(position <= 1 ? (index - 1) : (index + 1));
                chapter.setRead(true);
                ModelUtil.getChapterModel().save(chapter);
                mangaDetail.setCid(chapter.getCid());
                ModelUtil.getMangaDetailModel().save(mangaDetail);

                findViewById(R.id.header_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.control_layout).setVisibility(View.VISIBLE);

                initView();

                AdsHelper.showAds(this, ModelUtil.getConfigModel().findOne("CONFIG_REMOVE_ADS") != null);

                isAfterShowAds = true;
            }
        }
    }

    /**
     * A chapter with no entry in the map counts as running.
     */
    private boolean isRunning(int chapterId) {
        return pauseThreadMap.get(chapterId) == null || !pauseThreadMap.get(chapterId);
    }

    /**
     * One step of the download chain: fetch image index, hand a resized copy to the cache, insert
     * its page, then call itself with index + 1. Only one image is in flight at a time, and the
     * chain ends when all images are in or the chapter is paused.
     */
    @SuppressLint("StaticFieldLeak")
    private void downloadImage(final List<ChapterImage> chapterImages, final int chapterId, final int index) {
        if (!isRunning(chapterId)) {
            return;
        }
        materialProgressBar.setProgress(index);

        // Example: with 12 images, the call with index 12 comes after the last one, index 11, and
        // finishes the chain.
        if (index == chapter.getChapterImages().size() && isRunning(chapterId)) {
            materialProgressBar.setVisibility(View.GONE);
            pauseThreadMap.put(chapterId,true);

            // Removes the loading entry at size() - 2 from both the pager and the list, leaving
            // the head entry, the pages and the tail entry. The RecyclerView is told about the
            // same item, which is now at size() - 1.
            viewPagerAdapter.removeView((ViewPager) findViewById(R.id.horizontal_view),chapterImages.size() - 2);
            chapterImages.remove(chapterImages.size() - 2);
            viewPagerAdapter.notifyDataSetChanged();
            ((ViewPager) findViewById(R.id.horizontal_view)).setCurrentItem(currentPosition);
            recyclerViewAdapter.notifyItemRemoved(chapterImages.size() - 1);
            isDownloading = false;
            showHeaderAndControl(false);

        } else {
            try {
                final ChapterImage chapterImage = chapter.getChapterImages().get(index);

                new AsyncTask<ChapterImage, Integer, Bitmap>() {
                    @Override
                    protected Bitmap doInBackground(ChapterImage... params) {
                        Bitmap bitmap = null;

                        try {
                        // chImg is the same object as chapterImage.
                        final ChapterImage chImg = params[0];
                        // A URL without a dot makes substring throw, and the outer catch turns
                        // that into a null bitmap.
                        boolean isMangaRock = chImg.getUrl().substring(chImg.getUrl().lastIndexOf('.')).equals(".mri");

                        // Load from network unless the image was saved locally
                        if (!ValidatorUtil.validString(chapterImage.getLocalDir()) || !new File(chapterImage.getLocalDir()).exists()) {
                            if (isMangaRock) {
                                try {
                                    final ByteArrayOutputStream data = new ByteArrayOutputStream();
                                    final int bufferSize = 4096;
                                    final byte[] buffer = new byte[bufferSize];
                                    int bytesRead = 0;
                                    // The whole file is read into memory before DecodeUtil turns
                                    // it into a bitmap.
                                    try (InputStream input = new URL(chImg.getUrl()).openStream()) {
                                        while ((bytesRead = input.read(buffer)) > 0) {
                                            data.write(buffer, 0, bytesRead);
                                        }
                                    }
                                    bitmap = DecodeUtil.byteEncodeToBitmap(data.toByteArray());
                                } catch (Exception e) {}
                            } else {
                                String url = chImg.getUrl();
                                // Source "8" resolves the page URL through ParseUtil.getImage and
                                // falls back to the stored URL when that returns null.
                                if (currentSource.equals("8")) {
                                    url = ParseUtil.getImage(chImg.getUrl());
                                    if (url == null) {
                                        url = chImg.getUrl();
                                    }
                                }
                                // Picasso's get blocks, which is allowed here in doInBackground;
                                // both caching policies are turned off, so only the disk cache
                                // here keeps the image.
                                bitmap = Picasso.with(ReadingActivity.this).load(url).networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).get();
                            }
                        } else {
                            if (isMangaRock) {
                                InputStream is = new FileInputStream(new File(chapterImage.getLocalDir()));
                                // The file is read with a single read call into a buffer sized by
                                // available().
                                int size = is.available();
                                byte[] buffer = new byte[size];
                                is.read(buffer);
                                is.close();
                                bitmap = DecodeUtil.byteEncodeToBitmap(buffer);
                            } else {
                                bitmap = Picasso.with(ReadingActivity.this).load(new File(chImg.getLocalDir())).networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).get();
                            }
                        }
                        }catch (Exception ex) {

                        }
                        catch (OutOfMemoryError er) {
                            // An out-of-memory error flags the activity and shows the error dialog
                            // through the UI thread; the null bitmap then stops the chain in
                            // onPostExecute.
                            isOutOfMemory = true;
                            showError();
                            bitmap = null;
                        }
                        return bitmap;
                    }

                    @Override
                    protected void onPostExecute(Bitmap bitmap) {
                        super.onPostExecute(bitmap);

                        // What happens next once the image is in the cache: set its order, insert
                        // its entry before the two tail entries, add its pager view, maybe add an
                        // ad page, recycle the bitmap, then start the next index.
                        AsyncReponse asyncReponse = new AsyncReponse() {
                            @Override
                            public void processFinish() {
                                try {
                                chapterImage.setOrder(index);

                                addChapterImages(chapterImages,chapterId,chapterImages.size() - 2,chapterImage);

                                addViewForReading(chapterId, chapterImages.size() - 3, 3);

                                if (ModelUtil.getConfigModel().getBooleanConfig("CONFIG_IS_SHOW_NATIVE_ADS") && ModelUtil.getConfigModel().findOne("CONFIG_REMOVE_ADS") == null) {
                                    // Example: with CONFIG_NUM_IMAGE_SHOW_NATIVE set to 5, an ad
                                    // page follows the images at indices 4, 9, 14 and so on.
                                    if ((index + 1) % ModelUtil.getConfigModel().getIntegerConfig("CONFIG_NUM_IMAGE_SHOW_NATIVE") == 0) {
                                        ChapterImage chapterImageAds = new ChapterImage();
                                        chapterImageAds.setAds(true);
                                        addChapterImages(chapterImages, chapterId, chapterImages.size() - 2, chapterImageAds);
                                        addViewForReading(chapterId,chapterImages.size() - 3,3);
                                    }
                                }

                                // The decoded bitmap is recycled before the next image starts.
                                if (bitmap != null) {
                                    bitmap.recycle();
                                    System.gc();
                                }

                                downloadImage(chapterImages,chapterId, index + 1);
                                } catch (StopThreadException ex) {
                                    ex.printStackTrace();
                                } catch (Error er) {
                                    er.printStackTrace();
                                }
                            }
                        };
                        try {
                            if (bitmap != null) {
                                // An image more than 1.6 times taller than wide counts as tall,
                                // and from the fifth one on alertWebtoon is called. Example: 800 x
                                // 1400 gives 1.75 and counts.
                                if (((1.0f * bitmap.getHeight() / bitmap.getWidth()) > 1.6f)) {
                                    countImageWebtoon++;
                                    if (countImageWebtoon >= 5) {
                                        alertWebtoon();
                                    }
                                }
                                // The resized copy is stored under the image index as its key, and
                                // the cache calls processFinish to continue the chain.
                                bitmapDiskLruCache.put(index + "",getResizedBitmap(bitmap), asyncReponse);
                            } else {
                                // Without an out-of-memory error, a failed image still moves the
                                // chain on and gets an entry; after one, the chain stops here.
                                if (!isOutOfMemory) {
                                    asyncReponse.processFinish();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // If storing fails, the chain moves on rather than stalling.
                            asyncReponse.processFinish();
                        } catch (OutOfMemoryError er) {
                            showError();
                            er.printStackTrace();
                        }
                    }
                }.execute(chapterImage);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void alertWebtoon() {
        // Acts only once per chain and only in horizontal mode: the manga is marked as webtoon and
        // saved, and the dialog's button switches to vertical reading.
        if (!isShowAlertWebtoon) {
            if (!mangaDetail.getVerticalReading()) {
                isShowAlertWebtoon = true;
                mangaDetail.setWebtoon(true);
                try {
                    ModelUtil.getMangaDetailModel().save(mangaDetail);
                } catch (RealmError error) {
                    error.printStackTrace();
                }
                DialogUtil.showConfirm(this, getString(R.string.webtoon_detect_title), getString(R.string.webtoon_detect_message), getString(R.string.webtoon_detect_confirm), new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        changeReadingMode(true, false);
                    }
                });
            }
        }
    }

    /**
     * Throws when the chapter is paused, which ends the caller's chain before the list changes.
     */
    private void addChapterImages(List<ChapterImage> chapterImages,int chapterId,int index, ChapterImage chapterImage) throws StopThreadException {
        if (!isRunning(chapterId)) {
            throw new StopThreadException();
        }
        chapterImages.add(index, chapterImage);
    }

    /**
     * Inflates a pager page at index and refreshes recycler rows index to index + length - 1. The
     * pager stays on currentPosition, or one earlier when that entry is still loading. Example:
     * after the first image, the list is head, image, two tail entries, so index is 1 and the
     * counter reads "1/2".
     */
    private void addViewForReading(int chapterId,int index,int length) throws StopThreadException {
        if (!isRunning(chapterId)) {
            throw new StopThreadException();
        }
        try {
            View view = getLayoutInflater().inflate(R.layout.item_horizontal_reading_view, null);
            viewPagerAdapter.addView(view,index);
            recyclerViewAdapter.notifyItemRangeChanged(index,length);
            ((CustomViewPager)findViewById(R.id.horizontal_view)).setCurrentItem(chapterImages.get(currentPosition).isLoading() ? (currentPosition - 1) : currentPosition,false);
            String pageCount = (currentPosition) + "/" + (chapterImages.size() - 2);
            ((TextView) findViewById(R.id.page_count)).setText(pageCount);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void openCache() {
        try {
            // The per-chapter directory under the cache folder is opened, cleared, then opened
            // again, so the instance kept is a new one over an emptied directory.
            bitmapDiskLruCache = new BitmapDiskLruCache(new File( getExternalFilesDir(null).getPath() + "/cache/" + chapter.getCid()));
            bitmapDiskLruCache.clear();
            bitmapDiskLruCache = new BitmapDiskLruCache(new File( getExternalFilesDir(null).getPath() + "/cache/" + chapter.getCid()));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Bitmap getResizedBitmap(Bitmap image) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The target width is the screen width clamped to 600..700, and only wider images shrink,
        // keeping their aspect ratio. Example: a 1080-pixel screen gives 700, so 1400 x 2000
        // becomes 700 x 1000; a 480-pixel screen gives 600.
        float maxSize = Math.min(metrics.widthPixels,700);
        maxSize = Math.max(maxSize,600);
        float width = image.getWidth();
        float height = image.getHeight();

        if (width > maxSize) {
            height *= maxSize / width;
            width = maxSize;
        }
        return Bitmap.createScaledBitmap(image, (int) width, (int) height, true);
    }

    private Boolean isDirectionModeFromLeft() {
        // Only direction mode 1 reads from the left; any other value is treated as right to left.
        return mangaDetail.getDirection() == 1;
    }

    private void showError() {
        // Posted to the UI thread because doInBackground calls it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.showOutOfMemoriesError(ReadingActivity.this);
            }
        });
    }

    /**
     * Click handler for the banner's close control; it only hides the banner.
     */
    public void hideAdsEvent(View view) {
        showBanner(false);
    }

    public void showBanner(boolean isShow) {
        // INVISIBLE keeps the banner's space in the layout, so the pages don't move when it shows
        // or hides.
        findViewById(R.id.banner_ads).setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        if (isLoadedBanner) {
            findViewById(R.id.banner_close).setVisibility(!isShow ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
