package com.veltera.mangatoonreader.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.veltera.mangatoonreader.iab.IabHelper;
import com.veltera.mangatoonreader.iab.IabResult;

/**
 * Base of every screen: the shared billing client, keyboard hiding, full screen and the ads flags.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Billing client shared by all screens, set up by the first one. It stays set when the setup
     * fails.
     */
    public static IabHelper mHelper;

    private static final String BASE64_PUBLIC_KEY = "";

    /**
     * Set by a screen right after it asked AdsHelper.showAds.
     */
    public boolean isAfterShowAds = false;

    /**
     * Set when this screen opened a video ad.
     */
    protected boolean isShowAds = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mHelper == null) {
            mHelper = new IabHelper(getApplicationContext(), BASE64_PUBLIC_KEY);
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    // Nothing to do: after a failed setup, purchases and queries end in failures.
                }
            });
        }
    }

    /**
     * Hides the soft keyboard when a view of the given tree other than a text box is touched.
     */
    public void hideKeyboardOnTouch(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    View focus = getCurrentFocus();
                    if (focus != null) {
                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(focus.getWindowToken(), 0);
                    }
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                hideKeyboardOnTouch(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public void setShowAds(boolean isShowAds) {
        this.isShowAds = isShowAds;
    }

    /**
     * Hides the status and navigation bars until the user swipes them in.
     */
    public void setFullScreen() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
