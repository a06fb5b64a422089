package com.veltera.mangatoonreader.view.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.veltera.mangatoonreader.R;
import com.veltera.mangatoonreader.entity.Manga;
import com.veltera.mangatoonreader.entity.Source;
import com.veltera.mangatoonreader.util.ModelUtil;
import com.veltera.mangatoonreader.view.activity.MainActivity;
import com.veltera.mangatoonreader.view.adapter.MangaRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The search tab: the current source's mangas matching a keyword, in the same grid as Home.
 * A tap on a result opens its details (MangaViewHolder does that).
 * MainActivity, which holds this fragment, implements the
 * {@link SearchFragment.OnFragmentInteractionListener} interface.
 */
public class SearchFragment extends BaseFragment {

    private Source source;
    private List<Manga> mangas = new ArrayList<>();
    private MangaRecyclerViewAdapter adapter;
    private EditText searchKeyword;
    private View view;

    public SearchFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        source = ModelUtil.getSourceModel().getCurrentSource(MainActivity.isDevelopment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_search, container, false);

        adapter = new MangaRecyclerViewAdapter(getActivity(), mangas);
        RecyclerView recyclerView = view.findViewById(R.id.manga_recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity().getApplicationContext(), 3));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        searchKeyword = (EditText) view.findViewById(R.id.search_keyword);
        // The keyboard's search key and the search button run the same search.
        searchKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search();
                return true;
            }
        });
        view.findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        return view;
    }

    /**
     * Replaces the grid with the first 300 matches of the keyword. The store is read off the UI
     * thread; the list changes only on the UI thread.
     */
    private void search() {
        final String keyword = searchKeyword.getText().toString().trim();
        showLoading(view, getString(R.string.search_tab_searching), true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Manga> result = ModelUtil.getMangaModel().getMangasBySourceAndKeyword(source.getMsid(), keyword, 0, MainActivity.isDevelopment);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mangas.clear();
                            mangas.addAll(result);
                            adapter.notifyDataSetChanged();
                            view.findViewById(R.id.no_result).setVisibility(mangas.isEmpty() ? View.VISIBLE : View.GONE);
                            showLoading(view, "", false);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
