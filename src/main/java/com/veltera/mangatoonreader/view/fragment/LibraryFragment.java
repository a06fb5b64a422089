/*
 * Lists the current source's manga marked under one of three library tabs (recent, downloads,
 * favorites) and lets the user clear them all at once. Each tab carries its status key as its tag.
 * Selecting a tab stores that key and index, and changeList reloads the list from the manga status
 * model with a new LibraryListViewAdapter. The edit icon puts the adapter and rows into delete
 * mode and cancel leaves it. Delete-all removes every listed manga: on the downloads tab they are
 * deleted on a background thread, on other tabs only their status is cleared.
 */
package com.veltera.mangatoonreader.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltera.mangatoonreader.R;
import com.veltera.mangatoonreader.entity.Manga;
import com.veltera.mangatoonreader.entity.Source;
import com.veltera.mangatoonreader.util.ModelUtil;
import com.veltera.mangatoonreader.view.activity.MainActivity;
import com.veltera.mangatoonreader.view.adapter.LibraryListViewAdapter;

import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link LibraryFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link LibraryFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LibraryFragment extends BaseFragment{

    /**
     * The edit, cancel and delete-all controls, switched between the two modes by
     * showDeleteAction.
     */
    private ImageView imgEdit;
    private TextView txtCancel;
    private TextView txtDeleteAll;
    private Source source;
    /**
     * Rows of the current tab; stays null until the first changeList, which is how onResume tells
     * a first start from a return.
     */
    private List<Manga> mangas;
    private OnFragmentInteractionListener mListener;
    private LibraryListViewAdapter adapter;
    private TabLayout tabLayout;
    private ListView listView;
    /**
     * Status key of the shown tab, the same strings as the tab tags; passed to the model query and
     * to the adapter.
     */
    private String currentTab = "LIBRARY_RECENTS";
    /**
     * Set by onResume just before it selects the stored tab, so the tab listener skips the reload
     * for that one event and then clears it.
     */
    private boolean isResume = false;
    private View view;
    /**
     * Position of the stored tab, used by onResume to select it again.
     */
    private int currentTabIndex = 0;

    public LibraryFragment() {
        // Required empty public constructor
    }

    public static LibraryFragment newInstance(String param1, String param2) {
        return new LibraryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        source = ModelUtil.getSourceModel().getCurrentSource(MainActivity.isDevelopment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated anew on each call, so initTabs adds the three tabs to a fresh TabLayout every
        // time.
        view = inflater.inflate(R.layout.fragment_library, container, false);
        tabLayout = (TabLayout) view.findViewById(R.id.tab);
        imgEdit = (ImageView) view.findViewById(R.id.edit);
        txtCancel = (TextView) view.findViewById(R.id.cancel);
        txtDeleteAll = (TextView) view.findViewById(R.id.delete_all);
        initTabs();
        initOnClickEvent();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only after a list has been loaded; the select call below fires the tab listener with
        // isResume set.
        if (mangas != null) {
            isResume = true;
            tabLayout.getTabAt(currentTabIndex).select();
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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

    private void initTabs() {
        // Cleared so that selection events during setup do reload the list.
        isResume = false;
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.tab_recent)).setTag("LIBRARY_RECENTS"), true);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.tab_downloads)).setTag("LIBRARY_DOWNLOADS"));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.tab_favorites)).setTag("LIBRARY_FAVORITES"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Tab 0 is selected before the listener is attached, so no listener runs for it;
        // changeList at the end loads the first list directly.
        tabLayout.getTabAt(0).select();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Any tab event leaves delete mode in the bar: delete-all and cancel hide and edit
                // shows.
                showDeleteAction(false);
                if (!isResume) {
                    currentTab = tab.getTag().toString();
                    currentTabIndex = tabLayout.getSelectedTabPosition();
                    changeList();
                }
                isResume = false;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // A tap on the tab already shown reloads it in the same way as selecting a new tab.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (!isResume) {
                    currentTab = tab.getTag().toString();
                    currentTabIndex = tabLayout.getSelectedTabPosition();
                    changeList();
                }
                isResume = false;
            }
        });
        changeList();
    }

    private void changeList() {
        // Queries the status model by the current tab key and source msid, then builds a new
        // adapter that also receives this fragment, the root view and the source language.
        mangas = ModelUtil.getMangaStatusModel().getAllMangaByStatusTrue(currentTab, source.getMsid());
        adapter = new LibraryListViewAdapter(mangas, currentTab, getActivity(), this, view, source.getLanguage());
        listView = (ListView) view.findViewById(R.id.list_library);
        listView.setAdapter(adapter);
    }

    private void initOnClickEvent() {
        imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete mode is set in the adapter, the bar and the visible rows together; cancel
                // undoes the same three.
                adapter.setDelete(true);
                showDeleteAction(true);
                showButtonDelete(true);
            }
        });
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.setDelete(false);
                showDeleteAction(false);
                showButtonDelete(false);
            }
        });
        txtDeleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Downloaded manga are deleted off the UI thread behind the loading overlay, and
                // the list reloads on the UI thread afterwards.
                if (currentTab.equals("LIBRARY_DOWNLOADS")) {
                    showLoading(view, getActivity().getString(R.string.deleting_library_manga), true);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Walks the list held when the thread runs; changeList replaces the
                            // field only later, on the UI thread.
                            for (Manga manga : mangas) {
                                ModelUtil.getMangaModel().deleteDownloadedManga(manga);
                            }
                            // If the fragment has detached by then, no reload or overlay change
                            // happens.
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        changeList();
                                        showLoading(view, "", false);
                                    }
                                });
                            }
                        }
                    }).start();
                }
                else {
                    // On the other tabs the status under the current tab key is set to false for
                    // each manga, on the UI thread, using the mid cast to int.
                    for (Manga manga : mangas) {
                        ModelUtil.getMangaStatusModel().setMangaStatusByLibrary((int) manga.getMid(), currentTab, false);
                    }
                    // On the downloads tab, the list reloads once the background delete finishes.
                    changeList();
                }

                // Runs right away in both branches, so the bar leaves delete mode while a download
                // delete may still be running.
                showDeleteAction(false);
            }
        });
    }

    private void showButtonDelete(boolean isShow) {
        // Only rows the ListView currently has as children are changed; getChildAt returns null
        // past them and those indexes are skipped.
        for (int i = 0; i < mangas.size(); i++) {
            if (listView.getChildAt(i) != null) {
                listView.getChildAt(i).findViewById(R.id.delete_layout).setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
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

    /**
     * In delete mode delete-all and cancel show and edit hides; otherwise it is the reverse.
     */
    public void showDeleteAction(boolean isShow) {
        txtDeleteAll.setVisibility(isShow ? View.VISIBLE : View.GONE);
        txtCancel.setVisibility(isShow ? View.VISIBLE : View.GONE);
        imgEdit.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads the list only when both the request and result codes equal 987058; super is not
        // called.
        if (requestCode == 987058 && resultCode == 987058) {
            changeList();
        }
    }

}
