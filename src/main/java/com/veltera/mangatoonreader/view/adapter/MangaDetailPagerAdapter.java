/*
 * Supplies the two tabs of a manga's detail screen from one MangaDetail. Position 0 is an info
 * fragment and every other position is a chapters fragment, each built new in getItem.
 */
package com.veltera.mangatoonreader.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.veltera.mangatoonreader.entity.MangaDetail;
import com.veltera.mangatoonreader.view.fragment.MangaDetailChaptersFragment;
import com.veltera.mangatoonreader.view.fragment.MangaDetailInfoFragment;

public class MangaDetailPagerAdapter extends FragmentPagerAdapter {

    /**
     * The fragment that getItem built most recently.
     */
    private Fragment fragment;
    private MangaDetail mangaDetail;

    public MangaDetailPagerAdapter(FragmentManager fm, MangaDetail mangaDetail) {
        super(fm);
        this.mangaDetail = mangaDetail;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                // set information data
                fragment = new MangaDetailInfoFragment();
                ((MangaDetailInfoFragment) fragment).setMangaDetail(mangaDetail);
                return fragment;
            default:
                // set chapter data
                fragment = new MangaDetailChaptersFragment();
                ((MangaDetailChaptersFragment) fragment).setData(mangaDetail);
                return fragment;
        }
    }

    @Override
    public int getCount() {
        return 2;
    }

    /**
     * FragmentPagerAdapter calls getItem only for pages whose fragment the manager doesn't already
     * hold. So this returns the latest fragment built, which need not be the page on screen.
     */
    public Fragment getCurrentFragment() {
        return fragment;
    }
}
