/*
 * Shows one manga's detail screen. It takes the detail record from local storage or, if none is
 * stored, from the remote API, then fills the header views and a two-page tab pager and records
 * the visit and favorite flag in a status record. Control runs from onCreateView through
 * getMangaDetail to initView, which wires the read button, the popup and the tip dialog; setData
 * must run before the view is created so mid and sourceId are set. The popup offers a purchase or
 * a rewarded video, and each ad network's completion callback resets the free download counter
 * through static methods that share the static popupLayout. A stored detail is refreshed in the
 * background, and new chapters are merged into the same in-memory object, which is then saved.
 */
package com.veltera.mangatoonreader.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.veltera.mangatoonreader.R;
import com.veltera.mangatoonreader.entity.BaseResponse;
import com.veltera.mangatoonreader.entity.Chapter;
import com.veltera.mangatoonreader.entity.Config;
import com.veltera.mangatoonreader.entity.MangaDetail;
import com.veltera.mangatoonreader.entity.MangaStatus;
import com.veltera.mangatoonreader.helper.AdsHelper;
import com.veltera.mangatoonreader.iab.IabHelper;
import com.veltera.mangatoonreader.iab.IabResult;
import com.veltera.mangatoonreader.iab.Purchase;
import com.veltera.mangatoonreader.network.RequestApi;
import com.veltera.mangatoonreader.util.DialogUtil;
import com.veltera.mangatoonreader.util.ModelUtil;
import com.veltera.mangatoonreader.util.NetworkUtil;
import com.veltera.mangatoonreader.util.ValidatorUtil;
import com.veltera.mangatoonreader.view.activity.BaseActivity;
import com.veltera.mangatoonreader.view.activity.MainActivity;
import com.veltera.mangatoonreader.view.activity.ReadingActivity;
import com.veltera.mangatoonreader.view.adapter.MangaDetailPagerAdapter;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.squareup.picasso.Picasso;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The host activity must implement OnFragmentInteractionListener, or onAttach throws. Most work
 * happens after the view is inflated, because initView looks up every widget through the view
 * field.
 */
public class MangaDetailFragment extends Fragment {
	private LinearLayout mangaDetailLayout;
	private View view;
	private ViewPager viewPager;
	private MangaDetailPagerAdapter adapter;
	private RelativeLayout loadingLayout;
	/**
	 * Static so that the static showPopup and the reward callbacks can reach it; it holds the
	 * popup from whichever instance most recently ran onCreateView.
	 */
	private static RelativeLayout popupLayout;
	private TabLayout tabLayout;
	/**
	 * mid and sourceId together form the key for stored detail records; both are read again when
	 * the read button is clicked.
	 */
	private long mid;
	private long sourceId;
	/**
	 * Set by getMangaDetail, mutated in place by the background refresh, and replaced by a fresh
	 * storage read on each read click.
	 */
	private MangaDetail mangaDetail;
	private MangaStatus mangaStatus;
	private OnFragmentInteractionListener mListener;

	public void setData(long mid) {
		this.mid = mid;
		// The source is fixed at the time setData is called, using the development flag to pick
		// the current source.
		sourceId = ModelUtil.getSourceModel().getCurrentSource(MainActivity.isDevelopment).getMsid();
	}

	public MangaDetailFragment() {
	}

	/**
	 * Both parameters are ignored; the caller still has to call setData.
	 */
	public static MangaDetailFragment newInstance(String param1, String param2) {
		return new MangaDetailFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_manga_detail, container, false);

		tabLayout = (TabLayout) view.findViewById(R.id.tab);
		mangaDetailLayout = (LinearLayout) view.findViewById(R.id.manga_detail_layout);
		loadingLayout = (RelativeLayout) view.findViewById(R.id.loading_layout);
		popupLayout = (RelativeLayout) view.findViewById(R.id.popup_ofb);

