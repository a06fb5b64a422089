/*
 * Drives app startup and hosts the bottom-navigation shell of the reader. onCreate applies the
 * stored status pair, and checkIsUpdateApp then either hands off to UpdateActivity or calls
 * getStatus. getStatus fetches the server status, may download a source's manga list, and then
 * calls initView. initView installs the navigation listeners, shows the home tab and starts a
 * background thread that refreshes API URLs, applies incremental manga updates and prunes expired
 * downloads. The static isDevelopment and languageDefault fields are shared state rewritten by
 * onCreate, checkIsDevelopment and getStatus, and the source they select is read by the background
 * work.
 */
package com.veltera.mangatoonreader.view.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.SpannableStringBuilder;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltera.mangatoonreader.MangaApplication;
import com.veltera.mangatoonreader.R;
import com.veltera.mangatoonreader.config.AppConfig;
import com.veltera.mangatoonreader.entity.BaseResponse;
import com.veltera.mangatoonreader.entity.Chapter;
import com.veltera.mangatoonreader.entity.ChapterStatus;
import com.veltera.mangatoonreader.entity.Config;
import com.veltera.mangatoonreader.entity.CrossPromotion;
import com.veltera.mangatoonreader.entity.Manga;
import com.veltera.mangatoonreader.entity.MangaData;
import com.veltera.mangatoonreader.entity.MangaStatus;
import com.veltera.mangatoonreader.entity.RequestAPIReponse;
import com.veltera.mangatoonreader.entity.RequestStatusReponse;
import com.veltera.mangatoonreader.entity.Source;
import com.veltera.mangatoonreader.helper.AdsHelper;
import com.veltera.mangatoonreader.helper.AsyncReponse;
import com.veltera.mangatoonreader.helper.DownloadMangaHelper;
import com.veltera.mangatoonreader.network.RequestApi;
import com.veltera.mangatoonreader.util.DateUtil;
import com.veltera.mangatoonreader.util.GsonUtil;
import com.veltera.mangatoonreader.util.ModelUtil;
import com.veltera.mangatoonreader.util.ValidatorUtil;
import com.veltera.mangatoonreader.view.dialog.ConsentDialogFragment;
import com.veltera.mangatoonreader.view.fragment.HomeFragment;
import com.veltera.mangatoonreader.view.fragment.LibraryFragment;
import com.veltera.mangatoonreader.view.fragment.MangaDetailChaptersFragment;
import com.veltera.mangatoonreader.view.fragment.MangaDetailFragment;
import com.veltera.mangatoonreader.view.fragment.MangaDetailInfoFragment;
import com.veltera.mangatoonreader.view.fragment.SearchFragment;
import com.veltera.mangatoonreader.view.fragment.SettingFragment;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives the interaction callbacks of all seven listed fragment types through the single empty
 * onFragmentInteraction below, so no fragment message is acted on here.
 */
