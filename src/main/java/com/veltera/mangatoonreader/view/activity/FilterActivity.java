/*
 * Edits the reading filter for the current source: genres as multi-select check boxes built at
 * runtime, and status and sort order as radio buttons from the layout. onCreate loads three Config
 * records into fields, and the click handlers change their values in memory. saveFilter writes all
 * three back and finishes with result code 2, while cancel only finishes and skips those save
 * calls.
 */
package com.veltera.mangatoonreader.view.activity;

import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.veltera.mangatoonreader.R;
import com.veltera.mangatoonreader.entity.Category;
import com.veltera.mangatoonreader.entity.Config;
import com.veltera.mangatoonreader.util.ModelUtil;
import com.veltera.mangatoonreader.util.SizeUtils;
import com.veltera.mangatoonreader.view.layout.FlowRadioGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilterActivity extends BaseActivity {

    /**
     * Result code passed to setResult after a save, so the caller can tell a confirmed filter
     * change from a cancel.
     */
    private final int ACTION_CHANGE_FILTER_SUCCESS = 2;

    /**
     * Loaded in onCreate and kept until saveFilter, so the click handlers can edit these records
     * before they are saved.
     */
    private Config configCurrentGenres;
    private Config configCurrentStatus;
    private Config configCurrentSortBy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        // The content view must be set before either init method runs, because both look up views
        // in it.
        initToolbar();
        initGenresRadioGroup();
        initRadioButton();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void initGenresRadioGroup() {
        // The current source id is stored as text, and Integer.parseInt throws if that stored
        // value isn't numeric.
        final List<Category> listCategories = ModelUtil.getSourceModel().findOneByMsId(
                Integer.parseInt(ModelUtil.getConfigModel().findOne("CONFIG_CURRENT_SOURCE").getValue())
        ).getListCategories();
        // A pseudo-category at index 0 stands for no genre filter; it starts checked when no genre
        // ids are stored.
        listCategories.add(0, new Category("CATEGORY_ALL_ID", "All"));
        FlowRadioGroup radioGroup = findViewById(R.id.flow_layout_genres);
        Typeface typeFace = Typeface.create("sans-serif", Typeface.NORMAL);
        configCurrentGenres = ModelUtil.getConfigModel().findOne("CONFIG_CURRENT_GENRES");
        int posGenres = 0;
        // Selected genre ids are stored as a comma-separated list
        final List<String> selectedGenres = configCurrentGenres.getValue() != null && !configCurrentGenres.getValue().isEmpty() ?
                new ArrayList<>(Arrays.asList(configCurrentGenres.getValue().split(","))) : new ArrayList<String>();
        for (int i = 0; i < listCategories.size(); i++) {
            FlowRadioGroup.LayoutParams layoutParams = new FlowRadioGroup.LayoutParams(SizeUtils.dpToPx(7), SizeUtils.dpToPx(7));
            CheckBox genreCheckBox = new CheckBox(this);
            genreCheckBox.setLayoutParams(layoutParams);
            genreCheckBox.setBackground(getResources().getDrawable(R.drawable.radio_button_filter_genres_background));
            // An empty StateListDrawable replaces the default check mark, so the checked state
            // shows only through the background.
            genreCheckBox.setButtonDrawable(new StateListDrawable());
            genreCheckBox.setTypeface(typeFace);
            genreCheckBox.setText(listCategories.get(i).getName());
            genreCheckBox.setTextSize(14);
            genreCheckBox.setTextColor(getResources().getColorStateList(R.color.radio_button_text_color));
            // The tag carries the category id that the click listener adds to or removes from the
            // stored list.
            genreCheckBox.setTag(listCategories.get(i).getId());
            if (selectedGenres.indexOf(listCategories.get(i).getId() + "") >= 0) {
                genreCheckBox.setChecked(true);
            } else if (listCategories.get(i).getId().equals("CATEGORY_ALL_ID") && selectedGenres.isEmpty()) {
                genreCheckBox.setChecked(true);
            }
            genreCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (((CheckBox) view).isChecked()) {
                        if (view.getTag().equals("CATEGORY_ALL_ID")) {
                            // Checking All empties the list, so the joined value becomes an empty
                            // string, which the next load reads as All.
                            selectedGenres.clear();
                        } else {
                            selectedGenres.add(view.getTag().toString());
                        }
                    } else {
                        int index = selectedGenres.indexOf(view.getTag().toString());
                        if (index >= 0) {
                            // Only the first matching id is removed.
                            selectedGenres.remove(index);
                        }
                    }
                    // The list is joined back in click order; for example, ["3","7"] becomes
                    // "3,7".
                    configCurrentGenres.setValue(TextUtils.join(",", selectedGenres));
                }
            });
            // This matches only when the stored value is exactly one id, such as "7"; a multi-id
            // value such as "3,7" leaves posGenres at 0, the All box.
            if (listCategories.get(i).getId().equals(configCurrentGenres.getValue())) {
                posGenres = i;
            }
            radioGroup.addView(genreCheckBox);
        }
        radioGroup.check(radioGroup.getChildAt(posGenres).getId());
    }

    /**
     * Each stored value must match a layout id suffix. For example, a status value of "all" selects
     * radio_status_all.
     */
    private void initRadioButton() {
        // Each stored value is turned into a view id by name at runtime; a value with no matching
        // id gives id 0, so no view is found and setChecked fails here.
        configCurrentSortBy = ModelUtil.getConfigModel().findOne("CONFIG_CURRENT_SORT_BY");
        configCurrentStatus = ModelUtil.getConfigModel().findOne("CONFIG_CURRENT_STATUS");
        ((RadioButton) findViewById(getResources().getIdentifier(
                "radio_status_" + configCurrentStatus.getValue(), "id", getPackageName())
        )).setChecked(true);
        ((RadioButton) findViewById(getResources().getIdentifier(
                "radio_sort_by_" + configCurrentSortBy.getValue(), "id", getPackageName())
        )).setChecked(true);
    }

    /**
     * The button's tag, not its id, becomes the stored value, so each tag must equal the id suffix
     * that initRadioButton looks up on the next load.
     */
    public void onRadioStatusClick(View view) {
        if (((RadioButton) view).isChecked()) {
            configCurrentStatus.setValue(((RadioButton) view).getTag().toString());
        }
    }

    /**
     * Same tag rule as onRadioStatusClick, applied to the radio_sort_by_ ids.
     */
    public void onRadioSortByClick(View view) {
        if (((RadioButton) view).isChecked()) {
            configCurrentSortBy.setValue(((RadioButton) view).getTag().toString());
        }
    }

    public void cancel(View view) {
        finish();
    }

    public void saveFilter(View view) {
        // All three records are saved, whether or not the user changed them.
        ModelUtil.getConfigModel().save(configCurrentGenres);
        ModelUtil.getConfigModel().save(configCurrentSortBy);
        ModelUtil.getConfigModel().save(configCurrentStatus);
        setResult(ACTION_CHANGE_FILTER_SUCCESS);
        finish();
    }
}
