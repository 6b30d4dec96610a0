/*
 * Draws a circular progress indicator. It has a filled inner circle and a thick outer ring. On the
 * ring it draws either a rotating fixed-length arc (indeterminate) or an arc from the top that
 * grows clockwise with the 0–100 progress. In determinate mode the centre shows the percentage or
 * a caller text, or a play bitmap when paused. init() builds all geometry, paints and the bitmap
 * at the first onDraw after isInitialized is cleared, which layout changes, style colors and a
 * finished bitmap load all do. A style can also load a play image through an Rx subscription,
 * which is cancelled on detach.
 */
package com.bralevo.unified.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.R;
import com.bralevo.unified.utils.Logger;
import com.bralevo.unified.utils.StyleHelper;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ProgressView extends View {

    private static final String LOG_TAG = "ProgressView";

    private static final int INDETERMINATE_SEGMENT = 150;   // arc of 150 degrees
    private static final float INDETERMINATE_SPEED = 1.5f;  // revolutions per second

    private int innerCircleColor;
    private int outerDiscColor;
    private int progressColor;
    private int progressInactiveColor;
    private int textColor;

    /** The progress. */
    private int progress = 0;

    /** The radius of digital view. */
    private float radius = 0;

    /** The radius of inner circle of digital view. */
    private float innerCircleRadius = 0f;

    /** The border between inner circle of digital view. */
    private float border = 6f;
    /**
     * Font size for caller text. Every init reloads it from a dimension resource, and drawText
     * then shrinks it until the text fits the inner circle.
     */
    private float textSize;

    /** The paddings. */
    private int maxPadding;


    /**
     * Starting values only; init replaces them with a quarter and an eighth of the view width.
     */
    private float textSizeDigits = 20f;
    private float textSizePercent = 20f;

    /** The rectangle for inner circle of digital view. */
    private RectF innerCircleRect = new RectF();

    /** The rectangle for outer disc of digital view. */
    private RectF outerDiscRect = new RectF();

    /** The rectangle for progress of digital view. */
    private RectF progressRect = new RectF();

    /** The paints. */
    private Paint innerCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint outerDiscPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint progressInactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaintDigits = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaintPercent = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The bitmap for play icon */
    private Bitmap playBitmap;
    /**
     * Bitmap delivered by the styled image load. The next init adopts it as playBitmap instead of
     * decoding the default resource.
     */
    private Bitmap pendingBitmap;
    /**
     * The source rect covers the whole play bitmap. The destination is a square a quarter of the
     * width wide, centred on the view.
     */
    private Rect bitmapRectSrc;
    private Rect bitmapRectDest;

    /** Boolean flag of initialization progress bar. */
    private boolean isInitialized = false;

    private String text;
    /**
     * Bounds of the fitted caller text, reused by onDraw to centre it vertically.
     */
    private Rect boundText = new Rect();
    /**
     * When true, onDraw shows the caller text, if any, instead of the percentage.
     */
    private boolean disableDigitProgress = false;

    /**
     * Set by drawText whenever the text is non-null; non-null text takes priority over the
     * percentage.
     */
    private boolean drawText = false;
    /**
     * While paused, the arc uses the inactive paint and the play bitmap replaces any text.
     */
    private boolean paused;

    /** Determinate/indeterminate flag */
    private boolean isIndeterminate;

    /** Start time of the indeterminate animation */
    private long indeterminateStartTime;

    /**
     * Pending load of a styled play image. It is cancelled before a new load starts and on detach,
     * so a late result cannot reach this view.
     */
    private Subscription playBitmapSubscription = null;

    public ProgressView(Context context) {
        super(context);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Default colors are read only here, after XML inflation. The constructors set none, so a view
     * created in code keeps color 0 until applyStyle or setCircleBackgroundColor supplies colors.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        innerCircleColor = ContextCompat.getColor(getContext(), R.color.inner_circle_color);
        outerDiscColor = ContextCompat.getColor(getContext(), R.color.circle_background_color);
        progressColor = ContextCompat.getColor(getContext(), R.color.progress_color);
        progressInactiveColor = ContextCompat.getColor(getContext(), R.color.progress__inactive_color);
        textColor = ContextCompat.getColor(getContext(), R.color.text_color);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels an in-flight image load so its callback cannot update a detached view.
        checkPlayBitmapSubscription();
    }

    /**
     * Derives all geometry from getWidth() alone, so the view is drawn as a square of its width.
     * Example: width 200 and largest padding 10 give radius 90, border 4.5 and inner radius 72.
     * The inner rect then spans 28..172 and the ring and progress rects span 16.75..183.25.
     */
    private void init() {
        textSize = getResources().getDimensionPixelSize(R.dimen.phone_10dp_h);
        float radius = getWidth();

        this.maxPadding = getMaxPadding();

        this.radius = (radius / 2) - maxPadding;

        this.border = this.radius * 0.05f;
        this.innerCircleRadius = this.radius - this.border * 4;

        this.innerCircleRect.set(0 + maxPadding + border * 4, 0 + maxPadding + border * 4, getWidth() - maxPadding - border * 4, getWidth() - maxPadding - border * 4);
        this.outerDiscRect.set(0 + maxPadding + border * 1.5f, 0 + maxPadding + border * 1.5f, getWidth() - maxPadding - border * 1.5f, getWidth() - maxPadding - border * 1.5f);
        // The progress arc shares the ring's centre line and is one border thick, so it runs down
        // the middle of the ring.
        this.progressRect.set(0 + maxPadding + border * 1.5f, 0 + maxPadding + border * 1.5f, getWidth() - maxPadding - border * 1.5f, getWidth() - maxPadding - border * 1.5f);

        innerCirclePaint.setColor(innerCircleColor);

        progressPaint.setColor(progressColor);
        progressPaint.setStrokeWidth(border);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStyle(Paint.Style.STROKE);

        progressInactivePaint.setColor(progressInactiveColor);
        progressInactivePaint.setStrokeWidth(border);
        progressInactivePaint.setAntiAlias(true);
        progressInactivePaint.setStrokeCap(Paint.Cap.ROUND);
        progressInactivePaint.setStyle(Paint.Style.STROKE);

        outerDiscPaint.setColor(outerDiscColor);
        outerDiscPaint.setStrokeWidth(border * 3);
        outerDiscPaint.setStrokeCap(Paint.Cap.ROUND);
        outerDiscPaint.setStyle(Paint.Style.STROKE);

        // Integer division of the width: 200 gives digits of 50 px and a percent sign of 25 px.
        this.textSizeDigits = getWidth() / 4;
        this.textSizePercent = this.textSizeDigits / 2;

        textPaintDigits.setTextAlign(Paint.Align.CENTER);
        textPaintDigits.setColor(textColor);
        textPaintDigits.setTextSize(textSizeDigits);

        textPaintPercent.setTextAlign(Paint.Align.LEFT);
        textPaintPercent.setColor(textColor);
        textPaintPercent.setTextSize(textSizePercent);

        // release the previous play bitmap unless it is the freshly loaded one
        if (playBitmap != null && !playBitmap.isRecycled() && playBitmap != pendingBitmap) {
            playBitmap.recycle();
        }
        // init runs after every layout pass, so the default resource is decoded again each time
        // unless a styled bitmap is waiting. The bitmap it replaces was recycled just above,
        // unless that bitmap is the pending one.
        if (pendingBitmap != null) {
            playBitmap = pendingBitmap;
        } else {
            playBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.play_download);
        }
        bitmapRectSrc = new Rect(0, 0, playBitmap.getWidth(), playBitmap.getHeight());
        // For width 200, a quarter is 50, so the play icon fills the square 75..125 on both axes.
        bitmapRectDest = new  Rect(getWidth() / 2 - (int)(getWidth()*0.25) /2 , getWidth() / 2 - (int)(getWidth()*0.25) /2 ,getWidth() / 2 + (int)(getWidth()*0.25) / 2 , getWidth() / 2 + (int)(getWidth()*0.25) / 2 );
        this.isInitialized = true;

        // Re-fits any current text now that innerCircleRect has a real size. Before the first init
        // that rect is empty, and drawText returns without measuring.
        drawText(text);
    }

    /**
     * Each non-empty color string replaces one default and forces the paints to be rebuilt on the
     * next draw. Color.parseColor throws IllegalArgumentException for a string it does not
     * recognise. A null style or empty fields leave the current values.
     */
    public void applyStyle(Style style) {
        if (style != null) {
            String clr = style.getProgressOuterCircleColor();
            if (!TextUtils.isEmpty(clr)) {
                this.outerDiscColor = Color.parseColor(clr);
                this.isInitialized = false;
            }
            clr = style.getProgressInnerCircleColor();
            if (!TextUtils.isEmpty(clr)) {
                this.innerCircleColor = Color.parseColor(clr);
                this.isInitialized = false;
            }
            clr = style.getProgressActiveColor();
            if (!TextUtils.isEmpty(clr)) {
                this.progressColor = Color.parseColor(clr);
                this.isInitialized = false;
            }
            clr = style.getProgressInactiveColor();
            if (!TextUtils.isEmpty(clr)) {
                this.progressInactiveColor = Color.parseColor(clr);
                this.isInitialized = false;
            }
            clr = style.getTextColor();
            if (!TextUtils.isEmpty(clr)) {
                this.textColor = Color.parseColor(clr);
                this.isInitialized = false;
            }

            String bitmapUrl = style.getProgressPlayImageUrl();
            if (!TextUtils.isEmpty(bitmapUrl)) {
                // Cancels any earlier load so only the latest URL's result is delivered. The image
                // is fetched on the io scheduler and handed to playBitmapSuccessAction on the main
                // thread.
                checkPlayBitmapSubscription();
                playBitmapSubscription = StyleHelper.getBitmap(getContext(), bitmapUrl)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(playBitmapSuccessAction, playBitmapErrorAction);
            }
        }
    }

    /**
     * Uses one color for both the inner circle and the outer ring.
     */
    public void setCircleBackgroundColor(int color) {
        this.innerCircleColor = color;
        this.outerDiscColor = color;
        this.isInitialized = false;
    }

    /**
     * Takes the largest of the four paddings and applies it on every side, which keeps the circle
     * centred.
     */
    private int getMaxPadding() {
        int paddingTopBottom = Math.max(getPaddingBottom(), getPaddingTop());
        int paddingLeftRight = Math.max(getPaddingLeft(), getPaddingRight());
        return Math.max(paddingTopBottom, paddingLeftRight);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        this.isInitialized = false;
    }

    /**
     * Forces init on the next draw so the geometry follows the new size.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        this.isInitialized = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Running init lazily here means getWidth() is final and the paints are current before
        // anything is drawn.
        if (!isInitialized) {
            init();
        }

        // draw the inner circle
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, innerCircleRadius, innerCirclePaint);

        // draw the outer disc
        canvas.drawArc(outerDiscRect, 0, 360, false, outerDiscPaint);

        if (isIndeterminate) { // animate indeterminate progress
            long currentTime = System.currentTimeMillis();
            // The start angle grows 540 degrees per second (1.5 revolutions times 360). For
            // example, 500 ms after setIndeterminate it is 270. Canvas treats angles past 360
            // modulo 360.
            int start = (int) (INDETERMINATE_SPEED * 360 * (currentTime - indeterminateStartTime) / 1000);
            canvas.drawArc(progressRect, start, INDETERMINATE_SEGMENT, false, progressPaint);
            // Requesting another frame from inside onDraw keeps the spinner moving for as long as
            // indeterminate mode is on.
            invalidate();

        } else { // draw determinate progress
            // draw the progress
            canvas.drawArc(progressRect, -90, progress * 360 / 100, false, paused ? progressInactivePaint : progressPaint);

            // The arc above starts at the top (-90 degrees) and sweeps clockwise using integer
            // math: progress 25 gives 90 degrees, 33 gives 118.
            if ( ! paused) {
                // Percentage mode needs no caller text and digits enabled. With digits disabled
                // and no text, the centre stays empty.
                if ((!drawText && !disableDigitProgress)) {
                    // Restores the digit size because the text branch below shrinks the same paint
                    // to textSize.
                    textPaintDigits.setTextSize(textSizeDigits);
                    Rect boundsDigits = new Rect();
                    Rect boundsPercent = new Rect();
                    String progressText = String.valueOf(progress);
                    textPaintDigits.getTextBounds(progressText, 0, progressText.length(), boundsDigits);
                    String percentText = " %";
                    textPaintPercent.getTextBounds(percentText, 0, 1, boundsPercent);

                    // Digits are centred horizontally, with the baseline half their height below
                    // the centre, which centres them vertically. The percent sign starts at the
                    // digits' right edge with its baseline on the centre line, so it sits raised.
                    canvas.drawText(progressText, getWidth() / 2, getHeight() / 2 + boundsDigits.height() / 2, textPaintDigits);
                    canvas.drawText(percentText, getWidth() / 2 + boundsDigits.width() / 2,
                            getHeight() / 2,
                            textPaintPercent);
                } else if (text != null) {
                    textPaintDigits.setTextSize(textSize);
                    canvas.drawText(text, getWidth() / 2, getHeight() / 2 + boundText.height() / 2, textPaintDigits);
                }
            } else { // draw progressbar in inactive paused state
                // Skips the draw if the bitmap has been recycled, since Canvas refuses to draw a
                // recycled bitmap.
                if (!playBitmap.isRecycled()) {
                    canvas.drawBitmap(playBitmap, bitmapRectSrc, bitmapRectDest, bitmapPaint);
                }
            }
        }
    }

    /**
     * Stores the text for the centre. Once the view is laid out, it steps textSize down 1 px at a
     * time until the measured width fits the inner circle. Null text switches back to the
     * percentage. The shrink is kept, so a later, longer text starts from the smaller size until
     * init resets it.
     */
    public void drawText(String txt) {
        this.text = txt;
        this.drawText = text != null;
        if (drawText) {
            float maxWidth = innerCircleRect.width();
            if(maxWidth <= 0){
                return;
            }
            textPaintDigits.setTextSize(textSize);
            textPaintDigits.getTextBounds(text, 0, text.length(), boundText);
            while (maxWidth < boundText.width()) {
                textSize -= 1;
                textPaintDigits.setTextSize(textSize);
                textPaintDigits.getTextBounds(text, 0, text.length(), boundText);
            }
        }

        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Set the progress.
     *
     * @param progress The progress between 0 and 100.
     */
    public void setProgress(int progress) {
        // Clamps to 0..100: -5 becomes 0 and 150 becomes 100.
        if (progress < 0) {
            progress = 0;
        }
        this.progress = progress > 100 ? 100 : progress;
        invalidate();
    }

    public void setPaused(boolean isPaused) {
        paused = isPaused;
        invalidate();
    }

    /**
     * Lasts only until the next init, which reloads textSize from the dimension resource.
     */
    public void setTextSize(float size) {
        this.textSize = size;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Does not invalidate; the change shows on the next redraw.
     */
    public void disableViewDigitProgress(boolean disable) {
        disableDigitProgress = disable;
    }

    /**
     * Resets the animation clock so the spinner starts at angle 0. It does not invalidate, so the
     * animation begins at the next redraw.
     */
    public void setIndeterminate(boolean flag) {
        isIndeterminate = flag;
        indeterminateStartTime = System.currentTimeMillis();
    }

    public boolean isIndeterminate() {
        return isIndeterminate;
    }

    private void checkPlayBitmapSubscription() {
        if (playBitmapSubscription != null && !playBitmapSubscription.isUnsubscribed()) {
            playBitmapSubscription.unsubscribe();
        }
    }

    /**
     * Stores the loaded image as pending and forces init, which swaps it in and recycles the
     * previous play bitmap, then redraws.
     */
    private final Action1<Bitmap> playBitmapSuccessAction = new Action1<Bitmap>() {
        @Override
        public void call(Bitmap bitmap) {
            pendingBitmap = bitmap;
            isInitialized = false;
            invalidate();
        }
    };

    /**
     * A failed load is only logged; the current play bitmap stays in use.
     */
    private final Action1<Throwable> playBitmapErrorAction = new Action1<Throwable>() {
        @Override
        public void call(Throwable e) {
            Logger.e(LOG_TAG, "Cannot load play bitmap: " + e.getMessage());
        }
    };
}
