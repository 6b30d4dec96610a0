/*
 * Stand-in for the game engine (headless, no drawing): breaks a text into lines no wider than a
 * width, at spaces and line feeds, measuring with the subclass's font.
 */
package com.bralevo.ngm.uicore.graphic.text;

import com.bralevo.utils.Visitor;

public abstract class LineBreaker {

    public enum Trim {
        NONE, LEAD_NEWLINE
    }

    /**
     * A line: its text with trailing spaces and its measured width without them.
     */
    public static class Line {

        private final String text;
        private float width;

        public Line(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public String getCleanText() {
            int end = text.length();
            while (end > 0 && text.charAt(end - 1) == ' ') {
                end--;
            }
            return text.substring(0, end);
        }

        public float getWidth() {
            return width;
        }

        void setWidth(float width) {
            this.width = width;
        }

        /**
         * The width with the trailing spaces, each of the space width.
         */
        public float fullWidth(float spaceWidth) {
            return width + (text.length() - getCleanText().length()) * spaceWidth;
        }
    }

    public abstract float emWidth();

    public abstract float spaceWidth();

    public abstract float measureLineWidth(Line line);

    protected void breakLines(Visitor<Line> visitor, String text, Trim trim, float maxWidth) {
        if (trim == Trim.LEAD_NEWLINE && text.startsWith("\n")) {
            text = text.substring(1);
        }
        String[] paragraphs = text.split("\n", -1);
        for (String paragraph : paragraphs) {
            StringBuilder current = new StringBuilder();
            int i = 0;
            while (i < paragraph.length()) {
                int end = i;
                while (end < paragraph.length() && paragraph.charAt(end) != ' ') {
                    end++;
                }
                while (end < paragraph.length() && paragraph.charAt(end) == ' ') {
                    end++;
                }
                String word = paragraph.substring(i, end);
                Line candidate = new Line(current + word);
                if (current.length() > 0 && measureLineWidth(candidate) > maxWidth) {
                    if (emit(visitor, current.toString()) == Visitor.Result.BREAK) {
                        return;
                    }
                    current.setLength(0);
                }
                current.append(word);
                i = end;
            }
            if (emit(visitor, current.toString()) == Visitor.Result.BREAK) {
                return;
            }
        }
    }

    private Visitor.Result emit(Visitor<Line> visitor, String text) {
        Line line = new Line(text);
        line.setWidth(measureLineWidth(line));
        return visitor.visit(line);
    }
}