		view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});

		// Defaults are written only when the key is missing, so opening a detail screen does not
		// reset an existing counter or ad selection.
		if (ModelUtil.getConfigModel().findOne("CONFIG_FREE_DOWNLOAD_TIMES") == null)
			ModelUtil.getConfigModel().save(new Config("CONFIG_FREE_DOWNLOAD_TIMES", "0"));

		if (ModelUtil.getConfigModel().findOne("CONFIG_CURRENT_ADS_VIDEO") == null)
			ModelUtil.getConfigModel().save(new Config("CONFIG_CURRENT_ADS_VIDEO", "ADMOD,0"));

		// Tabs are built before loading begins because both the tab listener and the pager
		// listener treat tab positions as page indexes.
		initTabs();
		getMangaDetail();

		return view;
	}

	@Override
	public void onDestroy() {
		try {
			// A fragment popped from the back stack is already off it.
			if (!isRemoving())
				getActivity().getSupportFragmentManager().popBackStack();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onDestroy();
	}

	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A host that does not implement the listener fails here, at attach time, not later when
		// onButtonPressed runs.
		if (context instanceof OnFragmentInteractionListener) {
			mListener = (OnFragmentInteractionListener) context;
		} else {
			throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	private void initTabs() {
		tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.tab_info)).setTag("info"), true);
		tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.tab_chapters)).setTag("chapters"));

		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// viewPager stays null until initView runs, so tab taps made while the detail is
				// still loading do nothing.
				if (viewPager != null) viewPager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});
	}

	/**
	 * The two layouts are always toggled opposite to each other; the error paths hide only the
	 * loading layout, so both stay hidden behind the error dialog.
	 */
	private void changeLayout(boolean isLoading) {
		loadingLayout.setVisibility(isLoading ? View.VISIBLE : View.GONE);
		mangaDetailLayout.setVisibility(isLoading ? View.GONE : View.VISIBLE);
	}

	public static void showPopup(boolean isShow) {
		// Listeners are registered again on every visibility change, including hiding, so the
		// reward callbacks always belong to the current SDK state.
		setWatchVideoRewardEvent();
		popupLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	/**
	 * Looks up the stored record by (mid, sourceId). If none is found it requests the full detail,
	 * passing 0 as the last-update value where updateMangaDetail passes the stored one. If a
	 * record is found it starts a background refresh and builds the view at once from the stored
	 * copy.
	 */
	private void getMangaDetail() {
		changeLayout(true);
		mangaDetail = ModelUtil.getMangaDetailModel().findMangaDetailByMangaAndSource(mid,
				sourceId);
		if (mangaDetail == null) {
			Call<BaseResponse<MangaDetail>> call = RequestApi.getAPI().getMangaDetail("United State", mid, 0L);
			call.enqueue(new Callback<BaseResponse<MangaDetail>>() {
				             @Override
				             public void onResponse(Call<BaseResponse<MangaDetail>> call, Response<BaseResponse<MangaDetail>> response) {
					             if (ValidatorUtil.validResponse(response)) {
						             mangaDetail = response.body().getData();

						             // A valid response can still carry no data; that case is
						             // treated like a failed load.
						             if (mangaDetail == null) {
							             loadingLayout.setVisibility(View.GONE);
							             try {
								             DialogUtil.showErrorMessage(getActivity(), getString(R.string.error_title),
										             getString(R.string.error_message_load_api), null);
							             } catch (Exception ex) {
								             ex.printStackTrace();
							             }
						             } else {
							             // Saved before initView because the read button reloads
							             // the record from storage and returns early when no
							             // record is found.
							             ModelUtil.getMangaDetailModel().save(mangaDetail);
							             try {
								             initView();
							             } catch (Exception e) {
							             }
						             }
					             } else {
						             loadingLayout.setVisibility(View.GONE);
						             try {
							             DialogUtil.showErrorMessage(getActivity(), getString(R.string.error_title),
									             getString(R.string.error_message_load_api), null);
						             } catch (Exception ex) {
							             ex.printStackTrace();
						             }
					             }
				             }

				             @Override
				             public void onFailure(Call<BaseResponse<MangaDetail>> call, Throwable t) {
					             loadingLayout.setVisibility(View.GONE);
					             try {
						             // When the network is down, the dialog's button also leaves
						             // the screen; other failures show a plain error with no
						             // action.
						             if (!NetworkUtil.isNetworkAvailable(getActivity()))
							             DialogUtil.showInternetError(getActivity(), new SweetAlertDialog.OnSweetClickListener() {
								             @Override
								             public void onClick(SweetAlertDialog sweetAlertDialog) {
									             try {
										             getActivity().getSupportFragmentManager().popBackStack();
									             } catch (Exception ex) {
										             ex.printStackTrace();
									             }
									             sweetAlertDialog.dismissWithAnimation();
								             }
							             });
						             else
							             DialogUtil.showErrorMessage(getActivity(), getString(R.string.error_title),
									             getString(R.string.error_message_load_api), null);
					             } catch (Exception ex) {
						             ex.printStackTrace();
					             }
				             }
			             }
			);
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					updateMangaDetail();
				}
			}).start();

			// The view is built from the stored object while the refresh may still be changing
			// that same object on another thread.
			try {
				initView();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Fills the header, creates the pager, records the visit, wires the buttons, and only then
	 * switches from the loading layout to the detail layout.
	 */
	private void initView() {

		// load manga image
		try {
			// The thumbnail is requested only for the English default language or in development;
			// the default image stays unless the load succeeds.
			if (MainActivity.languageDefault.equals("en") || MainActivity.isDevelopment) {
				Picasso.with(getActivity())
						.load("http://thumbs.example/t/" + sourceId + "/" + mangaDetail.getMid() + ".jpg")
						.into((ImageView) view.findViewById(R.id.manga_thumb), new com.squareup.picasso.Callback() {
									@Override
									public void onSuccess() {
										view.findViewById(R.id.manga_thumb).setVisibility(View.VISIBLE);
										view.findViewById(R.id.manga_default_img).setVisibility(View.GONE);
									}

									@Override
									public void onError() {

									}
								}
						);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		((TextView) view.findViewById(R.id.manga_name)).setText(mangaDetail.getName());
		((TextView) view.findViewById(R.id.manga_author)).setText(mangaDetail.getAuthor());
		((TextView) view.findViewById(R.id.manga_status)).setText(mangaDetail.isCompleted() ? getString(R.string.manga_status_completed) : getString(R.string.manga_status_ongoing));
		((TextView) view.findViewById(R.id.manga_chapter)).setText(mangaDetail.getTotalChapters() + " " + getString(R.string.manga_chaptes));
		((TextView) view.findViewById(R.id.manga_rank)).setText(getString(R.string.manga_rank) + " " + mangaDetail.getRank());

		// init pager
		viewPager = (ViewPager) view.findViewById(R.id.tabs_pager);
		adapter = new MangaDetailPagerAdapter(getChildFragmentManager(), mangaDetail);
		viewPager.setAdapter(adapter);
		// Together with the tab listener this gives a two-way binding: swiping selects the tab,
		// and tapping a tab moves the pager.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				tabLayout.getTabAt(position).select();
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// Load manga status
		mangaStatus = ModelUtil.getMangaStatusModel().findOne(mangaDetail.getMid());
		// A missing status record is built from the manga and source ids with the current time; an
		// existing one is marked recent with the current time. Either way it is saved so the visit
		// is recorded.
		if (mangaStatus == null)
			mangaStatus = new MangaStatus(mangaDetail.getMid(), mangaDetail.getMsid(), false, false, true, new Date().getTime(), 0L);
		else{
			mangaStatus.setRecent(true);
			mangaStatus.setRecentTime(new Date().getTime());
		}
		ModelUtil.getMangaStatusModel().save(mangaStatus);

		// Passing the current value still rewrites favoriteTime and saves the record, so every
		// opening refreshes that timestamp.
		setFavorite(mangaStatus.isFavorite());

		view.findViewById(R.id.favorite).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setFavorite(!mangaStatus.isFavorite());
			}
		});

		final Button btnRead = view.findViewById(R.id.read_button);

		// Set text for read button
		if (mangaDetail.getCid() != -1)
			btnRead.setText(R.string.button_resume);

		btnRead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A manga with no chapters makes the button do nothing.
				if (mangaDetail != null && mangaDetail.getChapters().size() > 0) {

					// Reloads the stored record so the cid comes from the last saved state rather
					// than the in-memory copy.
					mangaDetail = ModelUtil.getMangaDetailModel().findMangaDetailByMangaAndSource(
							mid, sourceId);
					if (mangaDetail == null) return;

					Chapter chapter = ModelUtil.getChapterModel().findOneByCid(mangaDetail.getCid());

					// When no chapter matches the saved cid, reading starts from the first chapter
					// in the list.
					if (chapter == null)
						chapter = mangaDetail.getChapters().get(0);

					// Reading direction is chosen only on the first read, from whether the stored
					// CONFIG_DO_NOT_SHOW_TIP value equals READING_MODE_VERTICAL; later reads keep
					// the saved direction.
					if (mangaDetail.getCid() == -1) {
						// first read: set reading mode
						mangaDetail.setVerticalReading(
								ModelUtil.getConfigModel().getStringConfig("CONFIG_DO_NOT_SHOW_TIP").equals("READING_MODE_VERTICAL"));
						ModelUtil.getMangaDetailModel().save(mangaDetail);
					}

					// The chosen cid is saved before the reader is launched, so the stored record
					// points to that chapter.
					mangaDetail.setCid(chapter.getCid());
					ModelUtil.getMangaDetailModel().save(mangaDetail);

					Intent intent = new Intent(getActivity(), ReadingActivity.class);
					intent.putExtra("cid", chapter.getCid());
					intent.putExtra("mid", mangaDetail.getMid());
					// ReadingActivity receives the chapter and manga ids as "cid" and "mid"
					// extras.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivity().startActivity(intent);
				}
			}
		});

		changeLayout(false);

		// The popup is wired only after a detail loads, so the popup buttons have no handlers on
		// error paths.
		initPopupEvent();

		showTip();
	}

	private void initPopupEvent() {
		View.OnClickListener closeEvent = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showPopup(false);
			}
		};

		// Both the close button and a tap on the popup background hide it.
		popupLayout.findViewById(R.id.btn_close).setOnClickListener(closeEvent);

		popupLayout.setOnClickListener(closeEvent);

		// Button buy
		Config config = ModelUtil.getConfigModel().findOne("CONFIG_IS_ENABLE_IAP");
		// Boolean.valueOf yields true only for the text "true" in any letter case; a missing
		// config or any other value hides the buy button and uses the message that has no
		// remove-ads wording.
		if (config != null && Boolean.valueOf(config.getValue())) {
			((TextView) popupLayout.findViewById(R.id.popup_message)).setText(
					getString(R.string.popup_ofb_message).replace("[number]", ModelUtil.getConfigModel().getStringConfig("CONFIG_NUM_FREE_DOWNLOAD_TIME")));

			popupLayout.findViewById(R.id.btn_buy).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						// Purchase
						BaseActivity.mHelper.launchPurchaseFlow(getActivity(), "com.veltera.mangatoonreader.proversion", 10001,
								new IabHelper.OnIabPurchaseFinishedListener() {
									@Override
									public void onIabPurchaseFinished(IabResult result, Purchase info) {

										// On success the popup closes and the order id is stored
										// under CONFIG_PRO_VERSION; on failure only a toast is
										// shown.
										if (result.isFailure()) {
											Toast.makeText(getActivity(),
													getActivity().getString(R.string.purchase_failure),
													Toast.LENGTH_LONG).show();
										} else {
											showPopup(false);
											ModelUtil.getConfigModel().save(new Config("CONFIG_PRO_VERSION", info.getOrderId()));
											Toast.makeText(getActivity(),
													getActivity().getString(R.string.purchase_success),
													Toast.LENGTH_LONG).show();
										}
									}
								});

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			popupLayout.findViewById(R.id.btn_buy).setVisibility(View.GONE);
			((TextView) popupLayout.findViewById(R.id.popup_message)).setText(
					getString(R.string.popup_ofb_message_wo_remove_ads).replace("[number]", ModelUtil.getConfigModel().getStringConfig("CONFIG_NUM_FREE_DOWNLOAD_TIME")));
		}

		// Button watch video
		popupLayout.findViewById(R.id.btn_watch).setOnClickListener(watchVideoAdsEvent);
		((TextView) popupLayout.findViewById(R.id.btn_watch_desc)).setText(
				getString(R.string.popup_ofb_watch_btn_desc).replace("[number]", ModelUtil.getConfigModel().getStringConfig("CONFIG_NUM_FREE_DOWNLOAD_TIME")));
	}

	/**
	 * Builds a readiness map from two index-aligned config lists: the ad names and their rates.
	 * ADMOD needs a loaded video and a positive rate, UNITY needs the SDK ready and a positive
	 * rate, and CHARTBOOST needs only a positive rate. The current type is tried first and then
	 * every type in list order. If none shows, a regular ad is shown and the reward is granted
	 * directly.
	 */
	View.OnClickListener watchVideoAdsEvent = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// get current ads
			String adType = AdsHelper.getCurrentAds("CONFIG_CURRENT_ADS_VIDEO");

			// check current ads is loaded
			Map<String, Boolean> mapAds = new HashMap<>();
			List<String> orderAds = ModelUtil.getConfigModel().getListStringConfig("CONFIG_VIDEO_ADS_LIST");
			List<Integer> rateAds = ModelUtil.getConfigModel().getListIntConfig("CONFIG_VIDEO_ADS_RATE_LIST");

			// Names not covered by the switch are skipped, so mapAds.get returns null for them and
			// that null goes to ValidatorUtil.validBoolean.
			for (int i = 0; i < orderAds.size(); i++) {
				switch (orderAds.get(i)) {
					case "ADMOD":
						mapAds.put("ADMOD", AdsHelper.mRewardedVideoAd.isLoaded() && rateAds.get(i) > 0);
						break;
					case "UNITY":
						mapAds.put("UNITY", UnityAds.isReady() && rateAds.get(i) > 0);
						break;
					case "CHARTBOOST":
						mapAds.put("CHARTBOOST", rateAds.get(i) > 0);
						break;
				}
			}

			boolean isShowAds = true;

			// check current ads
			// if not show ---> check another ads
			if (!showAds(adType, mapAds.get(adType))) {
				// each type
				for (String type : orderAds) {
					if (showAds(type, mapAds.get(type))) {
						isShowAds = true;
						break;
					} else isShowAds = false;
				}
			}

			// if none of these are showed
			// --> fall back to regular ads and grant the reward
			if (!isShowAds)
				try {
					// CONFIG_REMOVE_ADS counts as set when the key exists, whatever its value.
					AdsHelper.showAds(((BaseActivity) getActivity()), ModelUtil.getConfigModel().findOne("CONFIG_REMOVE_ADS") != null);
					onSuccessVideoReward();
				} catch (ClassCastException e) {
				}
		}
	};

	/**
	 * Returns true for each of the three known types once ValidatorUtil.validBoolean accepts the
	 * flag; other types return false. ADMOD also counts as shown when show throws a
	 * NullPointerException, in which case the ad helper is set back up while the activity is still
	 * alive.
	 */
	private boolean showAds(String adType, Boolean isShow) {
		boolean shown = false;
		if (ValidatorUtil.validBoolean(isShow)) {
			switch (adType) {
				case "ADMOD":
					try {
						AdsHelper.mRewardedVideoAd.show();
						((BaseActivity) getActivity()).setShowAds(true);
					} catch (NullPointerException e) {
						if (getActivity() != null && !getActivity().isFinishing()) {
							AdsHelper.setAdmobType(getActivity(), true);
							AdsHelper.getInstance(getActivity());
						}
					}
					shown = true;
					break;
				case "UNITY":
					UnityAds.show(getActivity());
					((BaseActivity) getActivity()).setShowAds(true);
					shown = true;
					break;
				case "CHARTBOOST":
					AdsHelper.showChartBoostRewardedVideo();
					((BaseActivity) getActivity()).setShowAds(true);
					shown = true;
					break;
			}
		}
		return shown;
	}

	/**
	 * Updates the icon, then saves the flag together with the current time.
	 */
	private void setFavorite(boolean isFavorite) {
		((ImageView) view.findViewById(R.id.favorite)).setImageDrawable(
				getResources().getDrawable(isFavorite ? R.drawable.img_favorite : R.drawable.img_unfavorite));

		mangaStatus.setFavorite(isFavorite);
		mangaStatus.setFavoriteTime(new Date().getTime());
		ModelUtil.getMangaStatusModel().save(mangaStatus);
	}

	private void updateMangaDetail() {
		// lastUpdate is compared in seconds, so it is multiplied by 1000 to match the millisecond
		// clock. For example, a lastUpdate of 1,000,000 is compared with 1,000,000,000 ms.
		// Completed manga are never refreshed.
		if (new Date().getTime() > mangaDetail.getLastUpdate() * 1000L && !mangaDetail.isCompleted()) {
			Call<BaseResponse<MangaDetail>> call = RequestApi.getAPI().getMangaDetail("United State", mid, mangaDetail.getLastUpdate());
			call.enqueue(new Callback<BaseResponse<MangaDetail>>() {
				             @Override
				             public void onResponse(Call<BaseResponse<MangaDetail>> call, Response<BaseResponse<MangaDetail>> response) {
					             if (ValidatorUtil.validResponse(response)) {
						             MangaDetail mangaDetailUpdate = response.body().getData();
						             // Header fields are copied onto the existing object instead
						             // of replacing it, so the pager adapter and the read button
						             // keep the same instance.
						             mangaDetail.setAuthor(mangaDetailUpdate.getAuthor());
						             mangaDetail.setLastUpdate(mangaDetailUpdate.getLastUpdate());
						             mangaDetail.setTotalChapters(mangaDetailUpdate.getTotalChapters());
						             mangaDetail.setOid(mangaDetailUpdate.getOid());
						             mangaDetail.setName(mangaDetailUpdate.getName());
						             mangaDetail.setRank(mangaDetailUpdate.getRank());
						             mangaDetail.setMsid(mangaDetailUpdate.getMsid());
						             mangaDetail.setCompleted(mangaDetailUpdate.isCompleted());
						             mangaDetail.setDirection(mangaDetailUpdate.getDirection());
						             mangaDetail.setDescription(mangaDetailUpdate.getDescription());
						             mangaDetail.setCategories(mangaDetailUpdate.getCategories());

						             // A chapter already in storage keeps its stored images. If it
						             // matches a cid in the list, that entry's fields are updated;
						             // otherwise it is appended. A chapter not in storage is
						             // appended without checking the list. Example: list [c1, c2],
						             // update [c2, c3], only c2 stored: c2 is updated and c3
						             // appended, giving [c1, c2, c3].
						             for (Chapter chapterUpdate : mangaDetailUpdate.getChapters()) {

							             Chapter chapter = ModelUtil.getChapterModel().findOneByCid(chapterUpdate.getCid());
							             if (chapter != null) { // not null
								             chapterUpdate.setChapterImages(chapter.getChapterImages());

								             // update when have same cid
								             boolean isExist = false;
								             for (Chapter currentChapter : mangaDetail.getChapters()) {
									             if(currentChapter.getCid() == chapterUpdate.getCid()){
										             currentChapter.setOid(chapterUpdate.getOid());
										             currentChapter.setName(chapterUpdate.getName());
										             currentChapter.setOrder(chapterUpdate.getOrder());
										             currentChapter.setUpdatedAt(chapterUpdate.getUpdatedAt());

										             isExist = true;
										             break;
									             }
								             }

								             // not among the current chapters --> add
								             if(!isExist)
									             mangaDetail.getChapters().add(chapterUpdate);

							             } else
								             mangaDetail.getChapters().add(chapterUpdate);
						             }

						             // Only storage is updated; views that are already shown are
						             // not redrawn.
						             ModelUtil.getMangaDetailModel().save(mangaDetail);
					             }
				             }

				             @Override
				             public void onFailure(Call<BaseResponse<MangaDetail>> call, Throwable t) {
					             t.printStackTrace();
				             }
			             }
			);
		}
	}

	/**
	 * Replaces the global listeners of the three ad SDKs. AdMob reloads after a close and retries
	 * with a limit after a failed load, Unity rewards only a COMPLETED finish, and the Chartboost
	 * delegate rewards completed rewarded videos.
	 */
	private static void setWatchVideoRewardEvent() {
		AdsHelper.mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
			@Override
			public void onRewardedVideoAdLoaded() {

			}

			@Override
			public void onRewardedVideoAdOpened() {

			}

			@Override
			public void onRewardedVideoStarted() {

			}

			@Override
			public void onRewardedVideoAdClosed() {
				AdsHelper.reloadVideoAds();
			}

			@Override
			public void onRewarded(RewardItem rewardItem) {
				onSuccessVideoReward();
			}

			@Override
			public void onRewardedVideoAdLeftApplication() {

			}

			@Override
			public void onRewardedVideoAdFailedToLoad(int i) {
				AdsHelper.reloadVideoAdsWithLimit();
			}

			@Override
			public void onRewardedVideoCompleted() {

			}
		});

		UnityAds.setListener(new IUnityAdsListener() {
			@Override
			public void onUnityAdsReady(String s) {

			}

			@Override
			public void onUnityAdsStart(String s) {

			}

			@Override
			public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
				if (finishState.equals(UnityAds.FinishState.COMPLETED)) {
					onSuccessVideoReward();
				}
			}

			@Override
			public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

			}

		});

		ChartboostDelegate delegate = new ChartboostDelegate() {
			@Override
			public void didCompleteRewardedVideo(String location, int reward) {
				super.didCompleteRewardedVideo(location, reward);
				onSuccessVideoReward();
			}
		};

		Chartboost.setDelegate(delegate);
	}

	/**
	 * Sets the same counter seeded in onCreateView back to "0", then hides the popup.
	 */
	private static void onSuccessVideoReward() {
		ModelUtil.getConfigModel().save(new Config("CONFIG_FREE_DOWNLOAD_TIMES", "0"));
		showPopup(false);
	}

	private void showTip() {
		// The tip appears on each detail load until the negative button stores the key; the
		// positive button has no callback, so the tip comes back next time.
		if (ModelUtil.getConfigModel().findOne("CONFIG_DO_NOT_SHOW_TIP") == null) {
			new MaterialStyledDialog.Builder(getActivity())
					.setTitle(getString(R.string.tip_title))
					.setDescription(getString(R.string.tip_content))
					.setPositiveText(getString(R.string.tip_close))
					.setNegativeText(getString(R.string.tip_dont_show))
					.setStyle(Style.HEADER_WITH_ICON)
					.setIcon(R.drawable.icon_tips).onNegative(new MaterialDialog.SingleButtonCallback() {
				@Override
				public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
					ModelUtil.getConfigModel().save(new Config("CONFIG_DO_NOT_SHOW_TIP", "true"));
					dialog.dismiss();
				}
			}).show();
		}
	}

	/**
	 * Results are passed on only when the current pager page is the chapters fragment; other
	 * results are dropped.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// forward the result to the chapters fragment
		if (adapter.getCurrentFragment() != null) {
			if (adapter.getCurrentFragment() instanceof MangaDetailChaptersFragment)
				adapter.getCurrentFragment().onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Contract the host activity must meet; onButtonPressed forwards a Uri through it while the
	 * fragment is attached.
	 */
	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(Uri uri);
	}
}