public class MainActivity extends BaseActivity implements HomeFragment.OnFragmentInteractionListener,
        SearchFragment.OnFragmentInteractionListener, LibraryFragment.OnFragmentInteractionListener,
        SettingFragment.OnFragmentInteractionListener, MangaDetailFragment.OnFragmentInteractionListener,
        MangaDetailChaptersFragment.OnFragmentInteractionListener, MangaDetailInfoFragment.OnFragmentInteractionListener {
    /**
     * Static, so the value outlives this activity instance and is visible to any class; it starts
     * true and is then overwritten from the stored CONFIG_STATUS, the server status and the rules
     * in checkIsDevelopment.
     */
    public static boolean isDevelopment = true;
    /**
     * Second half of the comma-separated CONFIG_STATUS value, replaced from storage in onCreate
     * and from the server in getStatus.
     */
    public static String languageDefault = "en";
    private BottomNavigationViewEx navigationView;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private final int PERMISSION_REQUEST_EXTERNAL_STORAGE = 1;
    private RelativeLayout loadingLayout;
    private TextView loadingMessage;
    /**
     * Current source whose msid keys the per-source timestamp config and filters library
     * downloads; reassigned in initView and getStatus and read later on the background thread.
     */
    private Source source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        hideKeyboardOnTouch(findViewById(R.id.main_layout));

        source = new Source();
        // Holds the fixed id until getStatus (in development mode) or initView loads the current
        // source.
        source.setMsid(71);
        // Runs independently of the status check, so the promotion config can be refreshed even
        // when startup ends in the update screen.
        getPromotionDetail();
        navigationView = (BottomNavigationViewEx) findViewById(R.id.navigation);
        // Shifting is turned off for both the bar and its items so every item keeps a fixed
        // layout.
        navigationView.enableShiftingMode(false);
        navigationView.enableItemShiftingMode(false);

        // The stored value has the form "flag,language"; for example "false,en" sets isDevelopment
        // to false, runs checkIsDevelopment, then sets languageDefault to "en". A value with no
        // comma throws after isDevelopment is already set and checked, so the caught exception
        // leaves languageDefault unchanged.
        Config config = ModelUtil.getConfigModel().findOne("CONFIG_STATUS");
        if (config != null) {
            try {
                String[] statusParts = config.getValue().split(",");
                isDevelopment = Boolean.valueOf(statusParts[0]);
                // Runs before the language is read, so if it throws (for example when
                // CONFIG_COUNT_SIRI_BOT is absent) languageDefault keeps its previous value.
                checkIsDevelopment();
                languageDefault = statusParts[1];
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Either finishes this activity or leads through getStatus to initView, so initView never
        // runs when the update screen is shown.
        checkIsUpdateApp();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs on first start, so the expiry pass happens at launch as well as on
        // every return to this activity.
        checkDownloadedChapterExp();
    }

    /**
     * Called only from the getStatus callbacks, once any needed manga list is downloaded. The
     * background thread does not wait for the URL request, because updateAPIURL only enqueues it,
     * so checkUpdateManga uses whichever API client exists at that moment.
     */
    private void initView() {
        requestPermission();
        consentAds();
        // Must be assigned before the thread starts, because checkUpdateManga and
        // deleteDownloadedChapterExpired read it.
        source = ModelUtil.getSourceModel().getCurrentSource(isDevelopment);
        new Thread(new Runnable() {
            @Override
            public void run() {
                updateAPIURL();
                checkUpdateManga();
                deleteDownloadedChapterExpired();
            }
        }).start();

        // Maps menu ids to changeFragment indexes; search is 1 and library is 2, which differs
        // from the order the items are added in onCreateOptionsMenu.
        navigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_home:
                        changeFragment(0);
                        break;
                    case R.id.menu_library:
                        changeFragment(2);
                        break;
                    case R.id.menu_search:
                        changeFragment(1);
                        break;
                    case R.id.menu_settings:
                        changeFragment(3);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        // Reselecting home pops the superclass back stack once for each MangaDetailFragment found
        // in the support manager, returning the user from a detail view to the home tab.
        navigationView.setOnNavigationItemReselectedListener(new BottomNavigationView.OnNavigationItemReselectedListener() {
            @Override
            public void onNavigationItemReselected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_home: {
                        FragmentManager fm = getSupportFragmentManager();
                        List<android.support.v4.app.Fragment> listFragments = fm.getFragments();
                        for (android.support.v4.app.Fragment fragment : listFragments) {
                            if (fragment instanceof MangaDetailFragment) {
                                MainActivity.super.onBackPressed();
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        // Shows the home tab first so the container is never empty after startup.
        try {
            changeFragment(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Compares the installed versionCode with the integer in CONFIG_IS_UPDATE_APP: stored "42"
     * against installed 41 opens the update screen, while 41 or lower continues startup. If the
     * package lookup fails, versioncode stays 0 and any positive stored value triggers the update
     * screen.
     */
    private void checkIsUpdateApp() {
        int versioncode = 0;
        try {
            versioncode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            int newAppVer = Integer.parseInt(ModelUtil.getConfigModel().findOne("CONFIG_IS_UPDATE_APP").getValue());
            if (newAppVer > versioncode) {
                Intent intent = new Intent(this.getApplicationContext(), UpdateActivity.class);
                // finish() then removes this activity, so Back from the update screen does not
                // return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            } else {
                checkIsDevelopment();
                getStatus();
            }
        } catch (NullPointerException ex) {
            checkIsDevelopment();
            getStatus();
        }

    }

    /**
     * Applies three rules in order. A set CONFIG_IS_ONLY_SUBS_MEM together with a stored
     * CONFIG_PRO_VERSION forces true. Otherwise a false value turns true only when the count
     * exceeds CONFIG_SIRI_BOT (count 5 and limit 3 gives true, 3 and 3 stays false). A true value
     * stays true only if the pass review date is not in the future.
     */
    private void checkIsDevelopment() {
        // Parsed before any branch, so a missing CONFIG_COUNT_SIRI_BOT throws to the caller and
        // leaves isDevelopment unchanged.
        int count = Integer.parseInt(ModelUtil.getConfigModel().findOne("CONFIG_COUNT_SIRI_BOT").getValue());
        if (ModelUtil.getConfigModel().getBooleanConfig("CONFIG_IS_ONLY_SUBS_MEM") && ModelUtil.getConfigModel().findOne("CONFIG_PRO_VERSION") != null) {
            isDevelopment = true;
        } else {
            if (!isDevelopment) {
                try {
                    isDevelopment = count > Integer.parseInt(ModelUtil.getConfigModel().findOne("CONFIG_SIRI_BOT").getValue());
                } catch (NullPointerException e) {
                    ((MangaApplication) getApplication()).initRemoteConfig();
                }
            } else {
                // A pass review date of tomorrow is after now, so isDevelopment becomes false;
                // yesterday's date keeps it true.
                Date passReviewDate = DateUtil.stringToDate(ModelUtil.getConfigModel().getStringConfig("CONFIG_PASS_REVIEW_DATE"));
                Date curDate = new Date();
                isDevelopment = !passReviewDate.after(curDate);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Typeface font = Typeface.create("sans-serif", Typeface.NORMAL);
        SpannableStringBuilder home = new SpannableStringBuilder(getString(R.string.nav_bottom_home));
        home.setSpan(font, 0, home.length(), 0);
        menu.add(0, R.id.menu_home, 0, home);

        SpannableStringBuilder search = new SpannableStringBuilder(getString(R.string.nav_bottom_search));
        search.setSpan(font, 0, search.length(), 0);
        menu.add(0, R.id.menu_search, 0, search);

        SpannableStringBuilder library = new SpannableStringBuilder(getString(R.string.nav_bottom_library));
        library.setSpan(font, 0, library.length(), 0);
        menu.add(0, R.id.menu_library, 0, library);

        SpannableStringBuilder settings = new SpannableStringBuilder(getString(R.string.nav_bottom_settings));
        settings.setSpan(font, 0, settings.length(), 0);
        menu.add(0, R.id.menu_settings, 0, settings);


        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Tags set here are what onActivityResult looks up, so "library" and "setting" must stay in
     * step with it. A commit that throws IllegalStateException, such as one after the activity
     * state is saved, ends the process through System.exit(0).
     */
    private void changeFragment(int index) {
        android.app.Fragment fragment = null;
        try {
            String tag = "";
            switch (index) {
                case 0:
                    fragment = new HomeFragment();
                    tag = "home";
                    break;
                case 1:
                    fragment = new SearchFragment();
                    tag = "search";
                    break;
                case 2:
                    fragment = new LibraryFragment();
                    tag = "library";
                    break;
                case 3:
                    fragment = new SettingFragment();
                    tag = "setting";
                    break;
                default:
                    break;
            }

            // Both back stacks are cleared because detail fragments are searched for in the
            // support manager while the tabs are framework fragments; popping only one would leave
            // the other's entries over the new tab.
            getSupportFragmentManager().popBackStack(null, android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
            getFragmentManager().popBackStack(null, android.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
            getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment, tag).commit();
        } catch (IllegalStateException ex) {
            System.exit(0);
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Routes results by priority: request and result code both 987058 go to the library tab;
     * otherwise, while a settings tab exists, it receives every result; only when neither applies
     * is the result sent to each MangaDetailFragment in the support manager.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 987058 && resultCode == 987058) {
            android.app.Fragment libFragment = getFragmentManager().findFragmentByTag("library");
            libFragment.onActivityResult(requestCode, resultCode, data);
        } else if (getFragmentManager().findFragmentByTag("setting") != null) {
            getFragmentManager().findFragmentByTag("setting").onActivityResult(requestCode, resultCode, data);
        } else {
            android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
            List<android.support.v4.app.Fragment> listFragments = fm.getFragments();
            for (android.support.v4.app.Fragment fragment : listFragments) {
                if (fragment instanceof MangaDetailFragment) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Only a denial is reported; an empty grantResults array, as when the request is interrupted,
     * shows nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_EXTERNAL_STORAGE) {
            if (grantResults.length == 1 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(), getString(R.string.need_permission), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Does nothing when the current source has no stored timestamp. The stored value is in seconds
     * and is multiplied by 1000 before comparing with the millisecond clock, so "1600000000" is
     * compared as 1600000000000.
     */
    private void checkUpdateManga() {
        final Config config = ModelUtil.getConfigModel().findOne("CONFIG_TIMESTAMP_OF_SOURCE_" + source.getMsid());
        if (config != null) {
            long curTime = new Date().getTime();
            if (curTime > Long.parseLong(config.getValue()) * 1000) {
                Call<BaseResponse<MangaData>> call = RequestApi.getAPI().updateMangaBySourceAndCountryAndTimestamp("" + source.getMsid(), "United State", config.getValue());
                call.enqueue(new Callback<BaseResponse<MangaData>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<MangaData>> call, Response<BaseResponse<MangaData>> response) {
                        if (ValidatorUtil.validResponse(response)) {
                            BaseResponse<MangaData> data = response.body();
                            MangaData mangaData = data.getData();
                            // Each manga is stamped with the current source id; "new" entries are
                            // saved, "delete" entries are removed by mid and any other status is
                            // skipped.
                            for (Manga manga : mangaData.getList()) {
                                manga.setMsid(source.getMsid());
                                switch (manga.getStatus()) {
                                    case "new":
                                        ModelUtil.getMangaModel().save(manga);
                                        break;
                                    case "delete":
                                        ModelUtil.getMangaModel().delete(manga.getMid());
                                        break;
                                }
                            }
                            // The timestamp advances only after every item is applied, so a failed
                            // or invalid response leaves the old one and the next run asks from
                            // the same point.
                            config.setValue(mangaData.getTimestamp() + "");
                            ModelUtil.getConfigModel().save(config);
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<MangaData>> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
            }
        }
    }


    /**
     * Deletes each chapter the chapter-status model reports as expired along with its status
     * record, then clears the downloaded flag of any library-download manga of the current source
     * that has no downloaded chapters left. The second pass has to come after the deletions so
     * that its counts reflect them.
     */
    private void deleteDownloadedChapterExpired() {
        List<Chapter> downloadedExpiredList = ModelUtil.getChapterStatusModel().getAllChapterDownloadedExpired();
        for (Chapter chapter : downloadedExpiredList) {
            ModelUtil.getChapterStatusModel().deleteChapterDownloaded(chapter, ModelUtil.getChapterStatusModel().findOneByCid(chapter.getCid()));
        }

        List<Manga> mangaLibraryDownloadedList = ModelUtil.getMangaStatusModel().getAllMangaByStatusTrue("LIBRARY_DOWNLOADS", source.getMsid());
        for (Manga manga : mangaLibraryDownloadedList) {
            long chapterCount = ModelUtil.getChapterStatusModel().countChapterDownloadedOfManga(manga.getMid());
            if (chapterCount == 0) {
                MangaStatus mangaStatus = ModelUtil.getMangaStatusModel().findOne(manga.getMid());
                // A manga with no status record is skipped rather than created.
                if (mangaStatus != null) {
                    mangaStatus.setDownloaded(false);
                    ModelUtil.getMangaStatusModel().save(mangaStatus);
                }
            }
        }
    }

    /**
     * Fetches the current API endpoints; a failed request is ignored, so the stored URLs and the
     * existing client stay in use.
     */
    private void updateAPIURL() {
        Call<RequestAPIReponse> call = RequestApi.getAPI().getAPI();
        call.enqueue(new Callback<RequestAPIReponse>() {
            @Override
            public void onResponse(Call<RequestAPIReponse> call, Response<RequestAPIReponse> response) {
                // Reused for both endpoints, so it holds only the last value decoded.
                String decodedUrl = "";
                if (ValidatorUtil.validResponse(response)) {
                    RequestAPIReponse data = response.body();
                    try {
                        if (data.getData().getEndPoint() != null) {
                            // Each endpoint is decoded and stored on its own, and the API client
                            // is rebuilt after any valid response, even if neither endpoint is
                            // present.
                            decodedUrl = new String(Base64.decode(data.getData().getEndPoint(), Base64.NO_WRAP), "UTF-8"); // from Base64
                            ModelUtil.getConfigModel().save(new Config("CONFIG_API_URL_ANDROID", decodedUrl));
                        }

                        if (data.getData().getEndPointIOS() != null) {
                            decodedUrl = new String(Base64.decode(data.getData().getEndPointIOS(), Base64.NO_WRAP), "UTF-8"); // from Base64
                            ModelUtil.getConfigModel().save(new Config("CONFIG_API_URL_IOS", decodedUrl));
                        }

                        RequestApi.createRequestAPI();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<RequestAPIReponse> call, Throwable t) {

            }
        });
    }

    /**
     * Shows the loading overlay before the request so the user sees that the source is being
     * checked; every path through the callbacks ends in initView.
     */
    private void getStatus() {
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        loadingMessage = (TextView) findViewById(R.id.loading_message);
        loadingMessage.setText(getString(R.string.loading_checking_source));
        loadingLayout.setVisibility(View.VISIBLE);

        Call<RequestStatusReponse> call = RequestApi.getAPI().getStatus();
        call.enqueue(new Callback<RequestStatusReponse>() {
            @Override
            public void onResponse(Call<RequestStatusReponse> call, Response<RequestStatusReponse> response) {
                // An invalid response, like a network failure, hides the loading layout and
                // continues startup with the stored status.
                if (ValidatorUtil.validResponse(response)) {
                    RequestStatusReponse data = response.body();
                    // Stays false when no status is stored or the stored value cannot be parsed,
                    // so a first true status counts as a change.
                    Boolean oldStatus = false;
                    try {
                        oldStatus = Boolean.valueOf(ModelUtil.getConfigModel().findOne("CONFIG_STATUS").getValue().split(",")[0]);
                    } catch (Exception ex) {

                    }
                    isDevelopment = data.getData().getDevelopment();
                    languageDefault = data.getData().getLanguage();
                    // Saved before checkIsDevelopment adjusts the flag, so storage keeps the
                    // server's value; a server reply of true and "en" stores "true,en".
                    ModelUtil.getConfigModel().save(new Config("CONFIG_STATUS", isDevelopment + "," + languageDefault));

                    // Records the millisecond time of the first switch from false to true, and
                    // only when no such time was stored before, so later switches keep the
                    // original time.
                    if (isDevelopment && !oldStatus) {
                        if (ModelUtil.getConfigModel().findOne("CONFIG_DATE_PASS_REVIEW_ACTION") == null) {
                            ModelUtil.getConfigModel().save(new Config("CONFIG_DATE_PASS_REVIEW_ACTION", System.currentTimeMillis() + ""));
                        }
                    }
                    // The server flag can still be overridden by the local rules, so the branch
                    // below uses the adjusted value.
                    checkIsDevelopment();

                    // Downloads the current source's manga list only when the local store has none
                    // for it, passing the loading views so the helper can report progress, and
                    // starts the main view when it finishes.
                    if (isDevelopment) {
                        loadingLayout.setVisibility(View.GONE);
                        source = ModelUtil.getSourceModel().getCurrentSource(isDevelopment);
                        if (ModelUtil.getMangaModel().countBySourceId(source.getMsid()) == 0) {
                            DownloadMangaHelper.downloadMangaOfSource(MainActivity.this, loadingLayout, loadingMessage, source.getMsid() + "", new AsyncReponse() {
                                @Override
                                public void processFinish() {
                                    initView();
                                }
                            });
                        } else {
                            initView();
                        }
                    } else {
                        // Checks and downloads source 71 rather than the current source; the
                        // source field is not reassigned here, and initView loads it afterwards.
                        if (ModelUtil.getMangaModel().countBySourceId(71) == 0) {
                            DownloadMangaHelper.downloadMangaOfSource(MainActivity.this, loadingLayout, loadingMessage, "71", new AsyncReponse() {
                                @Override
                                public void processFinish() {
                                    initView();
                                }
                            });
                        } else {
                            loadingLayout.setVisibility(View.GONE);
                            initView();
                        }
                    }

                } else {
                    loadingLayout.setVisibility(View.GONE);
                    initView();
                }
            }

            @Override
            public void onFailure(Call<RequestStatusReponse> call, Throwable t) {
                loadingLayout.setVisibility(View.GONE);
                initView();
            }
        });
    }

    /**
     * Stores a new promotion only when its changeId differs from the stored one, resetting
     * CONFIG_CURRENT_APP to "0" at the same time. With nothing stored, the comparison is made
     * against a freshly constructed CrossPromotion; a null body throws and is caught, leaving
     * storage unchanged.
     */
    private void getPromotionDetail() {
        RequestApi.getAPI().getPromotionDetail().enqueue(new Callback<CrossPromotion>() {
            @Override
            public void onResponse(Call<CrossPromotion> call, Response<CrossPromotion> response) {
                try {
                    CrossPromotion newPromotion = response.body();

                    CrossPromotion oldPromotion = new CrossPromotion();
                    if (ModelUtil.getConfigModel().findOne("CONFIG_PROMOTION") != null) {
                        oldPromotion = GsonUtil.getGson().fromJson(ModelUtil.getConfigModel().findOne("CONFIG_PROMOTION").getValue(), CrossPromotion.class);
                    }
                    if (!newPromotion.getChangeId().equals(oldPromotion.getChangeId())) {
                        ModelUtil.getConfigModel().save(new Config("CONFIG_PROMOTION", GsonUtil.getGson().toJson(newPromotion)));
                        ModelUtil.getConfigModel().save(new Config("CONFIG_CURRENT_APP", 0 + ""));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<CrossPromotion> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Asks only when read access is not already granted; the answer arrives in
     * onRequestPermissionsResult.
     */
    private void requestPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    PERMISSION_REQUEST_EXTERNAL_STORAGE);
        }
    }


    /**
     * Runs only when no pro version is stored or CONFIG_IS_REMOVE_DOWNLOAD_PRO is set. A chapter
     * expires when its download time plus the configured number of days is at or before now: with
     * 7 days, a download made at time T is removed on the first check at or after T plus 604800000
     * ms.
     */
    private void checkDownloadedChapterExp() {
        if (ModelUtil.getConfigModel().findOne("CONFIG_PRO_VERSION") == null || ModelUtil.getConfigModel().getBooleanConfig("CONFIG_IS_REMOVE_DOWNLOAD_PRO")) {
            new Thread(new Runnable() {
                public void run() {
                    List<ChapterStatus> list = ModelUtil.getChapterStatusModel().getAll();
                    for (ChapterStatus chapterStatus : list) {
                        if (chapterStatus.isDownloaded() && ((chapterStatus.getDownloadedTime() + TimeUnit.DAYS.toMillis(ModelUtil.getConfigModel().getIntegerConfig("CONFIG_CHAPTER_DATE_EXPIRED"))) <= System.currentTimeMillis())) {
                            // Each chapter is handled in its own try, so one failure, such as a
                            // missing manga status record, does not stop the rest of the pass.
                            try {
                                ModelUtil.getChapterStatusModel().deleteChapterDownloaded(ModelUtil.getChapterModel().findOneByCid(chapterStatus.getCid()), chapterStatus);
                                long countDownloaded = ModelUtil.getChapterStatusModel().countChapterDownloadedOfManga(chapterStatus.getMid());
                                if (countDownloaded == 0) {
                                    MangaStatus mangaStatus = ModelUtil.getMangaStatusModel().findOne(chapterStatus.getMid());
                                    mangaStatus.setDownloaded(false);
                                    ModelUtil.getMangaStatusModel().save(mangaStatus);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                }
            }).start();
        }
    }


    /**
     * Sets the ad type from the consent state: personalized outside the EEA, on lookup failure and
     * for any state other than the two handled cases; non-personalized when that is the stored
     * choice; and a dialog when the state is unknown.
     */
    private void consentAds() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        consentInformation.requestConsentInfoUpdate(AppConfig.PUBLISHER_ID, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                if (ConsentInformation.getInstance(MainActivity.this).isRequestLocationInEeaOrUnknown()) {
                    switch (consentStatus) {
                        case UNKNOWN: {
                            final ConsentDialogFragment dialogFragment = new ConsentDialogFragment();
                            dialogFragment.setConsentDialogListener(new ConsentDialogFragment.ConsentDialogListener() {
                                @Override
                                public void onSelectPersonalizedAds() {
                                    ConsentInformation.getInstance(MainActivity.this)
                                            .setConsentStatus(ConsentStatus.PERSONALIZED);
                                    AdsHelper.setAdmobType(MainActivity.this, true);
                                    dialogFragment.dismiss();
                                }

                                @Override
                                public void onSelectNonPersonalizedAds() {
                                    ConsentInformation.getInstance(MainActivity.this)
                                            .setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                                    AdsHelper.setAdmobType(MainActivity.this, false);
                                    dialogFragment.dismiss();
                                }
                            });
                            // Not cancelable, so the dialog closes only through one of the two
                            // choices, each of which stores the status and sets the ad type first.
                            dialogFragment.setCancelable(false);
                            dialogFragment.show(getSupportFragmentManager(), "ConsentDialogFragment");
                            break;
                        }
                        case NON_PERSONALIZED: {
                            AdsHelper.setAdmobType(MainActivity.this, false);
                            break;
                        }
                        default: {
                            AdsHelper.setAdmobType(MainActivity.this, true);
                            break;
                        }
                    }
                } else {
                    AdsHelper.setAdmobType(MainActivity.this, true);
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
                AdsHelper.setAdmobType(MainActivity.this, true);
            }
        });
    }

    /**
     * Sets the shared stop flag in AdsHelper when this activity is destroyed; nothing in this
     * class sets it back.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdsHelper.isStop = true;
    }
}
