/*
 * Stand-in for the game engine (headless, no drawing): a cursor over a text for small line-based
 * parsers: tokens end at the current separators, checkSnippet tests the word at the cursor.
 */
package com.bralevo.ngm.uicore.utils.parsing;

public class ParserHelper {

    private final String text;
    private int pos;
    private char[] separators = {' '};

    public ParserHelper(String text) {
        this.text = text;
    }

    public void setSeparators(char[] separators) {
        this.separators = separators;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = Math.min(pos, text.length());
    }

    public int getLength() {
        return text.length();
    }

    private boolean isSeparator(char c, char[] seps) {
        for (char s : seps) {
            if (s == c) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves past separators and spaces.
     */
    public void skipSeparator() {
        while (pos < text.length() && text.charAt(pos) != '\n'
                && (isSeparator(text.charAt(pos), separators) || text.charAt(pos) == ' ')) {
            pos++;
        }
    }

    /**
     * Characters from the cursor to the end of the line.
     */
    public int distToEOL() {
        int eol = text.indexOf('\n', pos);
        return (eol < 0 ? text.length() : eol) - pos;
    }

    /**
     * True when the text at the cursor is the snippet followed by a separator (or the end), ignoring
     * case unless caseSensitive.
     */
    public boolean checkSnippet(String snippet, boolean caseSensitive, int limit, char[] seps) {
        int end = pos + snippet.length();
        if (end > text.length()) {
            return false;
        }
        String word = text.substring(pos, end);
        if (!(caseSensitive ? word.equals(snippet) : word.equalsIgnoreCase(snippet))) {
            return false;
        }
        return end == text.length() || isSeparator(text.charAt(end), seps) || text.charAt(end) == ' ';
    }

    /**
     * Moves past the token at the cursor and the separators after it, within the line.
     */
    public void skipToNextToken() {
        while (pos < text.length() && text.charAt(pos) != '\n'
                && !isSeparator(text.charAt(pos), separators) && text.charAt(pos) != ' ') {
            pos++;
        }
        skipSeparator();
    }

    private String token() {
        int start = pos;
        if (pos < text.length() && text.charAt(pos) == '"') {
            int close = text.indexOf('"', pos + 1);
            pos = close < 0 ? text.length() : close + 1;
        } else {
            while (pos < text.length() && text.charAt(pos) != '\n'
                    && !isSeparator(text.charAt(pos), separators) && text.charAt(pos) != ' ') {
                pos++;
            }
        }
        String token = text.substring(start, pos);
        skipSeparator();
        return token;
    }

    public int nextInt() {
        return Integer.parseInt(token().trim());
    }

    public String nextString() {
        return token();
    }

    /**
     * Moves to the start of the next line; false at the end of the text.
     */
    public boolean nextLine() {
        int eol = text.indexOf('\n', pos);
        if (eol < 0) {
            pos = text.length();
            return false;
        }
        pos = eol + 1;
        return pos < text.length();
    }
}
