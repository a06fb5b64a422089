package com.veltera.mangatoonreader.model;

import android.content.Context;

import com.veltera.mangatoonreader.entity.Language;
import com.veltera.mangatoonreader.util.FileUtil;
import com.veltera.mangatoonreader.util.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Model class used for get data type entity {@link Language}.
 */
public class LanguageModel {

    /**
     * The Constant LANGUAGES_FILE.
     */
    private static final String LANGUAGES_FILE = "languages.json";

    /**
     * Get all languages.
     *
     * @param context the context
     * @return list languages
     */
    public static List<Language> getAllLanguages(Context context) {
        // Languages come from the bundled asset on every call, not from Realm; the TypeToken keeps
        // the List<Language> element type for Gson, which erasure would otherwise lose.
        return GsonUtil.getGson().fromJson(FileUtil.loadJSONFromAsset(context, LANGUAGES_FILE), new TypeToken<List<Language>>() {
        }.getType());
    }
}
