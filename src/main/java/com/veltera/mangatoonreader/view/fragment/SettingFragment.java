/*
 * Builds the settings screen: rate, share and feedback buttons that hand off to other apps through
 * intents, a two-button toggle for vertical or horizontal reading that is saved to the config
 * store, and in-app purchase rows for the pro version and ad removal. A purchase counts as owned
 * when its config key exists; onCreateView wires a purchase row only when the key is missing, and
 * setIapVisible shows or hides the rows from two flags plus an enable flag in the config store.
 * Purchases run through the helper held statically by MainActivity, and their results come back
 * through onActivityResult. A test-mode row consumes owned items so they can be bought again.
 */
package com.veltera.mangatoonreader.view.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.veltera.mangatoonreader.MangaApplication;
import com.veltera.mangatoonreader.R;
import com.veltera.mangatoonreader.config.AppConfig;
import com.veltera.mangatoonreader.entity.Config;
import com.veltera.mangatoonreader.iab.IabHelper;
import com.veltera.mangatoonreader.iab.IabResult;
import com.veltera.mangatoonreader.iab.Inventory;
import com.veltera.mangatoonreader.iab.Purchase;
import com.veltera.mangatoonreader.util.ModelUtil;
import com.veltera.mangatoonreader.view.activity.MainActivity;

