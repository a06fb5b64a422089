/*
 * Checks ConfigModel's typed getters on absent keys and on stored values in the wrong shape.
 * Absent keys fall back to fixed defaults, and the list getters trim each item. A single-number
 * getter throws on a value it cannot parse instead of returning its default.
 */
package com.veltera.mangatoonreader.model;

import com.veltera.mangatoonreader.util.ModelUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import static com.veltera.mangatoonreader.model.MangaModelTest.config;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** ConfigModel's typed getters on missing and badly formed values. */
@RunWith(RobolectricTestRunner.class)
public class ConfigModelTest {

    @Test
    public void missingKeysGiveTheDefaults() {
        // No key is saved in this test, so these are the values any caller gets for an absent key.
        ConfigModel model = ModelUtil.getConfigModel();
        assertFalse(model.getBooleanConfig("CONFIG_NONE"));
        assertEquals(-1L, (long) model.getLongConfig("CONFIG_NONE"));
        assertEquals(-1, (int) model.getIntegerConfig("CONFIG_NONE"));
        assertEquals("", model.getStringConfig("CONFIG_NONE"));
        assertTrue(model.getListIntConfig("CONFIG_NONE").isEmpty());
        assertTrue(model.getListStringConfig("CONFIG_NONE").isEmpty());
    }

    @Test
    public void badValues() {
        // The model is taken before the values are saved, so the getters must read the store on
        // each call.
        ConfigModel model = ModelUtil.getConfigModel();
        config("CONFIG_A", "TRUE");
        config("CONFIG_B", "yes");
        config("CONFIG_C", "3, x,5");
        config("CONFIG_D", "a, ,b");
        config("CONFIG_DEFAULT_DATA", "12, 7");
        // Boolean parsing ignores case, so TRUE reads as true, while any other word such as yes
        // reads as false rather than throwing.
        assertTrue(model.getBooleanConfig("CONFIG_A"));
        assertFalse(model.getBooleanConfig("CONFIG_B"));
        // The int list drops the item that is not a number, giving [3, 5]. The string list keeps
        // the blank middle item of "a, ,b" as an empty string.
        assertEquals(Arrays.asList(3, 5), model.getListIntConfig("CONFIG_C"));
        assertEquals(Arrays.asList("a", "", "b"), model.getListStringConfig("CONFIG_D"));
        assertEquals(Collections.singletonList("yes"), model.getListStringConfig("CONFIG_B"));
        assertArrayEquals(new Long[]{12L, 7L}, model.getDefaultData());
        for (String key : new String[]{"CONFIG_B", "CONFIG_C"}) {
            try {
                model.getIntegerConfig(key);
                fail(key);
            } catch (NumberFormatException expected) {
                // a stored value that is not a number is not read as the default
            }
            try {
                model.getLongConfig(key);
                fail(key);
            } catch (NumberFormatException expected) {
                // same for longs
            }
        }
    }
}
