/*
 * Lets the user choose which manga source the app reads from. It first copies Firebase Remote
 * Config values into stored Config entries, and builds the screen only after that fetch ends. On a
 * run with no stored sources it makes three network calls in turn, each started from the previous
 * one's success callback: endpoint lookup, source download, then a status check. The status answer
 * decides whether the language-grouped source list is shown or a fixed source is applied at once.
 * A picked source is read from CONFIG_TEMP_CURRENT_SOURCE, its manga are downloaded if none are
 * stored, and changeView saves the choice with default filters and closes the screen.
 */
package com.veltera.mangatoonreader.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.veltera.mangatoonreader.MangaApplication;
import com.veltera.mangatoonreader.R;
import com.veltera.mangatoonreader.config.AppConfig;
import com.veltera.mangatoonreader.entity.Category;
import com.veltera.mangatoonreader.entity.Config;
import com.veltera.mangatoonreader.entity.Language;
import com.veltera.mangatoonreader.entity.RequestAPIReponse;
import com.veltera.mangatoonreader.entity.RequestStatusReponse;
import com.veltera.mangatoonreader.entity.Source;
import com.veltera.mangatoonreader.entity.SourceResponse;
import com.veltera.mangatoonreader.helper.AsyncReponse;
import com.veltera.mangatoonreader.helper.DownloadMangaHelper;
import com.veltera.mangatoonreader.helper.RadioButtonGroup;
import com.veltera.mangatoonreader.network.RequestApi;
import com.veltera.mangatoonreader.util.DateUtil;
import com.veltera.mangatoonreader.util.DialogUtil;
import com.veltera.mangatoonreader.util.ModelUtil;
import com.veltera.mangatoonreader.util.NetworkUtil;
import com.veltera.mangatoonreader.util.ValidatorUtil;
import com.veltera.mangatoonreader.view.adapter.SourceGroupRecyclerViewAdapter;
import com.veltera.mangatoonreader.view.adapter.SourceListViewAdapter;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SourceActivity extends BaseActivity {

    private RecyclerView sourceRecyclerView;
    private EditText searchBox;
    /**
     * Holds the stored CONFIG_CURRENT_SOURCE entry, or null when no source has been chosen yet;
     * saveSource or getStatus overwrites its value and changeView saves it.
     */
    private Config currentSourceConfig;
    private RelativeLayout loadingLayout;
    private TextView loadingMessage;
    /**
     * Filled by initSourceRecyclerView with every stored source, disabled ones included.
     */
    private List<Source> sources;
    /**
     * True only when initView itself created the CONFIG_IS_FIRST_TIME entry during this run;
     * saveSource then leaves that "true" entry unchanged.
     */
    private Boolean isFirstTime = false;

    /**
     * Intent extra key; when a source is already saved and this extra is absent, initView forwards
     * to MainActivity instead of showing the picker.
     */
    private final String ACTION = "ACTION";
    /**
     * Result code that changeView sets when a source was already stored, so the calling activity
     * sees that the source changed.
     */
    private final int ACTION_CHANGE_SUCCESS = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_source);
        hideKeyboardOnTouch(findViewById(R.id.source_layout));

        // Views are not set up here; initToolbar and initView run from the remote-config
        // callbacks, so stored config is updated before initView reads it.
        checkRemoteConfig();

    }


    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void initView() {

        loadingLayout = findViewById(R.id.loading_layout);
        loadingMessage = findViewById(R.id.loading_message);
        TextView txtCancel = findViewById(R.id.cancel);
        sourceRecyclerView = findViewById(R.id.source_by_group);
        searchBox = findViewById(R.id.search_box);
        // The static list is reset each time the view is built, so entries from an earlier
        // instance of this screen are not carried over.
        RadioButtonGroup.radioButtonGroup = new ArrayList<>();

        String action = getIntent().getStringExtra(ACTION);


        currentSourceConfig = ModelUtil.getConfigModel().findOne("CONFIG_CURRENT_SOURCE");

        // Three cases: with no saved source the cancel button is hidden because there is nothing
        // to return to; with a saved source and no ACTION extra the user goes straight to
        // MainActivity; with both, the user is changing source and the picker stays.
        if (currentSourceConfig == null) {
            txtCancel.setVisibility(View.INVISIBLE);
        } else if (currentSourceConfig != null && action == null) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // finish() does not return from initView, so the steps below still run on this call.
            finish();
        }

        if (currentSourceConfig != null) {
            // The current source is copied to the temp entry, so saveSource keeps the existing
            // source when the user confirms without picking another.
            ModelUtil.getConfigModel().save(new Config("CONFIG_TEMP_CURRENT_SOURCE", currentSourceConfig.getValue()));
        }

        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int keyCode, KeyEvent keyEvent) {
                // Either the IME Done action or a hardware Enter key-down starts the search;
                // returning true consumes the event.
                if (keyCode == EditorInfo.IME_ACTION_DONE ||
                        (keyEvent != null && (keyEvent.getAction() == KeyEvent.ACTION_DOWN
                                && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    search();
                    return true;
                }
                return false;
            }
        });

        // Sources are fetched over the network only when none are stored; otherwise the stored
        // ones are listed with no request.
        if (ModelUtil.getSourceModel().count() == 0) {

            // The first-run marker is written only once, and only the launch that writes it sets
            // isFirstTime.
            if (ModelUtil.getConfigModel().findOne("CONFIG_IS_FIRST_TIME") == null) {
                ModelUtil.getConfigModel().save(new Config("CONFIG_IS_FIRST_TIME", "true"));
                isFirstTime = true;
            }

            loadingLayout.setVisibility(View.VISIBLE);
            loadingMessage.setText(getString(R.string.loading_source));

            getAPIURL();
        } else {
            initSourceRecyclerView();
        }
    }


    private void getAPIURL() {
        Call<RequestAPIReponse> call = RequestApi.getAPI().getAPI();
        call.enqueue(new Callback<RequestAPIReponse>() {
            @Override
            public void onResponse(Call<RequestAPIReponse> call, Response<RequestAPIReponse> response) {
                if (ValidatorUtil.validResponse(response)) {
                    RequestAPIReponse data = response.body();

                    try {
                        // Endpoints arrive Base64-encoded
                        if (data.getData().getEndPoint() != null) {
                            // Decoded with NO_WRAP and read as UTF-8; a malformed value throws
                            // into the catch below, which hides the loader and shows the API
                            // error.
                            String apiAndroidUrl = new String(Base64.decode(data.getData().getEndPoint(), Base64.NO_WRAP), "UTF-8");

                            ModelUtil.getConfigModel().save(new Config("CONFIG_API_URL_ANDROID", apiAndroidUrl));
                        }

                        if (data.getData().getEndPointIOS() != null) {
                            String apiIosUrl = new String(Base64.decode(data.getData().getEndPointIOS(), Base64.NO_WRAP), "UTF-8");

                            ModelUtil.getConfigModel().save(new Config("CONFIG_API_URL_IOS", apiIosUrl));
                        }

                        // Called after both URLs are saved and before getSources, so the request
                        // client is created once the new endpoints are stored.
                        RequestApi.createRequestAPI();


                        getSources();

                    } catch (Exception e) {
                        e.printStackTrace();
                        loadingLayout.setVisibility(View.GONE);
                        DialogUtil.showErrorMessage(SourceActivity.this, getString(R.string.error_title), getString(R.string.error_message_load_api), null);
                    }
                } else {
                    loadingLayout.setVisibility(View.GONE);
                    DialogUtil.showErrorMessage(SourceActivity.this, getString(R.string.error_title), getString(R.string.error_message_load_api), null);
                }
            }

            @Override
            public void onFailure(Call<RequestAPIReponse> call, Throwable t) {
                loadingLayout.setVisibility(View.GONE);
                // When the device is offline, the internet dialog's button closes the activity;
                // otherwise a generic error is shown and the activity stays open with nothing
                // listed.
                if (!NetworkUtil.isNetworkAvailable(SourceActivity.this)) {
                    DialogUtil.showInternetError(SourceActivity.this, new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            try {
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    DialogUtil.showErrorMessage(SourceActivity.this, getString(R.string.error_title), getString(R.string.error_message_load_api), null);

                }
            }
        });

    }

    private void getSources() {
        // The country string is passed to the API as it stands.
        Call<SourceResponse> call = RequestApi.getAPI().fetchAllSourceByCountry("United State");
        call.enqueue(new Callback<SourceResponse>() {
            @Override
            public void onResponse(Call<SourceResponse> call, Response<SourceResponse> response) {
                if (ValidatorUtil.validResponse(response)) {
                    SourceResponse data = response.body();
                    List<Source> sources = data.getData();
                    // Each source's category map becomes a RealmList holding one Category per
                    // entry, built from the entry's key and value; a two-entry map yields two
                    // Category objects. The list is filled before the source is saved.
                    for (Source source : sources) {
                        source.setListCategories(new RealmList<Category>());
                        for (Map.Entry<String, String> entry : source.getCategories().entrySet()) {
                            source.getListCategories().add(new Category(entry.getKey(), entry.getValue()));
                        }

                        ModelUtil.getSourceModel().save(source);
                    }

                } else {
                    DialogUtil.showErrorMessage(SourceActivity.this, getString(R.string.error_title), getString(R.string.error_message_load_api), null);

                }
                // The status check runs whether or not the sources answer was valid, so an error
                // dialog can be followed by the list. The loader stays visible until getStatus
                // hides it.
                getStatus();
            }

            @Override
            public void onFailure(Call<SourceResponse> call, Throwable t) {
                loadingLayout.setVisibility(View.GONE);
                if (!NetworkUtil.isNetworkAvailable(SourceActivity.this)) {
                    DialogUtil.showInternetError(SourceActivity.this, new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            try {
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    DialogUtil.showErrorMessage(SourceActivity.this, getString(R.string.error_title), getString(R.string.error_message_load_api), null);

                }
            }
        });
    }

    private void getStatus() {
        Call<RequestStatusReponse> call = RequestApi.getAPI().getStatus();
        call.enqueue(new Callback<RequestStatusReponse>() {
            @Override
            public void onResponse(Call<RequestStatusReponse> call, Response<RequestStatusReponse> response) {
                if (ValidatorUtil.validResponse(response)) {
                    RequestStatusReponse data = response.body();


                    // Stored as development flag and language joined by a comma, for example
                    // "true,en".
                    ModelUtil.getConfigModel().save(new Config("CONFIG_STATUS", data.getData().getDevelopment() + "," + data.getData().getLanguage()));

                    // The list is shown only when checkIsDevelopment is true and at least one of
                    // the two flags is false. For example, with both flags true the else branch
                    // runs even when checkIsDevelopment is true.
                    if (checkIsDevelopment(data.getData().getDevelopment()) && (!ModelUtil.getConfigModel().getBooleanConfig("CONFIG_EMPTY_DATA_FIRST_TIME")
                            || !ModelUtil.getConfigModel().getBooleanConfig("CONFIG_IS_FIRST_TIME"))) {
                        loadingLayout.setVisibility(View.GONE);
                        initSourceRecyclerView();
                    } else {
                        // Fall back to a fixed default source
                        currentSourceConfig = new Config("CONFIG_CURRENT_SOURCE", "71");
                        // changeView saves this Config and closes the screen, so on this path the
                        // user never picks a source.
                        changeView();
                    }
                } else {
                    // An error answer lists the sources, as a failed request does.
                    loadingLayout.setVisibility(View.GONE);
                    initSourceRecyclerView();
                }
            }

            @Override
            public void onFailure(Call<RequestStatusReponse> call, Throwable t) {
                // A failed status request still lists whatever sources are stored.
                loadingLayout.setVisibility(View.GONE);
                initSourceRecyclerView();
            }
        });
    }

    private void initSourceRecyclerView() {
        this.sources = ModelUtil.getSourceModel().getAll();

        List<Language> languages = ModelUtil.getLanguageModel().getAllLanguages(getApplicationContext());

        Map<String, Language> mapLanguages = new HashMap<>();

        // Languages are keyed by code; if two share a code, the later one replaces the earlier in
        // the map.
        for (Language language : languages) {
            mapLanguages.put(language.getCode(), language);
        }

        for (Source source : sources) {
            // Only sources whose status is exactly "Enable" are grouped; a source whose language
            // code has no Language entry is dropped from the list.
            if (!source.getStatus().equals("Enable")) continue;
            Language language = mapLanguages.get(source.getLanguage());
            if (language != null) {
                language.getSources().add(source);
                mapLanguages.put(language.getCode(), language);
            }
        }

        // Removes languages that received no sources; i-- re-checks the same index after the
        // shift. For example, with counts [0, 2], index 0 is removed, i drops to -1, then i = 0
        // checks the former second item.
        for (int i = 0; i < languages.size(); i++) {
            if (languages.get(i).getSources().size() == 0) {
                languages.remove(i);
                i--;
            }
        }

        // The order is a comma-separated list of codes, and CONFIG_LANGUAGES_ORDER must exist. A
        // code missing from it gets indexOf -1, so it sorts before all listed ones: with "en,vi",
        // ja (-1) comes before en (0) and vi (1). Collections.sort is stable, so equal keys keep
        // their order.
        final List<String> languagesOrder = Arrays.asList(ModelUtil.getConfigModel().findOne("CONFIG_LANGUAGES_ORDER").getValue().split(","));

        Collections.sort(languages, new Comparator<Language>() {
            @Override
            public int compare(Language l1, Language l2) {
                return compareInt(languagesOrder.indexOf(l1.getCode()), languagesOrder.indexOf(l2.getCode()));
            }
        });

        SourceGroupRecyclerViewAdapter adapter = new SourceGroupRecyclerViewAdapter(getApplicationContext(), languages);

        sourceRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        sourceRecyclerView.setItemAnimator(new DefaultItemAnimator());
        sourceRecyclerView.setAdapter(adapter);
    }

    /**
     * Returns -1, 0 or 1 by comparing rather than subtracting, so large values cannot overflow the
     * result.
     */
    public int compareInt(int x, int y) {
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
    }

    private void hideKeyboard() {
        View view = getCurrentFocus();
        // With no focused view there is no window token, so nothing is hidden.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void search() {
        String keyword = searchBox.getText().toString();


        // The result panel replaces the banner and grouped list before the query runs.
        showSearchResultLayout(true);

        hideKeyboard();

        // The raw box text is passed as typed, including an empty string.
        List<Source> sourceResult = ModelUtil.getSourceModel().findByName(keyword);
        // Exactly one of the no-result message and the result list is visible after each search.
        findViewById(R.id.no_result).setVisibility(sourceResult.size() > 0 ? View.GONE : View.VISIBLE);
        findViewById(R.id.search_result).setVisibility(sourceResult.size() > 0 ? View.VISIBLE : View.GONE);

        if (sourceResult.size() > 0) {
            ListView listView = findViewById(R.id.search_result);
            listView.setAdapter(new SourceListViewAdapter(sourceResult, getApplicationContext()));
        }

    }

    public void saveSource(View view) {

        // On a later run this marks first use as over; on the run that created the marker, the
        // "true" entry stays.
        if (isFirstTime == false) {
            ModelUtil.getConfigModel().save(new Config("CONFIG_IS_FIRST_TIME", "false"));
        }

        // If there is no temp entry, meaning no previous source and no pick, nothing happens.
        Config tempCurrentSourceConfig = ModelUtil.getConfigModel().findOne("CONFIG_TEMP_CURRENT_SOURCE");
        if (tempCurrentSourceConfig != null) {

            if (currentSourceConfig == null) {
                currentSourceConfig = new Config("CONFIG_CURRENT_SOURCE", tempCurrentSourceConfig.getValue());
            } else {
                currentSourceConfig.setValue(tempCurrentSourceConfig.getValue());
            }

            // The source value must parse as a long. When no manga are stored for it, they are
            // downloaded first and changeView runs only from the processFinish callback.
            if (ModelUtil.getMangaModel().countBySourceId(Long.parseLong(currentSourceConfig.getValue())) == 0) {
                DownloadMangaHelper.downloadMangaOfSource(this, loadingLayout, loadingMessage, currentSourceConfig.getValue(), new AsyncReponse() {
                    @Override
                    public void processFinish() {

                        changeView();

                    }
                });
            } else {
                changeView();
            }

        }
    }


    /**
     * Closes without saving; the temp entry keeps whatever was last picked.
     */
    public void cancel(View view) {
        finish();
    }

    private void changeView() {

        // Checks the stored entry, not the field: with no stored source this is the first choice,
        // so MainActivity is started; otherwise the caller gets the result code. This check must
        // come before the save below, or it would always find an entry.
        if (ModelUtil.getConfigModel().findOne("CONFIG_CURRENT_SOURCE") == null) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            setResult(ACTION_CHANGE_SUCCESS);
        }

        ModelUtil.getConfigModel().save(currentSourceConfig);
        // Filters are reset to their defaults whenever the source changes.
        ModelUtil.getConfigModel().save(new Config("CONFIG_CURRENT_STATUS", "all"));
        ModelUtil.getConfigModel().save(new Config("CONFIG_CURRENT_SORT_BY", "rank"));
        ModelUtil.getConfigModel().save(new Config("CONFIG_CURRENT_GENRES", "CATEGORY_ALL_ID"));

        finish();
    }


    /**
     * Restores the banner and grouped list, then empties the box.
     */
    public void clearSearchBox(View view) {
        hideKeyboard();
        showSearchResultLayout(false);
        searchBox.setText("");
    }

    /**
     * The result layout and the banner and source-search layouts are never shown together.
     */
    private void showSearchResultLayout(boolean isShow) {
        findViewById(R.id.banner_layout).setVisibility(isShow ? View.GONE : View.VISIBLE);

        findViewById(R.id.source_search_layout).setVisibility(isShow ? View.GONE : View.VISIBLE);

        findViewById(R.id.result_layout).setVisibility(isShow ? View.VISIBLE : View.GONE);

    }

    /**
     * Forced true when CONFIG_IS_ONLY_SUBS_MEM is true and CONFIG_PRO_VERSION exists. Otherwise, a
     * false server flag becomes true when the count exceeds CONFIG_SIRI_BOT: count 5 against 3
     * gives true, 3 against 3 gives false. A true server flag stays true only while
     * CONFIG_PASS_REVIEW_DATE is not after now. If CONFIG_SIRI_BOT is missing, remote config is
     * initialised again and the flag is returned unchanged.
     */
    private Boolean checkIsDevelopment(Boolean isDevelopment) {

        // CONFIG_COUNT_SIRI_BOT must exist and hold an integer, or this throws before any branch
        // runs.
        int count = Integer.parseInt(ModelUtil.getConfigModel().findOne("CONFIG_COUNT_SIRI_BOT").getValue());

        if (ModelUtil.getConfigModel().getBooleanConfig("CONFIG_IS_ONLY_SUBS_MEM") && ModelUtil.getConfigModel().findOne("CONFIG_PRO_VERSION") != null) {
            isDevelopment = true;
        } else {
            if (!isDevelopment) {
                try {
                    isDevelopment = !(count <= Integer.parseInt(ModelUtil.getConfigModel().findOne("CONFIG_SIRI_BOT").getValue()));
                } catch (NullPointerException e) {
                    ((MangaApplication) getApplication()).initRemoteConfig();
                }
            } else {
                isDevelopment = !DateUtil.stringToDate(ModelUtil.getConfigModel().getStringConfig("CONFIG_PASS_REVIEW_DATE")).after(new Date());
            }
        }

        return isDevelopment;
    }


    private void checkRemoteConfig() {

        // Assigned here because initView, which sets the other views, has not run yet.
        loadingLayout = findViewById(R.id.loading_layout);
        loadingLayout.setVisibility(View.VISIBLE);

        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);

        mFirebaseRemoteConfig.setDefaults(R.xml.default_config);
        // The argument is the cache expiry in seconds, so values fetched less than 30 minutes ago
        // are reused without a network call.
        mFirebaseRemoteConfig.fetch(1800)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            mFirebaseRemoteConfig.activateFetched();
                            // Each key is stored as "CONFIG_" plus the key in upper case;
                            // "pass_review_date" becomes CONFIG_PASS_REVIEW_DATE, the entry that
                            // checkIsDevelopment reads.
                            for (String remoteConfig : AppConfig.REMOTE_CONFIGS) {
                                if (remoteConfig.equals("pass_review_date")) {
                                    // Only overwrite the stored review date while it is unset or still in the future
                                    if (ModelUtil.getConfigModel().getStringConfig("CONFIG_PASS_REVIEW_DATE").isEmpty() || DateUtil.stringToDate(ModelUtil.getConfigModel().getStringConfig("CONFIG_PASS_REVIEW_DATE")).after(new Date())) {
                                        ModelUtil.getConfigModel().save(new Config("CONFIG_" + remoteConfig.toUpperCase(), mFirebaseRemoteConfig.getString(remoteConfig)));
                                    }
                                } else {
                                    ModelUtil.getConfigModel().save(new Config("CONFIG_" + remoteConfig.toUpperCase(), mFirebaseRemoteConfig.getString(remoteConfig)));
                                }
                            }
                        }
                        // The screen is built whether or not the fetch succeeded; on failure the
                        // previously stored entries and the XML defaults remain in effect.
                        loadingLayout.setVisibility(View.GONE);
                        initToolbar();
                        initView();
                    }
                })
                .addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                        // A cancelled fetch also builds the screen, so the activity is never left
                        // with only the loader.
                        loadingLayout.setVisibility(View.GONE);
                        initToolbar();
                        initView();
                    }
                });
    }
}
