/*
 * Checks MangaModel's catalogue queries over four mangas, three in source 71 and one in source 8.
 * It covers genre, status and sort filters read from config, pages of 300, the default-data list,
 * keyword search with and without development, and delete reaching detail and status. The static
 * helpers build mangas, save config rows and list mids; the library and config tests import them.
 */
package com.veltera.mangatoonreader.model;

import com.veltera.mangatoonreader.config.RealmLong;
import com.veltera.mangatoonreader.entity.Config;
import com.veltera.mangatoonreader.entity.Manga;
import com.veltera.mangatoonreader.entity.MangaDetail;
import com.veltera.mangatoonreader.entity.MangaStatus;
import com.veltera.mangatoonreader.util.GsonUtil;
import com.veltera.mangatoonreader.util.ModelUtil;

import io.realm.RealmList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** MangaModel's catalogue queries on the Application the manifest names. */
@RunWith(RobolectricTestRunner.class)
public class MangaModelTest {

    private MangaModel model;

    /**
     * Each genre becomes one RealmLong category id, which the genre filter matches against.
     */
    static Manga manga(long mid, long msid, String name, String author, int rank, boolean completed, long... genres) {
        RealmList<RealmLong> categories = new RealmList<>();
        for (long genre : genres) {
            categories.add(new RealmLong(genre));
        }
        return new Manga(mid, msid, "m" + mid, completed, rank, 3, author, name, categories, new RealmList<>());
    }

    /**
     * Saving a key again replaces its value, which the status changes below rely on.
     */
    static void config(String key, String value) {
        ModelUtil.getConfigModel().save(new Config(key, value));
    }

    static List<Long> mids(List<Manga> mangas) {
        List<Long> mids = new ArrayList<>();
        for (Manga manga : mangas) {
            mids.add(manga.getMid());
        }
        return mids;
    }

    @Before
    public void setUp() {
        model = ModelUtil.getMangaModel();
        // Ranks are 3, 1, 2 and 0; genres are {1, 5}, {2}, {3} and {1}; only manga 2 is completed.
        model.save(manga(1, 71, "Iron Blossom", "Aki Mori", 3, false, 1, 5));
        model.save(manga(2, 71, "Laughing Fox", "Ren Oda", 1, true, 2));
        model.save(manga(3, 71, "Night Courier", "Aki Mori", 2, false, 3));
        model.save(manga(4, 8, "Hollow Town", "Aki Mori", 0, false, 1));
    }

    @Test
    public void filtersSortsAndPagesTheSource() {
        // Rank ascending in source 71 gives 2 (rank 1), 3 (rank 2), 1 (rank 3).
        assertEquals(Arrays.asList(2L, 3L, 1L), mids(model.getMangasBySource(71, 0, true)));
        config("CONFIG_CURRENT_GENRES", "CATEGORY_ALL_ID,1,2");
        // Next to real ids the all-genres entry no longer means all. A manga passes when it has
        // any listed genre, so 1 (genres 1, 5) and 2 pass and 3 drops out.
        assertEquals(Arrays.asList(2L, 1L), mids(model.getMangasBySource(71, 0, true)));
        config("CONFIG_CURRENT_STATUS", "completed");
        assertEquals(Arrays.asList(2L), mids(model.getMangasBySource(71, 0, true)));
        config("CONFIG_CURRENT_STATUS", "ongoing");
        // Ongoing with genres 1 or 2 leaves only manga 1, since manga 2 is completed.
        assertEquals(Arrays.asList(1L), mids(model.getMangasBySource(71, 0, true)));
        config("CONFIG_CURRENT_STATUS", "all");
        config("CONFIG_CURRENT_GENRES", "CATEGORY_ALL_ID");
        config("CONFIG_CURRENT_SORT_BY", "name");
        // The three titles are alphabetical in mid order, so name order equals mid order. Offset 5
        // lies past the three results and gives an empty page.
        assertEquals(Arrays.asList(1L, 2L, 3L), mids(model.getMangasBySource(71, 0, true)));
        assertEquals(0, model.getMangasBySource(71, 5, true).size());

        // Pages of 300; saveListManga tags every manga with the given source.
        List<Manga> many = new ArrayList<>();
        for (int i = 0; i < 305; i++) {
            many.add(manga(100 + i, 0, "M" + (1000 + i), "A", i, false, 1));
        }
        // The mangas were built with source 0, so finding them under 9 shows saveListManga
        // replaced it.
        model.saveListManga(many, 9L);
        assertEquals(300, model.getMangasBySource(9, 0, true).size());
        // Names M1000 to M1304 sort in index order, so offset 300 starts at index 300, mid 100 +
        // 300 = 400, and holds the last 5.
        assertEquals(Arrays.asList(400L, 401L, 402L, 403L, 404L), mids(model.getMangasBySource(9, 300, true)));
    }

    @Test
    public void outsideDevelopmentOnlyDefaultDataInItsOrder() {
        config("CONFIG_DEFAULT_DATA", "1, 3");
        // Only the listed mids appear, in the list's order; rank order would put 3 (rank 2) before
        // 1 (rank 3).
        assertEquals(Arrays.asList(1L, 3L), mids(model.getMangasBySource(71, 0, false)));
        assertEquals(Arrays.asList(3L), mids(model.getMangasBySourceAndKeyword(71, "NIGHT", 0, false)));
        // Outside development the author is not searched and mangas outside the default data stay hidden.
        assertEquals(0, model.getMangasBySourceAndKeyword(71, "mori", 0, false).size());
        assertEquals(0, model.getMangasBySourceAndKeyword(71, "fox", 0, false).size());
    }

    @Test
    public void developmentSearchMatchesNameOrAuthorWithinSourceAndGenres() {
        assertEquals(Arrays.asList(2L), mids(model.getMangasBySourceAndKeyword(71, "fox", 0, true)));
        // The author keyword finds 1 and 3 in source 71, while manga 4 shares the author but is in
        // source 8. Genre 1 then drops manga 3, whose only genre is 3.
        assertEquals(Arrays.asList(1L, 3L), mids(model.getMangasBySourceAndKeyword(71, "mori", 0, true)));
        config("CONFIG_CURRENT_GENRES", "1");
        assertEquals(Arrays.asList(1L), mids(model.getMangasBySourceAndKeyword(71, "mori", 0, true)));
    }

    @Test
    public void deleteRemovesDetailAndStatus() {
        for (long mid : new long[]{1, 2}) {
            ModelUtil.getMangaDetailModel().save(GsonUtil.getGson().fromJson("{\"mid\":" + mid + ",\"msid\":71}", MangaDetail.class));
            ModelUtil.getMangaStatusModel().save(new MangaStatus(mid, 71, true, false, true, 1, 1));
        }
        model.delete(1);
        assertNull(model.findOne(1));
        assertNull(ModelUtil.getMangaDetailModel().findMangaDetailByManga(1L));
        assertNull(ModelUtil.getMangaStatusModel().findOne(1));
        assertNotNull(ModelUtil.getMangaDetailModel().findMangaDetailByManga(2L));
        assertNotNull(ModelUtil.getMangaStatusModel().findOne(2));
    }
}
