/*
 * Stand-in for the game engine (headless, no drawing): lines of inline blocks that boxes fill up to
 * the line width.
 */
package com.bralevo.ngm.uicore.widget.rtf.layout;

import com.bralevo.ngm.uicore.graphic.G2D;
import com.bralevo.ngm.uicore.resources.TextFormat;
import com.bralevo.ngm.uicore.styles.ComputedStyle;

import java.util.ArrayList;
import java.util.List;

public class InlineContext {

    /**
     * A piece of a line.
     */
    public static class Block {

        private final Box owner;
        private float x;
        private float y;
        private float width;
        private float height;
        private float baseline;
        private float scale = 1;
        private float leadingSpacing;
        private float spacing;
        private boolean lastInLine;
        private boolean endsWithSpace;

        public Block(Box owner) {
            this.owner = owner;
        }

        public Box getOwner() {
            return owner;
        }

        public ComputedStyle getStyle() {
            return owner.getStyle();
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        void place(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public float width() {
            return width;
        }

        public float height() {
            return height;
        }

        public void setSize(float width, float height) {
            this.width = width;
            this.height = height;
        }

        public float baseline() {
            return baseline;
        }

        public void setBaseline(float baseline) {
            this.baseline = baseline;
        }

        public float scale() {
            return scale;
        }

        public void setScale(float scale) {
            this.scale = scale;
        }

        public void setSpacing(float leading, float trailing) {
            leadingSpacing = leading;
            spacing = trailing;
            endsWithSpace = trailing > 0;
        }

        public float getSpacing() {
            return spacing;
        }

        public float getLeadingSpacing() {
            return leadingSpacing;
        }

        public boolean isLastInLine() {
            return lastInLine;
        }

        void setLastInLine(boolean lastInLine) {
            this.lastInLine = lastInLine;
        }

        public boolean isEndsWithSpace() {
            return endsWithSpace;
        }

        public boolean isSplittable() {
            return false;
        }

        public Block cutTail() {
            return null;
        }

        public void paint(G2D ctx, float x, float y) {
        }

        public String debugInfo() {
            return getClass().getSimpleName();
        }
    }

    private final Box owner;
    private final float lineWidth;
    private final List<List<Block>> lines = new ArrayList<>();
    private float curX;
    private float curY;
    public boolean endsWithSpace;

    public InlineContext(Box owner, float lineWidth) {
        this.owner = owner;
        this.lineWidth = lineWidth;
        lines.add(new ArrayList<Block>());
    }

    public Box getOwner() {
        return owner;
    }

    public List<List<Block>> getLines() {
        return lines;
    }

    public boolean isLineStart() {
        return curX == 0;
    }

    public boolean isEndsWithSpace() {
        return endsWithSpace;
    }

    public float curX() {
        return curX;
    }

    public float freeSpace() {
        return lineWidth - curX;
    }

    public void addBlock(Block block, boolean endsWithSpace) {
        List<Block> line = lines.get(lines.size() - 1);
        if (!line.isEmpty()) {
            line.get(line.size() - 1).setLastInLine(false);
        }
        block.place(curX, curY);
        block.setLastInLine(true);
        line.add(block);
        curX += block.width();
        this.endsWithSpace = endsWithSpace;
    }

    public void nextLine() {
        float h = 0;
        for (Block block : lines.get(lines.size() - 1)) {
            h = Math.max(h, block.height());
        }
        curY += h;
        curX = 0;
        endsWithSpace = false;
        lines.add(new ArrayList<Block>());
    }

    public void lineFeed(Box box, TextFormat format) {
        if (lines.get(lines.size() - 1).isEmpty()) {
            curY += format.getFontMetrics().height();
        }
        nextLine();
    }

    /**
     * Moves the last splittable block's tail to a new line, so that the width fits.
     */
    public void backLineBreak(float requiredWidth) {
        List<Block> line = lines.get(lines.size() - 1);
        for (int i = line.size() - 1; i >= 0; i--) {
            Block block = line.get(i);
            if (block.isSplittable()) {
                Block tail = block.cutTail();
                curX = block.getX() + block.width();
                nextLine();
                if (tail != null) {
                    addBlock(tail, tail.isEndsWithSpace());
                }
                return;
            }
        }
        nextLine();
    }
}
