package com.veltera.mangatoonreader.view.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltera.mangatoonreader.R;
import com.veltera.mangatoonreader.config.RealmLong;
import com.veltera.mangatoonreader.config.RealmString;
import com.veltera.mangatoonreader.entity.Category;
import com.veltera.mangatoonreader.entity.Manga;
import com.veltera.mangatoonreader.entity.MangaDetail;
import com.veltera.mangatoonreader.util.ModelUtil;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The details' Info tab: what the header doesn't show (genres by name, other names, last update,
 * description).
 * MainActivity, which holds this fragment, implements the
 * {@link MangaDetailInfoFragment.OnFragmentInteractionListener} interface.
 */
public class MangaDetailInfoFragment extends Fragment {

    private MangaDetail mangaDetail;

    public MangaDetailInfoFragment() {
        // Required empty public constructor
    }

    public void setMangaDetail(MangaDetail mangaDetail) {
        this.mangaDetail = mangaDetail;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manga_detail_info, container, false);

        // Genre ids are the keys of the source's categories; unknown ids are left out.
        List<String> genres = new ArrayList<>();
        if (mangaDetail.getCategories() != null) {
            for (RealmLong id : mangaDetail.getCategories()) {
                Category category = ModelUtil.getCategoryModel().findOne(String.valueOf(id.getVal()));
                if (category != null) {
                    genres.add(category.getName());
                }
            }
        }
        // Other names come with the catalogue's manga, not with the detail.
        List<String> alias = new ArrayList<>();
        Manga manga = ModelUtil.getMangaModel().findOne(mangaDetail.getMid());
        if (manga != null && manga.getAlias() != null) {
            for (RealmString name : manga.getAlias()) {
                alias.add(name.getValue());
            }
        }

        ((TextView) view.findViewById(R.id.manga_genres)).setText(TextUtils.join(", ", genres));
        ((TextView) view.findViewById(R.id.manga_alias)).setText(TextUtils.join(", ", alias));
        // lastUpdate is in seconds.
        ((TextView) view.findViewById(R.id.manga_last_update)).setText(
                DateFormat.getDateInstance().format(new Date(mangaDetail.getLastUpdate() * 1000L)));
        ((TextView) view.findViewById(R.id.manga_description)).setText(mangaDetail.getDescription());
        return view;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
