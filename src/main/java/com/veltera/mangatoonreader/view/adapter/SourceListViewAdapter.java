/*
 * Supplies a ListView with one row per Source, showing its name, its rate on a rating bar and a
 * radio button for choosing it. The chosen source is kept in the config store under
 * CONFIG_TEMP_CURRENT_SOURCE as the msid in text. Each row reads that entry to decide whether its
 * button starts checked, and a tap on the row or its button writes the row's msid back. Every
 * built row adds its button to the shared RadioButtonGroup.radioButtonGroup list, which the click
 * handler walks to uncheck the others, so all rows act as one single-choice group.
 */
package com.veltera.mangatoonreader.view.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.veltera.mangatoonreader.R;
import com.veltera.mangatoonreader.entity.Config;
import com.veltera.mangatoonreader.entity.Source;
import com.veltera.mangatoonreader.helper.RadioButtonGroup;
import com.veltera.mangatoonreader.util.ModelUtil;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import java.util.List;

public class SourceListViewAdapter extends BaseAdapter {
    private List<Source> sources;
    /**
     * Static, so all instances share one inflater; each constructor call reassigns it from that
     * adapter's context.
     */
    private static LayoutInflater inflater = null;
    private Context context;

    public SourceListViewAdapter(List<Source> sources, Context context) {
        this.sources = sources;
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.sources.size();
    }

    @Override
    public Source getItem(int position) {
        return sources.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so every call also
        // adds one more button to the shared group.
        View v = inflater.inflate(R.layout.item_source, null);
        final Source source = sources.get(position);
        TextView txtSourceName = v.findViewById(R.id.source_name);
        // The row whose msid is 71 gets a fixed label, bold type and the suggest string appended;
        // every other row shows its own name.
        txtSourceName.setText((source.getMsid() == 71) ? "Manga Red" : source.getName());
        if (source.getMsid() == 71) {
            txtSourceName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            txtSourceName.append(" " + context.getString(R.string.suggest));
        }
        SimpleRatingBar ratingBar = v.findViewById(R.id.source_rank);
        ratingBar.setRating(source.getRate());
        // Looked up again for each row, so a choice saved by an earlier row in the same pass is
        // already visible here.
        Config config = ModelUtil.getConfigModel().findOne("CONFIG_TEMP_CURRENT_SOURCE");
        final RadioButton btnChooseSource = v.findViewById(R.id.choose_source);
        RadioButtonGroup.radioButtonGroup.add(btnChooseSource);
        // The stored value goes through Integer.parseInt, so a non-numeric entry throws
        // NumberFormatException. With no entry yet, the row whose msid is 71 saves itself as the
        // choice and starts checked.
        if (config != null && source.getMsid() == Integer.parseInt(config.getValue())) {
            btnChooseSource.setChecked(true);
        } else if (config == null && source.getMsid() == 71) {
            ModelUtil.getConfigModel().save(new Config("CONFIG_TEMP_CURRENT_SOURCE", "71"));
            btnChooseSource.setChecked(true);
        }
        // Unchecks every button gathered so far, checks the tapped one and stores its msid as
        // text, e.g. msid 12 is saved as "12".
        btnChooseSource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (RadioButton rb : RadioButtonGroup.radioButtonGroup) {
                    rb.setChecked(false);
                }
                ((RadioButton) v).setChecked(true);
                ModelUtil.getConfigModel().save(new Config("CONFIG_TEMP_CURRENT_SOURCE", source.getMsid() + ""));
            }
        });
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the row runs the radio button's click handler.
                btnChooseSource.callOnClick();
            }
        });
        return v;
    }
}
