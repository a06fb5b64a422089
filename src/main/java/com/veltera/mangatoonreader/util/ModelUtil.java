/*
 * Holds one instance of each data model in static fields so any class, including the background
 * job, can reach them without a Context. The constructor fills every field, so it must run with a
 * Context before any getter is used; until then each getter returns null. Building ModelUtil again
 * replaces all ten models, and the setters replace one model at a time. Nothing here synchronises
 * access, so the fields are seen by all threads as they were last written.
 */
package com.veltera.mangatoonreader.util;

import android.content.Context;

import com.veltera.mangatoonreader.model.CategoryModel;
import com.veltera.mangatoonreader.model.ChapterImageModel;
import com.veltera.mangatoonreader.model.ChapterModel;
import com.veltera.mangatoonreader.model.ChapterStatusModel;
import com.veltera.mangatoonreader.model.ConfigModel;
import com.veltera.mangatoonreader.model.LanguageModel;
import com.veltera.mangatoonreader.model.MangaDetailModel;
import com.veltera.mangatoonreader.model.MangaModel;
import com.veltera.mangatoonreader.model.MangaStatusModel;
import com.veltera.mangatoonreader.model.SourceModel;

public class ModelUtil {
    private static ConfigModel configModel;
    private static MangaDetailModel mangaDetailModel;
    private static MangaModel mangaModel;
    private static SourceModel sourceModel;
    private static MangaStatusModel mangaStatusModel;
    private static LanguageModel languageModel;
    private static CategoryModel categoryModel;
    private static ChapterModel chapterModel;
    private static ChapterImageModel chapterImageModel;
    private static ChapterStatusModel chapterStatusModel;

    /**
     * The instance itself is not needed afterwards; creating it is how the static fields get
     * filled.
     */
    public ModelUtil(Context context) {
        configModel = new ConfigModel(context);
        mangaDetailModel = new MangaDetailModel(context);
        mangaModel = new MangaModel(context);
        sourceModel = new SourceModel(context);
        mangaStatusModel = new MangaStatusModel(context);
        // LanguageModel is the only model built without the Context.
        languageModel = new LanguageModel();
        categoryModel = new CategoryModel(context);
        chapterModel = new ChapterModel(context);
        chapterImageModel = new ChapterImageModel(context);
        chapterStatusModel = new ChapterStatusModel(context);
    }

    public static ConfigModel getConfigModel() {
        return configModel;
    }

    /**
     * Setters change the shared instance for every caller at once, e.g. to swap in a different
     * ConfigModel.
     */
    public static void setConfigModel(ConfigModel configModel) {
        ModelUtil.configModel = configModel;
    }

    public static MangaDetailModel getMangaDetailModel() {
        return mangaDetailModel;
    }

    public static void setMangaDetailModel(MangaDetailModel mangaDetailModel) {
        ModelUtil.mangaDetailModel = mangaDetailModel;
    }

    public static MangaModel getMangaModel() {
        return mangaModel;
    }

    public static void setMangaModel(MangaModel mangaModel) {
        ModelUtil.mangaModel = mangaModel;
    }

    public static SourceModel getSourceModel() {
        return sourceModel;
    }

    public static void setSourceModel(SourceModel sourceModel) {
        ModelUtil.sourceModel = sourceModel;
    }

    public static MangaStatusModel getMangaStatusModel() {
        return mangaStatusModel;
    }

    public static void setMangaStatusModel(MangaStatusModel mangaStatusModel) {
        ModelUtil.mangaStatusModel = mangaStatusModel;
    }

    public static LanguageModel getLanguageModel() {
        return languageModel;
    }

    public static void setLanguageModel(LanguageModel languageModel) {
        ModelUtil.languageModel = languageModel;
    }

    public static CategoryModel getCategoryModel() {
        return categoryModel;
    }

    public static void setCategoryModel(CategoryModel categoryModel) {
        ModelUtil.categoryModel = categoryModel;
    }

    public static ChapterModel getChapterModel() {
        return chapterModel;
    }

    public static void setChapterModel(ChapterModel chapterModel) {
        ModelUtil.chapterModel = chapterModel;
    }

    public static ChapterImageModel getChapterImageModel() {
        return chapterImageModel;
    }

    public static void setChapterImageModel(ChapterImageModel chapterImageModel) {
        ModelUtil.chapterImageModel = chapterImageModel;
    }

    public static ChapterStatusModel getChapterStatusModel() {
        return chapterStatusModel;
    }

    public static void setChapterStatusModel(ChapterStatusModel chapterStatusModel) {
        ModelUtil.chapterStatusModel = chapterStatusModel;
    }
}
