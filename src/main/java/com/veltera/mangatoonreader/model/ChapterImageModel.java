package com.veltera.mangatoonreader.model;

import android.content.Context;

import com.veltera.mangatoonreader.entity.ChapterImage;
import com.veltera.mangatoonreader.util.ValidatorUtil;

import java.io.File;

/**
 * Model class used for manipulate type entity {@link ChapterImage} of items in Realm database.
 */
public class ChapterImageModel extends BaseModel<ChapterImage> {

    /**
     * Instantiates a new {@link ChapterImage} model with the context to init Realm if need.
     *
     * @param context the context
     */
    public ChapterImageModel(Context context) {
        super(ChapterImage.class, context);
    }

    /**
     * Delete chapter image downloaded.
     *
     * @param chapterImage the chapter image
     */
    public void deleteChapterImageDownloaded(ChapterImage chapterImage) {
        //  Delete files
        if (ValidatorUtil.validString(chapterImage.getLocalDir())) {
            // The file is removed only when a local path is set and the file exists; the result of
            // delete is ignored.
            File file = new File(chapterImage.getLocalDir());
            if (file.exists()) {
                file.delete();
            }
        }
        // Update data
        chapterImage.setLocalDir(null);

        // The record is saved with localDir cleared even when no file was found, so the image
        // always ends up marked not downloaded.
        save(chapterImage);
    }
}
