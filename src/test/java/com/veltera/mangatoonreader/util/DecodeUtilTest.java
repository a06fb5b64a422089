/*
 * Builds an .mri page from a WebP file on disk and checks that DecodeUtil turns it back into a
 * Bitmap of the file's size.
 */
package com.veltera.mangatoonreader.util;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * A plain Application keeps the manifest's application out of the test. Native graphics mode lets
 * decoding report real dimensions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DecodeUtilTest {

    /** An .mri page is a WebP file's bytes from the 16th on, each XOR 101. */
    @Test
    public void mriPageDecodesToTheWebpImage() throws Exception {
        byte[] webp = Files.readAllBytes(Paths.get("stubs/server/data/page.webp"));
        byte[] mri = Arrays.copyOfRange(webp, 15, webp.length);
        for (int i = 0; i < mri.length; i++) {
            // XOR is its own inverse, so decoding applies the same 101 to each byte.
            mri[i] ^= 101;
        }
        Bitmap bitmap = DecodeUtil.byteEncodeToBitmap(mri);
        assertNotNull(bitmap);
        assertEquals(200, bitmap.getWidth());
        assertEquals(300, bitmap.getHeight());
    }
}
