/*
 * Lets fragments show or hide the loading_layout inside a given root view and set its
 * loading_message text. The view must contain both ids, and the text is set even when hiding.
 */
package com.veltera.mangatoonreader.view.fragment;

import android.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.veltera.mangatoonreader.R;

public class BaseFragment extends Fragment {

    public void showLoading(View view, String message, boolean visible) {
        view.findViewById(R.id.loading_layout).setVisibility((visible) ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.loading_message)).setText(message);
    }

}
