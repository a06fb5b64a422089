/*
 * Binds a language row: shows the language name and fills a nested list with that language's
 * sources, ordered by rating from highest to lowest.
 */
package com.veltera.mangatoonreader.view.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.veltera.mangatoonreader.R;
import com.veltera.mangatoonreader.entity.Language;
import com.veltera.mangatoonreader.entity.Source;
import com.veltera.mangatoonreader.view.adapter.SourceListViewAdapter;
import com.veltera.mangatoonreader.view.layout.CustomListView;

import java.util.Collections;
import java.util.Comparator;

public class SourceGroupViewHolder extends BaseViewHolder<Language> {

    private TextView languageName;
    private CustomListView sourceList;
    private Context context;

    public SourceGroupViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        languageName = itemView.findViewById(R.id.language_name);
        sourceList = itemView.findViewById(R.id.sources_list);
    }

    @Override
    public void bindViewHolder(View view, Language language) {
        languageName.setText(language.getName());
        // sort source list by source rate, highest first
        Collections.sort(language.getSources(), new Comparator<Source>() {
            @Override
            public int compare(Source o1, Source o2) {
                // The arguments are swapped (o2 before o1) to get descending order: for rates 4.5
                // and 3.0, compareDouble(3.0, 4.5) returns -1, so 4.5 sorts first. Rates pass
                // through float, so values that differ only beyond float precision compare equal.
                return compareDouble(o2.getRate().floatValue(), o1.getRate().floatValue());
            }
        });
        // The sort above reorders the language's own list in place on every bind, and the adapter
        // receives that same sorted list.
        sourceList.setAdapter(new SourceListViewAdapter(language.getSources(), context));
    }

    /**
     * Returns -1, 0 or 1 for ascending order of a against b.
     */
    public int compareDouble(double a, double b) {
        return (a < b) ? -1 : ((a == b) ? 0 : 1);
    }
}
