/*
 * Builder gathers the step titles, the form and two colours, and its init hands them to the
 * layout. The layout then adds a header row and a content frame for each step as its own children,
 * in step order. The numbers and contents lists and the completed array are indexed by step
 * number, so one index works across all three. Until init runs, completed is null, so
 * setStepAsCompleted and goToNextStep need init first. Completing a step only recolours the
 * circles; opening a step only toggles content visibility and tells the form.
 */
package com.veltera.mangatoonreader.view.layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ernestoyaquello.com.verticalstepperform.interfaces.VerticalStepperForm;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical list of numbered steps built with {@link Builder}. Only the open step shows its
 * content, made once by {@link VerticalStepperForm#createStepContentView(int)}. A completed step's
 * number is drawn in the primary colour, the others in the primary dark colour. A tap on a step's
 * title opens that step.
 */
public class VerticalStepperFormLayoutCustom extends LinearLayout {

    private VerticalStepperForm form;
    private int primaryColor;
    private int primaryDarkColor;
    private List<TextView> numbers = new ArrayList<>();
    private List<View> contents = new ArrayList<>();
    private boolean[] completed;

    /**
     * Only the XML constructor exists, so the layout is inflated empty and filled by Builder.init.
     */
    public VerticalStepperFormLayoutCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * With an empty steps array no rows are added, yet form.onStepOpening(0) is still called.
     */
    private void init(String[] steps, VerticalStepperForm form, int primaryColor, int primaryDarkColor) {
        this.form = form;
        this.primaryColor = primaryColor;
        this.primaryDarkColor = primaryDarkColor;
        completed = new boolean[steps.length];
        int padding = dp(8);

        for (int i = 0; i < steps.length; i++) {
            // A final copy gives each header's listener its own step index.
            final int step = i;
            LinearLayout header = new LinearLayout(getContext());
            header.setGravity(Gravity.CENTER_VERTICAL);
            header.setPadding(padding, padding, padding, padding);
            header.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openStep(step);
                }
            });

            TextView number = new TextView(getContext());
            number.setText(String.valueOf(i + 1));
            number.setTextColor(Color.WHITE);
            number.setGravity(Gravity.CENTER);
            // LayoutParams here is LinearLayout's, matching the header; 28 dp at density 2.625 is
            // 73.5, which dp rounds to 74 px.
            header.addView(number, new LayoutParams(dp(28), dp(28)));

            TextView title = new TextView(getContext());
            title.setText(steps[i]);
            title.setPadding(padding, 0, 0, 0);
            header.addView(title);
            addView(header);

            // The content lines up under the title.
            FrameLayout content = new FrameLayout(getContext());
            // 44 dp is the header's 8 dp padding plus the 28 dp circle plus the title's 8 dp left
            // padding.
            content.setPadding(dp(44), 0, padding, padding);
            // The view stays inside its frame, so what the user entered in it survives switching
            // steps.
            content.addView(form.createStepContentView(i));
            addView(content);

            numbers.add(number);
            contents.add(content);
        }
        // Every circle starts in the dark colour, since completed is still all false here.
        updateNumbers();
        openStep(0);
    }

    private void updateNumbers() {
        for (int i = 0; i < numbers.size(); i++) {
            // Each circle gets its own drawable, so recolouring one number never changes another.
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(completed[i] ? primaryColor : primaryDarkColor);
            numbers.get(i).setBackground(circle);
        }
    }

    private void openStep(int stepNumber) {
        for (int i = 0; i < contents.size(); i++) {
            // A step number outside the range hides every content.
            contents.get(i).setVisibility(i == stepNumber ? VISIBLE : GONE);
        }
        form.onStepOpening(stepNumber);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public void setStepAsCompleted(int stepNumber) {
        // An index outside the steps throws; no step is opened here.
        completed[stepNumber] = true;
        updateNumbers();
    }

    /**
     * Opens the first step not yet completed; with all completed, the open step stays.
     */
    public void goToNextStep() {
        // The scan starts at step 0, so an earlier step left incomplete is reopened before later
        // ones.
        for (int i = 0; i < completed.length; i++) {
            if (!completed[i]) {
                openStep(i);
                return;
            }
        }
    }

    public static class Builder {
        private VerticalStepperFormLayoutCustom layout;
        private String[] steps;
        private VerticalStepperForm form;
        private int primaryColor;
        private int primaryDarkColor;

        private Builder(VerticalStepperFormLayoutCustom layout, String[] steps, VerticalStepperForm form) {
            this.layout = layout;
            this.steps = steps;
            this.form = form;
        }

        public static Builder newInstance(VerticalStepperFormLayoutCustom layout, String[] steps,
                                          VerticalStepperForm form, Activity activity) {
            return new Builder(layout, steps, form);
        }

        /**
         * Left unset, a colour stays 0, which as ARGB is fully transparent.
         */
        public Builder primaryColor(int color) {
            primaryColor = color;
            return this;
        }

        public Builder primaryDarkColor(int color) {
            primaryDarkColor = color;
            return this;
        }

        /**
         * This stepper has no bottom navigation; the only caller turns it off.
         */
        public Builder displayBottomNavigation(boolean display) {
            return this;
        }

        public void init() {
            layout.init(steps, form, primaryColor, primaryDarkColor);
        }
    }
}
