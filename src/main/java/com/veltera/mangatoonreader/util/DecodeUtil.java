/*
 * Turns downloaded image bytes into a WebP image. decodeImgMriToBase64 puts a RIFF/WEBP header in
 * front of the bytes, XORs each byte with 101 and returns the result as Base64; the two byte/int
 * helpers move between signed bytes and 0–255 values along the way, and the Bitmap methods decode
 * Base64 or raw input with BitmapFactory.
 */
package com.veltera.mangatoonreader.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DecodeUtil {


    public static String decodeImgMriToBase64(byte[] byteCode) throws Exception {
        int[] source = byteArrayToIntArray(byteCode);
        int[] output = new int[source.length + 15];
        // RIFF size excludes the 8-byte tag and size field: 1000 source bytes give 1015 output
        // bytes and size 1007, written little-endian as 239, 3, 0, 0.
        int size = source.length + 7;

        //RIFF
        output[0] = 82;
        output[1] = 73;
        output[2] = 70;
        output[3] = 70;
        output[4] = size & 255;
        output[5] = (size >> 8) & 255;
        output[6] = (size >> 16) & 255;
        output[7] = (size >> 24) & 255;

        //WEBPVP8
        output[8] = 87;
        output[9] = 69;
        output[10] = 66;
        output[11] = 80;
        output[12] = 86;
        output[13] = 80;
        output[14] = 56;

        for (int index = 0; index < source.length; index++) {
            output[index + 15] = 101 ^ source[index];
        }

        List<String> resultList = new ArrayList<>();
        int byteparts = 1024 * 32; //32Kb
        // ISO-8859-1 maps each byte to one char and back, so the 32 KB pieces rejoin into the same
        // bytes; 40,000 bytes split into 32,768 and 7,232.
        for (int offset = 0; offset < output.length; offset += byteparts) {
            int[] arraypart = Arrays.copyOfRange(output, offset, offset + byteparts >= output.length ? output.length : offset + byteparts);
            String result = new String(intArrayToByteArray(arraypart), 0, arraypart.length, "ISO-8859-1");
            resultList.add(result);
        }

        String fullResult = TextUtils.join("", resultList);
        fullResult = Base64.encodeToString(fullResult.getBytes("ISO-8859-1"), Base64.NO_WRAP);
        return fullResult;
    }

    public static int[] byteArrayToIntArray(byte[] bytes) {
        int[] intArray = new int[bytes.length];

        for (int i = 0; i < bytes.length; i++) {
            // Java bytes are signed, so -1 becomes 255 here.
            if (bytes[i] < 0) {
                intArray[i] = bytes[i] + 256;
            } else {
                intArray[i] = bytes[i];
            }

        }

        return intArray;
    }

    public static byte[] intArrayToByteArray(int[] ints) {

        byte[] byteArray = new byte[ints.length];

        for (int index = 0; index < ints.length; index++) {
            // The cast keeps the low 8 bits, so 255 becomes -1 again.
            byteArray[index] = (byte) ints[index];
        }
        return byteArray;
    }

    public static Bitmap base64ToBitmap(String encodedImage) {
        byte[] decodedString = Base64.decode(encodedImage, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    /**
     * Goes through the Base64 string and back to bytes; BitmapFactory returns null when the bytes
     * do not decode.
     */
    public static Bitmap byteEncodeToBitmap(byte[] input) throws Exception {
        String base64 = decodeImgMriToBase64(input);
        byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

}
