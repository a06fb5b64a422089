/*
 * Shows the current source's manga in a three-column grid that loads pages of 300 from a
 * background thread as the user scrolls to the end. onCreate picks the source; onCreateView builds
 * the view once and calls initRecyclerView. That call resets paging and ad counters, makes a new
 * adapter over the shared mangas list and fetches the first page through addDataRecyclerView. When
 * SourceActivity or FilterActivity returns success, onActivityResult runs initRecyclerView again,
 * so the grid restarts from page 0. Native ad placeholders may be spliced into each page and take
 * a whole row.
 */
package com.veltera.mangatoonreader.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veltera.mangatoonreader.R;
import com.veltera.mangatoonreader.entity.Manga;
import com.veltera.mangatoonreader.entity.Source;
import com.veltera.mangatoonreader.helper.AdsHelper;
import com.veltera.mangatoonreader.util.ModelUtil;
import com.veltera.mangatoonreader.util.ValidatorUtil;
import com.veltera.mangatoonreader.view.activity.FilterActivity;
import com.veltera.mangatoonreader.view.activity.MainActivity;
import com.veltera.mangatoonreader.view.activity.SourceActivity;
import com.veltera.mangatoonreader.view.adapter.MangaRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link HomeFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link HomeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HomeFragment extends BaseFragment {

    /**
     * Read in onCreate and read again only after a successful source change; its msid picks which
     * manga are fetched.
     */
    private Source source;
    /**
     * Backs both the adapter and the span lookup. It is cleared on each reset and appended only on
     * the UI thread.
     */
    private List<Manga> mangas = new ArrayList<>();
    private OnFragmentInteractionListener mListener;
    private MangaRecyclerViewAdapter adapter;
    private GridLayoutManager gridLayoutManager;

    /**
     * Index of the next page to fetch; the fetch offset is page * 300.
     */
    private int page = 0;
    /**
     * True once a fetch returns fewer than 300 items; the scroll listener then stops asking for
     * more.
     */
    private boolean isFullResult = false;
    /**
     * Set before a fetch starts and cleared when its result is applied, so scrolling does not
     * start a second fetch in between.
     */
    private boolean isLoading = false;
    private View view;
    /**
     * Request and result codes: a source change uses 1 for both, a filter change uses 2 for both,
     * and onActivityResult matches each pair.
     */
    private final int ACTION_CHANGE_SOURCE = 1;
    private final int ACTION_CHANGE_SUCCESS = 1;
    private final int ACTION_CHANGE_FILTER = 2;
    private final int ACTION_CHANGE_FILTER_SUCCESS = 2;
    private final String ACTION = "ACTION";

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Both parameters are ignored; the result is the same as the empty constructor.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        return new HomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        source = ModelUtil.getSourceModel().getCurrentSource(MainActivity.isDevelopment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field, so later calls return the same view without
        // rebuilding the grid or fetching again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_home, container, false);
            view.findViewById(R.id.change_source).setVisibility(ValidatorUtil.validBoolean(MainActivity.isDevelopment) ? View.VISIBLE : View.GONE);
            initRecyclerView();

            view.findViewById(R.id.change_source).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SourceActivity.class);
                    intent.putExtra(ACTION, ACTION);
                    startActivityForResult(intent, ACTION_CHANGE_SOURCE);
                }
            });
            view.findViewById(R.id.filter).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), FilterActivity.class);
                    intent.putExtra(ACTION, ACTION);
                    startActivityForResult(intent, ACTION_CHANGE_FILTER);
                }
            });

        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement OnFragmentInteractionListener makes attachment throw.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void initRecyclerView() {
        // In development mode, while both first-time config flags are set, the select-source alert
        // shows and no adapter is built or data fetched.
        if (ModelUtil.getConfigModel().getBooleanConfig("CONFIG_EMPTY_DATA_FIRST_TIME") && ModelUtil.getConfigModel().getBooleanConfig("CONFIG_IS_FIRST_TIME") && MainActivity.isDevelopment) {
            view.findViewById(R.id.alertSelectSource).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.alertSelectSource).setVisibility(View.GONE);
            page = 0;
            // The AdsHelper counts for both native list ad types return to 0 along with page.
            AdsHelper.adsTypeCountMap.put("NATIVE_CONTENT_TYPE_LIST", 0);
            AdsHelper.adsTypeCountMap.put("NATIVE_INSTALL_TYPE_LIST", 0);
            mangas.clear();
            // A new adapter on every reset; addDataRecyclerView compares against this reference to
            // drop results that belong to an older list.
            adapter = new MangaRecyclerViewAdapter(getActivity(), mangas);
            gridLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 3);
            // Ad placeholders span all 3 columns and manga take 1. A lookup that throws, such as a
            // position past the list end, also gives 1.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    try {
                        if (mangas.get(position).isAds()) {
                            return 3;
                        }
                    } catch (Exception e) {

                    }
                    return 1;
                }
            });

            RecyclerView recyclerView = view.findViewById(R.id.manga_recycler_view);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            // A source or filter change runs this again: the earlier listener goes.
            recyclerView.clearOnScrollListeners();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int visibleItemCount = gridLayoutManager.getChildCount();
                    int totalItemCount = gridLayoutManager.getItemCount();
                    int pastVisibleItems = gridLayoutManager.findFirstVisibleItemPosition();
                    // Loads the next page once the last item is on screen, until a short page sets
                    // isFullResult; not while a page is still loading.
                    if (!isLoading && !isFullResult && pastVisibleItems + visibleItemCount >= totalItemCount) {
                        addDataRecyclerView();
                    }
                }
            });
            addDataRecyclerView();
        }
    }

    private void addDataRecyclerView() {
        // The loading overlay and isLoading are set on the calling thread before the fetch thread
        // starts.
        showLoading(view, getString(R.string.loading_manga_home), true);
        isLoading = true;
        // Captured so the UI-thread step can tell whether a reset replaced the adapter while this
        // fetch ran.
        final MangaRecyclerViewAdapter loadingAdapter = adapter;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // page is read for the offset and then incremented: the first call fetches offset
                // 0 and leaves page at 1, the next fetches offset 300.
                List<Manga> newManga = ModelUtil.getMangaModel().getMangasBySource(source.getMsid(), page++ * 300, MainActivity.isDevelopment);
                // Only on the first page in development mode, and only if that config flag is set,
                // the msid 71 items from offset 0 go in front.
                if (MainActivity.isDevelopment && page == 1 && ModelUtil.getConfigModel().getBooleanConfig("CONFIG_IS_ADD_DEFAULT_MANGA_TO_TOP")) {
                    newManga.addAll(0, ModelUtil.getMangaModel().getMangasBySource(71, 0, false));
                }
                // Counted after that prepend and before ads are added; for example 120 fetched
                // items mark the last page.
                isFullResult = newManga.size() < 300;
                // Ads are added only when native ads are enabled and no CONFIG_REMOVE_ADS entry
                // exists.
                if (ModelUtil.getConfigModel().getBooleanConfig("CONFIG_IS_SHOW_NATIVE_ADS") &&
                        ModelUtil.getConfigModel().findOne("CONFIG_REMOVE_ADS") == null) {
                    addAdsToList(newManga);
                }
                // The items join mangas on the UI thread, where the list reads it, and only if no
                // source or filter change has built a new adapter meanwhile. If the fragment
                // detached during the fetch, they are dropped.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter == loadingAdapter) {
                                mangas.addAll(newManga);
                                adapter.notifyDataSetChanged();
                                showLoading(view, "", false);
                                isLoading = false;
                            }
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A new source is read from the source model before the grid is rebuilt; a filter change
        // rebuilds with the same source.
        if (requestCode == ACTION_CHANGE_SOURCE && resultCode == ACTION_CHANGE_SUCCESS) {
            source = ModelUtil.getSourceModel().getCurrentSource(MainActivity.isDevelopment);
            initRecyclerView();
        }
        if (requestCode == ACTION_CHANGE_FILTER && resultCode == ACTION_CHANGE_FILTER_SUCCESS) {
            initRecyclerView();
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href= "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private void addAdsToList(List<Manga> mangas) {
        // The rate comes from config; a rate of 0 makes the % below throw ArithmeticException.
        int nativeAdsRate = ModelUtil.getConfigModel().getIntegerConfig("CONFIG_NATIVE_ADS_NUM_APPEAR");
        // An empty page gets no ads at all.
        if (mangas.size() > 0) {
            for (int i = 0 ; i < mangas.size() ; i++) {
                // The list grows as ads go in and inserted ads count toward later positions. With
                // rate 3 and items a to e, an ad goes in at index 2, then at index 5, giving a, b,
                // ad, c, d, ad, e.
                if ((i + 1) % nativeAdsRate == 0) {
                    mangas.add(i, new Manga(true));
                }
            }
            // A page still shorter than the rate ends with one ad; with rate 10 and 4 items, an ad
            // becomes the fifth item.
            if (mangas.size() < nativeAdsRate) {
                mangas.add(new Manga(true));
            }
        }
    }

}
