/*
 * Stand-in for the game engine (headless, no drawing): string helpers of the text layout.
 */
package com.bralevo.utils;

public final class StrUtils {

    private StrUtils() {
    }

    public static boolean isWhitespace(char c) {
        return c == ' ' || c == '\t' || c == '\n' || c == '\r';
    }

    public static String trimLeading(String s, char c) {
        int i = 0;
        while (i < s.length() && s.charAt(i) == c) {
            i++;
        }
        return s.substring(i);
    }

    public static int trailingCharsCount(String s, char c) {
        int n = 0;
        for (int i = s.length() - 1; i >= 0 && s.charAt(i) == c; i--) {
            n++;
        }
        return n;
    }
}
