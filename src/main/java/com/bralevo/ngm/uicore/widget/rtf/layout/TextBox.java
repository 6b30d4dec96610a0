/*
 * Lays out one rich-text run as line fragments that an inline layout context places, and draws
 * those fragments. The constructor normalizes line endings once. layoutInline computes the style,
 * and then _layoutInline collapses whitespace as the style asks. It has the shared Breaker split
 * the remaining text against the free space on the current line, and turns each fragment into an
 * Inline block through addPaintBox. Inline blocks hold their own TextLine, can later be split at
 * whitespace by cutTail, and do all the drawing, so the box itself paints nothing.
 */
package com.bralevo.ngm.uicore.widget.rtf.layout;

import com.bralevo.ngm.uicore.common.Background;
import com.bralevo.ngm.uicore.graphic.G2D;
import com.bralevo.ngm.uicore.graphic.common.G2DState;
import com.bralevo.ngm.uicore.graphic.text.FontMetrics;
import com.bralevo.ngm.uicore.graphic.text.LineBreaker;
import com.bralevo.ngm.uicore.graphic.text.TextLine;
import com.bralevo.ngm.uicore.resources.TextFormat;
import com.bralevo.ngm.uicore.styles.ComputedStyle;
import com.bralevo.ngm.uicore.styles.properties.DebugLayout;
import com.bralevo.ngm.uicore.styles.properties.Spacing;
import com.bralevo.ngm.uicore.widget.rtf.nodes.RTFTextNode;
import com.bralevo.utils.StrUtils;
import com.bralevo.utils.Visitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TextBox extends Box {

    /**
     * One breaker is shared by every TextBox. getLines stores the format and the result list in it
     * for a single call and clears them afterward, so its measuring methods only work inside that
     * call.
     */
    private static Breaker breaker = new Breaker();

    private String text;

    /**
     * Text format of the last layout, taken from the computed style in _layoutInline and read by
     * addPaintBox to build text lines; it stays null until non-blank text has been laid out.
     */
    private TextFormat format;

//--------------------------------------------------------------------------
//  Constructors
//--------------------------------------------------------------------------

    public TextBox(RTFTextNode node) {
        super(node);
        // CRLF is replaced before a lone CR so that a Windows line ending yields one LF rather
        // than two; for example "a\r\nb\rc" becomes "a\nb\nc".
        this.text = normalizeEOL(node.getText());
    }

//--------------------------------------------------------------------------
//  Getters
//--------------------------------------------------------------------------

    @Override
    public RTFTextNode getNode() {
        return (RTFTextNode) super.getNode();
    }

    /**
     * Text data
     * @return entire text
     */
    public String getText() {
        return text;
    }

//--------------------------------------------------------------------------
//  Layout methods
//--------------------------------------------------------------------------

    @Override
    protected void layoutInline(InlineContext ictx, float bx, float by, float w, float h) {

        if (DEBUG_LAYOUT) {
            // Newlines are logged as a literal backslash-n so the whole text fits on one log line.
            dbg("iLayout to " + ictx.getOwner().blkName(),
                    "Text {\"" + getText().replaceAll("\n", "\\\\n") + "\"}");
        }

        // The style must be computed first because _layoutInline reads spacing, scale and format
        // from it.
        computeStyle(bx, by, w, h);
        final String text = getText();
        if (!text.isEmpty()) {
            _layoutInline(ictx);
            // Taken from the untrimmed text so that the next box in the same context can drop its
            // own leading spaces when collapsing.
            ictx.endsWithSpace = StrUtils.isWhitespace(text.charAt(text.length() - 1));
        }
    }

    private void _layoutInline(InlineContext ictx) {

        final ComputedStyle style = getStyle();
        final Spacing spacing = style.spacing();
        String text = this.text;

        final boolean collapseSpaces = spacing.collapseSpaces();
        // Runs of spaces and tabs, plus newlines when stripLineFeed is set, become one space, so
        // "a \t\n b" turns into "a b" with stripLineFeed and "a \n b" without it. A leading space
        // is then dropped at line start or after a preceding space.
        if (collapseSpaces) {
            final String s = spacing.stripLineFeed() ? "[ \t\n]+" : "[ \t]+";
            text = text.replaceAll(s, " ");
            if (ictx.isLineStart() || ictx.isEndsWithSpace()) {
                text = StrUtils.trimLeading(text, ' ');
            }
        }
        // Text that held only collapsible spaces produces no blocks at all.
        if (text.isEmpty()) {
            return;
        }

        format = style.getTextFormat();
        final float fontScale = style.textScale();
        String tail = text;
        // A single leading newline ends the current line before any text is placed; any further
        // newlines are left to the breaker.
        if (tail.startsWith("\n")) {
            ictx.lineFeed(this, format);
            tail = tail.substring(1);
        }
        // pass starts at -1 and is raised at the top of each iteration, so the first attempt is
        // pass 0, and only that attempt may reach backLineBreak below.
        for(int pass = -1; !tail.isEmpty(); ) {

            ++pass;

            // After an earlier iteration moved to a new line, spaces at the head of the remainder
            // would otherwise open the new line.
            if (collapseSpaces && (ictx.isLineStart() || ictx.isEndsWithSpace())) {
                tail = StrUtils.trimLeading(tail, ' ');
                if (tail.isEmpty()) {
                    break;
                }
            }

            // Free space is divided by the text scale because the breaker measures in unscaled
            // font units, and addPaintBox multiplies widths back; with 100 free and scale 2 the
            // breaker gets 50.
            float freeSpace = ictx.freeSpace() / fontScale;
            if (freeSpace <= 0) {//no free space
                final char c = tail.charAt(0);
                // With no room left, a break is possible only at line start, after a space or
                // before whitespace, so the layout moves to the next line. Otherwise the text
                // continues a word from the previous box, and a freeSpace of 1 makes the first
                // fragment overflow so the check below handles it.
                if (ictx.isLineStart() || ictx.isEndsWithSpace() || StrUtils.isWhitespace(c)) {
                    ictx.nextLine();//next available line
                    freeSpace = ictx.freeSpace() / fontScale;
                    if (collapseSpaces) {
                        tail = StrUtils.trimLeading(tail, ' ');
                        if (tail.isEmpty()) {
                            break;
                        }
                    }
                } else {
                    freeSpace = 1;
                }
            }

            // Without wrapping the width limit is Float.MAX_VALUE, so width never forces a break.
            final List<LineBreaker.Line> lines = breaker.getLines(format, tail, spacing.canWrap() ? freeSpace : Float.MAX_VALUE);
            float scWidth = format.getFontMetrics().scWidth();
            if (lines.isEmpty()) {
                break;
            }

            LineBreaker.Line firstLine = lines.get(0);
            // The width of the first fragment, with its spaces counted at the space-char width,
            // decides whether it fits on the current line.
            float reqWidth = firstLine.fullWidth(scWidth);
            // On a retry the fragment simply goes to the next line. On the first pass it also does
            // so when a break opportunity exists before it; otherwise it is joined to the
            // preceding word, and backLineBreak receives the needed width before the fragment is
            // placed.
            if (!ictx.isLineStart() && reqWidth > freeSpace) {
                if (pass != 0) {
                    ictx.nextLine();
                    continue;
                }
                final char c = firstLine.getText().charAt(0);
                if (ictx.isEndsWithSpace() || StrUtils.isWhitespace(c)) {
                    ictx.nextLine();
                    continue;
                }
                ictx.backLineBreak(reqWidth);
            }

            // A single fragment is placed and the loop ends without a line feed, which leaves the
            // line open for the next box.
            if (lines.size() == 1) {
                addPaintBox(firstLine, fontScale, ictx);
                break;
            } else if (ictx.curX() == 0) {
                final int linesCnt = lines.size();
                for (int i = 0; i < linesCnt; ++i) {
                    final LineBreaker.Line aLine = lines.get(i);
                    if (aLine.getText().isEmpty()) {
                        ictx.nextLine();
                    } else {
                        addPaintBox(aLine, fontScale, ictx);
                    }
                    if (i != linesCnt - 1) {
                        ictx.nextLine();
                    }
                }
                break;
            } else {
                addPaintBox(firstLine, fontScale, ictx);
                tail = tail.substring(firstLine.getText().length());
                ictx.nextLine();
            }
        }
    }

    private void addPaintBox(LineBreaker.Line line, float fontScale, InlineContext ic) {
        // The breaker's measured width, scaled up, replaces the block's own width when it is
        // larger, so a block is never narrower than the breaker measured.
        final Inline blk = new Inline(this, format.createTextLine(line.getText()), fontScale);
        final float w = line.getWidth() * fontScale;
        if (blk.width() < w) {
            blk.setSize(w, blk.height());
        }
        // The block is handed to the context along with whether it ends in a space.
        ic.addBlock(blk, blk.isEndsWithSpace());
    }

//--------------------------------------------------------------------------
//  Box overrides
//--------------------------------------------------------------------------

    public boolean isEmpty() {
        // A text box is never treated as empty, so hitTest always defers to the bounds check in
        // Box.
        return false;
    }

    @Override
    public boolean hitTest(float x, float y) {
        return !isEmpty() && super.hitTest(x, y);
    }

    @Override
    public float getBoxHeight() {
        return getHeight();
    }

    /**
     * Drawing is done by the Inline blocks created during layout, not by the box.
     */
    @Override
    public void paint(G2D ctx, float ox, float oy) {
        //empty on purpose
    }

//--------------------------------------------------------------------------
//  Dbg
//--------------------------------------------------------------------------

    @Override
    protected String toStringNode() {
        return "'" + getText() + "'";
    }

    public static String normalizeEOL(String text) {
        return text.replace("\r\n", "\n").replace('\r', '\n');
    }

    @Override
    public String toString() {
        return "TextBox{" +
                "text='" + getText() + '\'' +
                '}';
    }

//--------------------------------------------------------------------------
//  Breaker
//--------------------------------------------------------------------------

    static class Breaker extends LineBreaker {

        private TextFormat format;
        private LineCollector visitor = new LineCollector();

        public List<Line> getLines(TextFormat format, String line, float maxWidth) {
            final List<Line> lines;
            // Empty input returns an immutable empty list without touching the breaker's fields.
            if (line.isEmpty()) {
                lines = Collections.emptyList();
            } else {
                // The format and target must be set before breakLines, because its callbacks
                // emWidth, spaceWidth and measureLineWidth read the format, and the collector adds
                // each produced line to the list.
                this.format = format;
                lines = new ArrayList<>();
                visitor.setTarget(lines);
                breakLines(visitor, line, Trim.LEAD_NEWLINE, maxWidth);
                // Clearing afterward releases the list and format until the next call.
                reset();
            }
            return lines;
        }

        private void reset() {
            visitor.setTarget(null);
            format = null;
        }

        @Override
        public float emWidth() {
            return format.getFontMetrics().emWidth();
        }

        @Override
        public float spaceWidth() {
            // Space width is the scWidth metric of the format, the same value _layoutInline passes
            // to fullWidth.
            return format.getFontMetrics().scWidth();
        }

        @Override
        public float measureLineWidth(Line ln) {
            // Width is measured on the line's clean text rather than its raw text.
            return format.measureWidth(ln.getCleanText());
        }

        static class LineCollector implements Visitor<Line> {

            private List<Line> lines;

            void setTarget(List<Line> lines) {
                this.lines = lines;
            }

            @Override
            public Result visit(Line item) {
                // Appends every line and always continues, so the breaker runs through the whole
                // text.
                lines.add(item);
                return Result.CONTINUE;
            }
        }
    }

//--------------------------------------------------------------------------
//  Inline
//--------------------------------------------------------------------------

    static class Inline extends InlineContext.Block {

        /**
         * Replaced by cutTail with the head part, after which the bounds are recomputed.
         */
        private TextLine line;
        private TextFormat format;

        public Inline(Box owner, TextLine line, float scale) {
            super(owner);
            this.line = line;

            final ComputedStyle style = getStyle();
            this.format = style.getTextFormat();
            // The scale is set before updateBounds, which multiplies every metric by it.
            setScale(scale);

            updateBounds();
        }

        private void updateBounds() {
            final float scale = scale();
            final FontMetrics metrics = format.getFontMetrics();
            //trailing spaces are kept as spacing
            final int spc = StrUtils.trailingCharsCount(line.getText(), ' ');
            if (spc != 0) {
                setSpacing(0, spc * metrics.scWidth() * scale);
            }
            final TextLine.Metrics m = line.getMetrics();
            float textWidth = format.measureWidth(line.getText()) - getSpacing();
            // Width is the larger of the glyph bounds and the measured width less spacing. Height
            // is ascent plus descent and the baseline is the ascent, all scaled, so ascent 10,
            // descent 3 and scale 2 give height 26 and baseline 20.
            float logicWidth = Math.max(m.bounds().width(), textWidth);
            setSize(scale * logicWidth
                    , (m.ascent() + m.descent()) * scale
            );
            setBaseline(m.ascent() * scale);
        }

        @Override
        public boolean isSplittable() {
            final ComputedStyle style = getStyle();
            // Unwrappable text never splits; any whitespace character gives a split point, and
            // otherwise Block decides.
            if(!style.spacing().canWrap()) {
                return false;
            }
            final String text = line.getText();
            final int len = text.length();
            for(int i = 0; i < len; ++i) {
                if(StrUtils.isWhitespace(text.charAt(i))) {
                    return true;
                }
            }
            return super.isSplittable();
        }

        @Override
        public InlineContext.Block cutTail() {
            final String text = line.getText();
            final int len = text.length();
            int splitPos = -1;
            int end = len;
            // Trailing whitespace is skipped first so that the split lands on the last interior
            // whitespace. For "foo bar  ", end stops at 7 and splitPos is 3, giving head "foo"
            // and, after collapsing and trimming, tail "bar ".
            while (end > 0 && StrUtils.isWhitespace(text.charAt(end - 1))) {
                --end;
            }
            for(int i = end - 1; i >= 0; --i) {
                if(StrUtils.isWhitespace(text.charAt(i))) {
                    splitPos = i;
                    break;
                }
            }
            // When only trailing whitespace exists, the split is at the last character, so "foo  "
            // gives head "foo " and a tail that collapses to empty. A split position is only found
            // when the text contains whitespace.
            if (splitPos < 0 && end < len) {
                splitPos = len - 1;
            }
            final ComputedStyle style = getStyle();
            String tail = text.substring(splitPos);
            final Spacing spacing = style.spacing();
            boolean collapseSpaces = spacing.collapseSpaces();
            if(collapseSpaces) {
                final String s = spacing.stripLineFeed() ? "[ \t\n]+" : "[ \t]+";
                tail = tail.replaceAll(s, " ");
                tail = StrUtils.trimLeading(tail, ' ');
            }
            // create
            Inline block = new Inline(getOwner(), format.createTextLine(tail), scale());
            String head = text.substring(0, splitPos);
            line = format.createTextLine(head);
            // update this
            updateBounds();
            return block;
        }

        @Override
        public void paint(G2D ctx, float x, float y) {

            if (DEBUG_PAINT) {
                getOwner().dbg("TB Paint", x + "," + y);
            }

            final float w = width();
            final float h = height();
            // Nothing is drawn for a block with zero width or height.
            if (w <= 0 || h <= 0) {
                return;
            }

            final ComputedStyle style = getStyle();
            final float scale = style.textScale();

            G2DState state = ctx.getState();
            // For scaled text the state is saved and a scale transform applied, so the coordinates
            // below are divided by scale to land in the same place; the restore at the end runs
            // only in this case.
            if (scale != 1) {
                state = ctx.save();
                state.transform().scale(scale, scale);
            }

            float bx = (getX() + x) / scale;
            float by = (getY() + y) / scale;

            // The background box extends left by the leading spacing, and right by the trailing
            // spacing, or by the leading spacing when the block ends the line.
            float boxX = bx - getLeadingSpacing();
            float boxY = by;
            float boxW = line.width() + (isLastInLine() ? getLeadingSpacing() : getSpacing());
            float boxH = line.height();

            //Background (as box)
            Background bg = style.getBackground();
            if(bg != null) {
                bg.paint(ctx, boxX, boxY, boxW, boxH);
            }

            line.paint(ctx, bx, by);

            // Debug outlines change the stroke of the current state, and its previous color and
            // width are put back afterward.
            if (style.debugLayout().isEnabled()) {
                int clr = state.getStrokeColor();
                float sw = state.getStrokeWidth();
                DebugLayout dbg = style.debugLayout();
                float bw = w / scale;
                if (dbg.isActive(DebugLayout.TargetType.INLINE_BOX)) {
                    DebugLayout.Target dt = dbg.getTarget(DebugLayout.TargetType.INLINE_BOX);
                    state.setStroke(dt.getColor(), 1);
                    float bh = h / scale;
                    ctx.strokeRect(boxX, boxY, boxW, boxH);
                }

                if (dbg.isActive(DebugLayout.TargetType.BASELINE)) {
                    DebugLayout.Target dt = dbg.getTarget(DebugLayout.TargetType.BASELINE);
                    state.setStroke(dt.getColor(), 1);
                    float bl = baseline() / scale;
                    ctx.strokeRect(bx, by + bl, bw, 1);
                }

                state.setStroke(clr, sw);
            }
            if (scale != 1) {
                ctx.restore();
            }
        }

        @Override
        public String debugInfo() {
            return "Inline.Text {" +
                    "text='" + line.getText() + '\'' +
                    ", x=" + getX() +
                    ", y=" + getY() +
                    ", w=" + width() +
                    ", h=" + height() +
                    '}';
        }
    }
}
