/*
 * Copies a teaching site's ID and name from the base data class and adds an index letter taken
 * from the first character of the name. An ASCII letter is upper-cased. A Chinese character is
 * encoded in GB2312, and its area-position code is looked up in a table of ranges. Anything else
 * gives "#".
 */
package com.obdera.medfy.phone.shopping.entity;

import com.obdera.acc.classroom.sdk.gson.GsonMajorAreaItem;

import java.nio.charset.Charset;

/**
 * 带索引字母的教学点
 */
public class MajorAreaItem extends GsonMajorAreaItem {
    /** 首字的拼音首字母 A-Z，取不到时为 "#" */
    public String sortLetter;

    /** GB2312 一级汉字区中各拼音首字母的起始区位码，Z 后为区末 */
    private static final int[] LETTER_STARTS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787,
            3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    /**
     * The letters skip I, U and V, so LETTERS.charAt(i) pairs with the range from LETTER_STARTS[i]
     * up to LETTER_STARTS[i + 1].
     */
    private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    public MajorAreaItem(GsonMajorAreaItem item) {
        courseEduID = item.courseEduID;
        courseEduName = item.courseEduName;
        sortLetter = firstLetter(courseEduName);
    }

    static String firstLetter(String name) {
        if (name == null || name.trim().length() == 0) {
            return "#";
        }
        char c = name.trim().charAt(0);
        // For ASCII, letters are upper-cased, while digits and symbols give "#".
        if (c < 128) {
            return Character.isLetter(c) ? String.valueOf(Character.toUpperCase(c)) : "#";
        }
        byte[] gb = String.valueOf(c).getBytes(Charset.forName("GB2312"));
        // A character GB2312 cannot encode comes out of getBytes as a single replacement byte, so
        // it falls through to "#".
        if (gb.length == 2) {
            // Subtracting 160 from each byte gives the area and the position; the bytes 0xB0 0xA1
            // give 16 * 100 + 1 = 1601, the first start, so the result is "A".
            int code = ((gb[0] & 0xff) - 160) * 100 + (gb[1] & 0xff) - 160;
            for (int i = 0; i < LETTERS.length(); i++) {
                // Codes below 1601, or at or above the last table entry, match no range and give
                // "#".
                if (code >= LETTER_STARTS[i] && code < LETTER_STARTS[i + 1]) {
                    return String.valueOf(LETTERS.charAt(i));
                }
            }
        }
        return "#";
    }
}
