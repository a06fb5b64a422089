package com.veltera.mangatoonreader.view.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.veltera.mangatoonreader.R;
import com.veltera.mangatoonreader.entity.Chapter;
import com.veltera.mangatoonreader.entity.ChapterStatus;
import com.veltera.mangatoonreader.entity.MangaDetail;
import com.veltera.mangatoonreader.util.ModelUtil;
import com.veltera.mangatoonreader.view.activity.BaseActivity;
import com.veltera.mangatoonreader.view.adapter.ChapterListViewAdapter;

import java.util.List;

/**
 * The details' Chapters tab: the manga's chapters in ChapterListViewAdapter.
 * MainActivity, which holds this fragment, implements the
 * {@link MangaDetailChaptersFragment.OnFragmentInteractionListener} interface.
 */
public class MangaDetailChaptersFragment extends Fragment {

    /**
     * Read by ChapterListViewAdapter to find a row on screen again by its position tag.
     */
    public ListView listViewChapter;
    private MangaDetail mangaDetail;
    private ChapterListViewAdapter adapter;

    public MangaDetailChaptersFragment() {
        // Required empty public constructor
    }

    public void setData(MangaDetail mangaDetail) {
        this.mangaDetail = mangaDetail;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manga_detail_chapters, container, false);

        // The adapter saves a new not-downloaded status for a chapter without one, so the stored
        // statuses are attached first.
        Integer[] cids = new Integer[mangaDetail.getChapters().size()];
        for (int i = 0; i < cids.length; i++) {
            cids[i] = mangaDetail.getChapters().get(i).getCid();
        }
        List<ChapterStatus> statuses = ModelUtil.getChapterStatusModel().getAllStatusOfChapter(mangaDetail.getMid(), cids);
        for (ChapterStatus chapterStatus : statuses) {
            for (Chapter chapter : mangaDetail.getChapters()) {
                if (chapter.getCid() == chapterStatus.getCid()) {
                    chapter.setChapterStatus(chapterStatus);
                }
            }
        }

        listViewChapter = (ListView) view.findViewById(R.id.list_chapter);
        adapter = new ChapterListViewAdapter(mangaDetail, getActivity(), this);
        listViewChapter.setAdapter(adapter);
        return view;
    }

    /**
     * Back from the reader: the read flags are taken from the store. The adapter swaps in a copy
     * without statuses when a chapter is opened, so it gets this detail back.
     */
    @Override
    public void onResume() {
        super.onResume();
        for (Chapter chapter : mangaDetail.getChapters()) {
            Chapter stored = ModelUtil.getChapterModel().findOneByCid(chapter.getCid());
            if (stored != null) {
                chapter.setRead(stored.isRead());
            }
        }
        adapter.setMangaDetail(mangaDetail);
        adapter.notifyDataSetChanged();
    }

    /**
     * MangaDetailFragment forwards MainActivity's results here: the purchase flow of its popup.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BaseActivity.mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
