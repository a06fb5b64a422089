/*
 * Holds one shared static list of radio buttons, with no behaviour.
 */
package com.veltera.mangatoonreader.helper;

import android.widget.RadioButton;

import java.util.List;

public class RadioButtonGroup {
    public static List<RadioButton> radioButtonGroup;
}
