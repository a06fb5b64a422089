/*
 * Initialises Realm and sets a default configuration at schema version 2. Its migration upgrades
 * an older database one version step at a time. This must run before any default Realm instance is
 * opened.
 */
package com.veltera.mangatoonreader.helper;

import android.content.Context;

import com.veltera.mangatoonreader.config.Migration;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class RealmHelper {

    public static void initRealm(final Context context) {

        Realm.init(context);

        // Raising schemaVersion needs a matching new step in the migration loop below.
        RealmConfiguration config = new RealmConfiguration.Builder()
                .schemaVersion(2L)
                .migration(new Migration() {
                    @Override
                    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {

                        RealmSchema schema = realm.getSchema();

                        // Steps run in order from the stored version. A version-0 database runs
                        // step 0 then step 1, gaining the two MangaDetail fields and then
                        // Chapter.isRead; a version-1 database runs only step 1.
                        for (long i = oldVersion; i < newVersion; i++) {

                            if (i == 0) {
                                RealmObjectSchema mangaDetailSchema = schema.get("MangaDetail");
                                // Boxed Boolean fields are nullable in Realm, so existing rows get
                                // null rather than false.
                                mangaDetailSchema.addField("isWebtoon", Boolean.class);
                                mangaDetailSchema.addField("isVerticalReading", Boolean.class);

                            }

                            if (i == 1) {

                                RealmObjectSchema chapterSchema = schema.get("Chapter");
                                chapterSchema.addField("isRead", Boolean.class);
                            }
                        }
                    }
                })
                .build();

        Realm.setDefaultConfiguration(config);

    }

}