/**
 * {@link SettingFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class SettingFragment extends BaseFragment {
    /**
     * Host activity, set in onAttach and cleared in onDetach; it is null while detached, which is
     * why onButtonPressed checks it.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Inflated root, kept so click handlers and setIapVisible can look up child views;
     * setIapVisible may also run from purchase callbacks after onCreateView.
     */
    private View view;
    /**
     * True when no CONFIG_PRO_VERSION record exists at view creation, or after a test consume;
     * decides whether the pro row may be shown.
     */
    private boolean isShowSubs = false;
    /**
     * Same role as isShowSubs for the CONFIG_REMOVE_ADS record and the ad-removal row.
     */
    private boolean isShowRemove = false;

    public SettingFragment() {
        // Required empty public constructor
    }

    /**
     * Factory method to create a new instance of this fragment.
     * The parameters are not used.
     *
     * @return A new instance of fragment SettingFragment.
     */
    public static SettingFragment newInstance(String param1, String param2) {
        return new SettingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_setting, container, false);

        view.findViewById(R.id.rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rate();
            }
        });

        view.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });

        view.findViewById(R.id.feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedback();
            }
        });

        // The consume row is hidden by default and is shown and wired only in test mode; consume()
        // checks the flag again.
        if(AppConfig.TEST_MODE){
            view.findViewById(R.id.consume_item).setVisibility(View.VISIBLE);
            view.findViewById(R.id.consume).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    consume();
                }
            });
        }

        // The saved mode decides which button starts selected: exactly "READING_MODE_VERTICAL"
        // selects vertical, and any other stored value selects horizontal. changeReadingMode
        // writes the choice back, so an unrecognised value is replaced by the horizontal one.
        if(ModelUtil.getConfigModel().getStringConfig("CONFIG_DO_NOT_SHOW_TIP").equals("READING_MODE_VERTICAL")){
            changeReadingMode((ImageView)view.findViewById(R.id.swipe_horizontal), (ImageView)view.findViewById(R.id.swipe_vertical), true);
        }else{
            changeReadingMode((ImageView)view.findViewById(R.id.swipe_vertical), (ImageView)view.findViewById(R.id.swipe_horizontal), false);
        }

        // Each button passes the other button first as the image to deselect; changeReadingMode
        // treats its first argument as old and its second as new, so swapping them would style the
        // wrong button.
        view.findViewById(R.id.swipe_vertical).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeReadingMode((ImageView)view.findViewById(R.id.swipe_horizontal), (ImageView)view.findViewById(R.id.swipe_vertical), true);
            }
        });

        view.findViewById(R.id.swipe_horizontal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeReadingMode((ImageView)view.findViewById(R.id.swipe_vertical), (ImageView)view.findViewById(R.id.swipe_horizontal), false);
            }
        });

        // A missing record means not bought, and only then is the row wired and flagged visible.
        // When the record exists the row gets no listener and setIapVisible hides it.
        if (ModelUtil.getConfigModel().findOne("CONFIG_PRO_VERSION") == null) {
            isShowSubs  = true;
            view.findViewById(R.id.subscription).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    subscription("com.veltera.mangatoonreader.proversion", "CONFIG_PRO_VERSION");
                }
            });
        }

        if (ModelUtil.getConfigModel().findOne("CONFIG_REMOVE_ADS") == null) {
            isShowRemove = true;
            view.findViewById(R.id.remove_ads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    subscription("com.veltera.mangatoonreader.removeads", "CONFIG_REMOVE_ADS");
                }
            });
        }

        // Must run after both flags are set, because it reads them along with the enable flag to
        // set all three visibilities.
        setIapVisible();

        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; attaching to any other context fails at once with
        // a RuntimeException.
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

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public void share() {
        // Sends a plain-text store web link, built from the running package name, to whatever app
        // the system resolves for ACTION_SEND.
        String app = "http://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT,app);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    public void feedback() {
        // Builds an email with a fixed recipient and a subject and body from string resources; the
        // message/rfc822 type steers the chooser toward mail apps.
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@reader-app.example"});
        i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.mail_subject));
        i.putExtra(Intent.EXTRA_TEXT   , getResources().getString(R.string.mail_content));

        try {
            // A missing handler raises ActivityNotFoundException, which is turned into a short
            // toast.
            startActivity(Intent.createChooser(i, getResources().getString(R.string.send_mail)));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), getResources().getString(R.string.send_mail_error), Toast.LENGTH_SHORT).show();
        }
    }

    public void rate() {
        // Tries the market: scheme first, which only a store app handles; if none is installed,
        // the ActivityNotFoundException falls back to the same page over http in a browser.
        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY drops the store from the back stack once the user leaves it, and
        // MULTIPLE_TASK with NEW_DOCUMENT opens it as its own task instead of on top of this app.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
        }
    }

    /**
     * Starts a purchase for productId through the shared helper with request code 10001, and the
     * outcome arrives once onActivityResult forwards it. On success the order id is saved under
     * the config key, which marks the item owned for later screens, and the matching flag is
     * cleared so setIapVisible hides the row at once. Any exception while launching becomes a
     * failure toast.
     */
    private void subscription(final String productId, final String config) {
        try {
            MainActivity.mHelper.launchPurchaseFlow(getActivity(), productId, 10001,
                    new IabHelper.OnIabPurchaseFinishedListener() {
                        @Override
                        public void onIabPurchaseFinished(IabResult result, Purchase info) {
                            if (result.isFailure()) {
                                // The callback can arrive after the fragment is detached; isAdded
                                // guards the toast, which needs the activity.
                                if(isAdded()) {
                                    Toast.makeText(getActivity(), getString(R.string.purchase_failure), Toast.LENGTH_LONG).show();
                                }
                            }else{
                                // The record is saved even when the fragment is detached, so the
                                // purchase is kept whatever state the screen is in.
                                ModelUtil.getConfigModel().save(new Config(config, info.getOrderId()));

                                if(isAdded()) {
                                    Toast.makeText(getActivity(), getString(R.string.purchase_success), Toast.LENGTH_LONG).show();
                                }

                                // Maps the product back to its flag; an unknown id changes no flag
                                // but still refreshes the visibility.
                                switch (productId){
                                    case "com.veltera.mangatoonreader.proversion":
                                        isShowSubs = false;
                                        break;
                                    case "com.veltera.mangatoonreader.removeads":
                                        isShowRemove = false;
                                        break;
                                    default:
                                        break;
                                }
                                setIapVisible();
                            }
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(getActivity(), getActivity().getString(R.string.purchase_failure), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Test-only reset: queries the inventory and, for each of the two products that is owned,
     * deletes its local record before consuming it, so the row can reappear and the item can be
     * bought again. Each consume callback sets its flag again and refreshes the visibility.
     */
    public void consume() {
        if(AppConfig.TEST_MODE){
            try {
                MainActivity.mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result,
                                                         Inventory inv) {

                        if (inv.getPurchase("com.veltera.mangatoonreader.proversion") != null) {
                            ModelUtil.getConfigModel().deleteConfig("CONFIG_PRO_VERSION");
                            try {
                                MainActivity.mHelper.consumeAsync(inv.getPurchase("com.veltera.mangatoonreader.proversion"), new IabHelper.OnConsumeFinishedListener() {
                                    @Override
                                    public void onConsumeFinished(Purchase purchase, IabResult result) {
                                        // The toast and the flag change do not look at result.
                                        Toast.makeText(getActivity(), "consume success", Toast.LENGTH_LONG).show();
                                        isShowSubs = true;
                                        setIapVisible();
                                    }
                                });
                            } catch (IabHelper.IabAsyncInProgressException e) {
                                e.printStackTrace();
                            }
                        }

                        if (inv.getPurchase("com.veltera.mangatoonreader.removeads") != null) {
                            ModelUtil.getConfigModel().deleteConfig("CONFIG_REMOVE_ADS");
                            try {
                                MainActivity.mHelper.consumeAsync(inv.getPurchase("com.veltera.mangatoonreader.removeads"), new IabHelper.OnConsumeFinishedListener() {
                                    @Override
                                    public void onConsumeFinished(Purchase purchase, IabResult result) {
                                        // Same handling as the pro item, restoring the ad-removal
                                        // row.
                                        Toast.makeText(getActivity(), "consume success", Toast.LENGTH_LONG).show();
                                        isShowRemove = true;
                                        setIapVisible();
                                    }
                                });
                            } catch (IabHelper.IabAsyncInProgressException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each row is visible when the enable flag and its own flag are both true, and the heading is
     * visible when either row is. Example: enabled, isShowSubs false and isShowRemove true shows
     * the ad-removal row and the heading and hides the pro row.
     */
    private void setIapVisible(){
        try {
            // A missing CONFIG_IS_ENABLE_IAP record counts as enabled, and a stored value counts
            // only when Boolean.valueOf reads it as true, so "TRUE" enables and "1" disables. A
            // NullPointerException anywhere in this block calls the application's initRemoteConfig
            // and leaves the visibility unchanged.
            Config config = ModelUtil.getConfigModel().findOne("CONFIG_IS_ENABLE_IAP");
            Boolean isEnableIap = (config == null ? true : Boolean.valueOf(config.getValue()));

            view.findViewById(R.id.subscription_layout).setVisibility(isEnableIap && isShowSubs ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.remove_ads_layout).setVisibility(isEnableIap && isShowRemove ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.title_iab).setVisibility(isEnableIap && (isShowSubs || isShowRemove) ? View.VISIBLE : View.GONE);
        }catch (NullPointerException ex){
            ((MangaApplication) getActivity().getApplication()).initRemoteConfig();
        }
    }

    /**
     * Saves the mode, then styles the pair, with horizontal on the left and vertical on the right.
     * With isVertical true, old is the horizontal button and gets the left unselected background
     * and the horizontal unselected icon, while new gets the right selected background and the
     * vertical selected icon.
     */
    private void changeReadingMode(ImageView oldConfigImg, ImageView newConfigImg, boolean isVertical){
        ModelUtil.getConfigModel().save(new Config("CONFIG_DO_NOT_SHOW_TIP", (isVertical ? "READING_MODE_VERTICAL" : "READING_MODE_HORIZONTAL")));

        oldConfigImg.setBackground(getResources().getDrawable((isVertical ? R.drawable.setting_unselect_item_left : R.drawable.setting_unselect_item_right)));
        newConfigImg.setBackground(getResources().getDrawable((!isVertical ? R.drawable.setting_select_item_left : R.drawable.setting_select_item_right)));

        oldConfigImg.setImageDrawable(getResources().getDrawable((isVertical ? R.drawable.img_swipe_horizontal_unselected : R.drawable.img_swipe_vertical_unselected)));
        newConfigImg.setImageDrawable(getResources().getDrawable((!isVertical ? R.drawable.img_swipe_horizontal_selected : R.drawable.img_swipe_vertical_selected)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        // Forwards every result, whatever its requestCode, to the shared helper so the purchase
        // launched in subscription can report to its listener.
        MainActivity.mHelper.handleActivityResult(requestCode, resultCode, data);
    }
}
