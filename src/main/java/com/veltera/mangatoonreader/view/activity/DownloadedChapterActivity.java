package com.veltera.mangatoonreader.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veltera.mangatoonreader.R;
import com.veltera.mangatoonreader.entity.Manga;
import com.veltera.mangatoonreader.util.ModelUtil;
import com.veltera.mangatoonreader.view.adapter.DownloadedChapterListViewAdapter;

/**
 * One manga's downloaded chapters (extra "mid", a long), opened from the Library's downloads tab.
 * Edit shows each row's delete control, cancel hides them again.
 */
public class DownloadedChapterActivity extends BaseActivity {

    /**
     * The result code LibraryFragment reloads its list for.
     */
    private final int RESULT_RELOAD_LIBRARY = 987058;
    private DownloadedChapterListViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloaded_chapter);
        // Chapters deleted here change the downloads tab, so it reloads when this screen closes.
        setResult(RESULT_RELOAD_LIBRARY);

        Manga manga = ModelUtil.getMangaModel().findOne(getIntent().getLongExtra("mid", 0));
        ((TextView) findViewById(R.id.toolbar_title)).setText(manga.getName());
        adapter = new DownloadedChapterListViewAdapter(
                ModelUtil.getChapterStatusModel().getAllChapterDownloadedOfManga(manga.getMid()), manga, this);
        ((ListView) findViewById(R.id.list_chapter)).setAdapter(adapter);
        showDeleteAction(false);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteAction(true);
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteAction(false);
            }
        });
    }

    public void showLoading(boolean isLoading) {
        findViewById(R.id.loading_layout).setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    /**
     * Turns the rows' delete controls on or off. Cancel shows while they are on; edit shows while
     * they are off and there is a chapter left to delete.
     */
    public void showDeleteAction(boolean isDelete) {
        adapter.setDelete(isDelete);
        findViewById(R.id.edit).setVisibility(!isDelete && adapter.getCount() > 0 ? View.VISIBLE : View.GONE);
        findViewById(R.id.cancel).setVisibility(isDelete ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }
}
