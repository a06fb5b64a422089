/*
 * Calls RequestApi's Retrofit interface against a stub server started once for the class. It
 * checks that answers parse into the app's entities and that a saved API-URL config switches the
 * base URL once the client is rebuilt. It also checks that enqueued callbacks run on the main
 * thread.
 */
package com.veltera.mangatoonreader.network;

import android.os.Looper;
import android.util.Base64;

import com.veltera.mangatoonreader.config.AppConfig;
import com.veltera.mangatoonreader.config.RealmString;
import com.veltera.mangatoonreader.entity.BaseResponse;
import com.veltera.mangatoonreader.entity.Config;
import com.veltera.mangatoonreader.entity.Manga;
import com.veltera.mangatoonreader.entity.MangaData;
import com.veltera.mangatoonreader.entity.MangaDetail;
import com.veltera.mangatoonreader.entity.Source;
import com.veltera.mangatoonreader.util.ModelUtil;

import io.realm.RealmList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import stubrunner.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** RequestApi against the stub server (stubs/server/data). */
@RunWith(RobolectricTestRunner.class)
public class RequestApiTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Device.startServer();
    }

    @Before
    public void setUp() {
        // A new Application has an empty store; the client is static and may hold a switched base.
        RequestApi.createRequestAPI();
    }

    @Test
    public void answersLandInTheEntities() throws Exception {
        RequestApiTemplate api = RequestApi.getAPI();
        Map<Integer, Source> sources = new HashMap<>();
        // Keying sources by msid lets each be checked whatever order the server lists them in.
        for (Source source : api.fetchAllSourceByCountry("United State").execute().body().getData()) {
            sources.put(source.getMsid(), source);
        }
        assertEquals(4.6f, sources.get(71).getRate(), 0);
        // A source's categories map a genre id, as a string key, to its name.
        assertEquals("Drama", sources.get(71).getCategories().get("3"));
        assertEquals("Disable", sources.get(50).getStatus());
        assertEquals("es", sources.get(30).getLanguage());

        MangaData catalog = api.fetchAllMangaBySourceAndCountry("71", "United State").execute().body().getData();
        assertEquals(1704067200L, catalog.getTimestamp());
        assertEquals(13, catalog.getList().size());
        Manga first = catalog.getList().get(0);
        // A manga's categories arrive as wrapped long ids and its aliases as wrapped strings, read
        // through getVal and getValue.
        assertEquals(5L, first.getCategories().get(1).getVal());
        assertEquals("Tetsu no Hana", first.getAlias().get(0).getValue());

        MangaDetail detail = api.getMangaDetail("United State", 7101, 0).execute().body().getData();
        assertEquals(4, detail.getChapters().size());
        assertEquals(71012, detail.getChapters().get(1).getCid());
        assertEquals(-1, detail.getCid());
        assertEquals(1692419200L, detail.getLastUpdate());

        RealmList<RealmString> pages = api.getChapterImages(71041, "71", "United State").execute().body().getData();
        assertEquals(3, pages.size());
        // Each page address ends in the chapter cid and a page number, with the .mri extension
        // that DecodeUtil reads.
        assertTrue(pages.get(0).getValue().endsWith("/71041/1.mri"));

        // A TreeMap orders the changes by mid, so their string form compares as one fixed text;
        // each change carries new or delete as its status.
        Map<Long, String> sync = new TreeMap<>();
        MangaData changes = api.updateMangaBySourceAndCountryAndTimestamp("71", "United State", "1704067200")
                .execute().body().getData();
        for (Manga manga : changes.getList()) {
            sync.put(manga.getMid(), manga.getStatus());
        }
        assertEquals("{7110=delete, 7114=new, 7115=new}", sync.toString());
        // The answer's timestamp is later than the one sent.
        assertEquals(1709251200L, changes.getTimestamp());
        assertTrue(api.getStatus().execute().body().getData().getDevelopment());
    }

    @Test
    public void endpointFileSwitchesTheBaseUrl() throws Exception {
        Call<?> before = RequestApi.getAPI().fetchAllSourceByCountry("United State");
        // Removing the query leaves only base plus path, so this checks the configured base URL
        // before any switch.
        assertEquals(AppConfig.API_URL + "sources", before.request().url().newBuilder().query(null).toString());

        String endPoint = RequestApi.getAPI().getAPI().execute().body().getData().getEndPoint();
        // The endpoint comes Base64-encoded without line breaks, and its bytes are read as UTF-8.
        String url = new String(Base64.decode(endPoint, Base64.NO_WRAP), "UTF-8");
        ModelUtil.getConfigModel().save(new Config("CONFIG_API_URL_ANDROID", url));
        // The client is rebuilt after the save so that it picks up the saved URL.
        RequestApi.createRequestAPI();

        Response<?> after = RequestApi.getAPI().fetchAllSourceByCountry("United State").execute();
        // raw().request() is the request actually sent, so this shows the switched base was used
        // and answered.
        assertEquals("http://api.stub.example/v2/sources", after.raw().request().url().newBuilder().query(null).toString());
        assertTrue(after.isSuccessful());
    }

    @Test
    public void enqueueCallbackArrivesOnTheMainThread() throws Exception {
        final AtomicReference<Thread> thread = new AtomicReference<>();
        final AtomicReference<List<Manga>> list = new AtomicReference<>();
        RequestApi.getAPI().fetchAllMangaBySourceAndCountry("8", "United State").enqueue(new Callback<BaseResponse<MangaData>>() {
            @Override
            public void onResponse(Call<BaseResponse<MangaData>> call, Response<BaseResponse<MangaData>> response) {
                list.set(response.body().getData().getList());
                thread.set(Thread.currentThread());
            }

            @Override
            public void onFailure(Call<BaseResponse<MangaData>> call, Throwable t) {
                thread.set(Thread.currentThread());
            }
        });
        // Waits at most 500 rounds of 20 ms, about 10 seconds. Each round idles the main looper so
        // a callback posted there can run, and either callback ends the wait.
        for (int i = 0; i < 500 && thread.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertSame(Looper.getMainLooper().getThread(), thread.get());
        assertEquals(3, list.get().size());
    }
}
