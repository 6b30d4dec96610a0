/*
 * Turns Style and Properties descriptions into Android visuals: text colors, sizes and typefaces,
 * margins, rounded, gradient, bordered or image backgrounds, and tints for buttons, labels, text
 * fields, switches, seek bars, spinners and tab layouts. Color strings all pass through
 * parseColor, which turns a null or unparsable value into 0, a fully transparent color, instead of
 * throwing. Image names are resolved into CDN URLs using the static repository and multiDomain, so
 * init must run first. Images are loaded with RxJava on the io scheduler and applied on the main
 * thread as StateListDrawables. In those drawables the first matching state wins, so the order of
 * addState calls decides which image or color shows.
 */
package com.bralevo.unified.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.DimenRes;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TabLayout;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.akaita.java.rxjava2debug.RxJava2Debug;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.bralevo.middle.frontend.multidomain.MultiDomain;
import com.bralevo.middle.lobby.LobbyRepository;
import com.bralevo.middle.model.config.lobby.style.Alignment;
import com.bralevo.middle.model.config.lobby.style.GradientStyle;
import com.bralevo.middle.model.config.lobby.style.Properties;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.middle.model.menu.MenuProperties;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.dialogs.CustomMovementMethod;
import com.bralevo.unified.dialogs.UrlClickListener;
import com.bralevo.utils.collections.ArrayUtils;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.functions.Func4;
import rx.functions.FuncN;
import rx.schedulers.Schedulers;

/**
 * Applies the style to the view.
 */
@SuppressWarnings("PMD.CyclomaticComplexity")
public class StyleHelper {
    private static final String TAG = StyleHelper.class.getSimpleName();
    /**
     * Android default state names.
     */
    public final static int[] pressedState = new int[]{android.R.attr.state_pressed};
    /**
     * An empty state set matches every view state. For that reason it is always added last to a
     * StateListDrawable or ColorStateList; placed earlier, it would hide every entry after it.
     */
    public final static int[] normalState = new int[]{};
    public final static int[] selectedState = {android.R.attr.state_selected};
    /**
     * Requires both selected and pressed. It is added ahead of selectedState, so a pressed
     * selected view shows its own half-transparent image before the plain selected entry can
     * match.
     */
    private final static int[] selectedPressedState = new int[]{android.R.attr.state_selected, android.R.attr.state_pressed};
    /**
     * A negated attribute matches only when that state is absent, so this entry applies to any
     * view that is not checked.
     */
    private static final int[] uncheckedState = new int[]{-android.R.attr.state_checked};
    private static final int[] checkedState = new int[]{android.R.attr.state_checked};
    private static final int[] enabledState = new int[]{android.R.attr.state_enabled};
    /**
     * Matches any view whose enabled flag is off. Entries built from it are put first so a
     * disabled view never falls through to its pressed or selected colors.
     */
    private static final int[] disabledState = new int[]{-android.R.attr.state_enabled};
    private static final int[] activatedState = {android.R.attr.state_activated};

    /**
     * Matches either "[lang]" or "{lang}" in an image name. processImageUrlPlaceholders replaces
     * every match with the current locale, so with locale "en", "promo_[lang].png" becomes
     * "promo_en.png".
     */
    private static final String IMAGE_URL_PLACEHOLDER_REGEX_LANGUAGE = "(\\[lang\\]|\\{lang\\})";

    /**
     * Set only by init. URL resolution reads the lobby assets CDN from it, and the game icon
     * fallback reads the navigation style from it; resolveImageUrl throws IllegalStateException
     * while it is null.
     */
    private static LobbyRepository repository;
    private static MultiDomain multiDomain;

    /**
     * Shared error handler for most image subscriptions. It only logs the message, so a failed
     * load leaves the view with whatever drawable it already had.
     */
    private static final Action1<Throwable> onError = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            Logger.e(throwable.getMessage());
        }
    };

    /**
     * Stays null until the first setTextSize call that has no explicit coefficient, then holds the
     * resource value for the life of the process, so the resource is read only once.
     */
    private static Float textSizeCoefficient = null;

    /**
     * Should be initialized during application creation before usage
     *
     * @param repository extracted repository with styles
     */
    public static void init(LobbyRepository repository, MultiDomain multiDomain) {
        // Both fields are static and overwritten by each call; all later URL resolution uses the
        // most recent pair.
        StyleHelper.repository = repository;
        StyleHelper.multiDomain = multiDomain;
    }

    /**
     * Applies common style for the view: color and background image.
     *
     * @param view  passed view
     * @param style extracted style for the view
     */
    public static void applyViewStyle(View view, Style style) {
        // Unlike most apply methods, a null style leaves the view untouched instead of hiding it.
        // Color lookup runs style background, then properties background, then the style's view
        // image, which is used only when no color is found.
        if (style != null) {
            String viewColor = style.getBackgroundColor();
            if (viewColor == null && style.getProperties() != null) { //TODO better to refactor it. The style and properties should be applied together.
                viewColor = style.getProperties().getBackgroundColor();
            }
            if (viewColor != null) {
                setViewBackground(view, viewColor);
            } else {
                String viewImage = style.getViewImage();
                if (viewImage != null) {
                    setBgImage(view, viewImage);
                }
            }
            // Runs after the color or image step, so a properties corner radius, gradient or color
            // replaces the background set above. An image set above still loads asynchronously and
            // can arrive later, replacing this drawable in turn.
            applyBackground(view, style);

            applyViewMargins(view, style);
        }
    }

    /**
     *
     * @param view view
     * @param style view style
     */
    public static void applyViewMargins(View view, Style style) {
        // Each margin is written only when it is positive, so zero keeps the layout's own value;
        // the bottom margin is never touched. The params object is changed in place, and only
        // MarginLayoutParams are handled.
        if (style.getProperties() != null && view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                if (style.getProperties().getMarginLeft() > 0) {
                    ((ViewGroup.MarginLayoutParams) params).leftMargin = AndroidUtils.dpToPixels(view.getContext(),
                            style.getProperties().getMarginLeft());
                }
                if (style.getProperties().getMarginRight() > 0) {
                    ((ViewGroup.MarginLayoutParams) params).rightMargin = AndroidUtils.dpToPixels(view.getContext(),
                            style.getProperties().getMarginRight());
                }
                if (style.getProperties().getMarginTop() > 0) {
                    ((ViewGroup.MarginLayoutParams) params).topMargin = AndroidUtils.dpToPixels(view.getContext(),
                            style.getProperties().getMarginTop());
                }

                // The decoration holds on to the style and reads its offsets again whenever
                // RecyclerView asks for item offsets. It is added only when at least one offset is
                // positive.
                if (view instanceof RecyclerView &&
                        (style.getProperties().getListItemBottomOffset() > 0
                                || style.getProperties().getListItemTopOffset() > 0)) {

                    ((RecyclerView) view).addItemDecoration(new RecyclerView.ItemDecoration() {
                        @Override
                        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                            // Each side is written only when positive; otherwise the side keeps
                            // the value RecyclerView passed in. Offsets are converted from dp
                            // through AndroidUtils.dpToPixels with the item view's context.
                            if (style.getProperties().getListItemBottomOffset() > 0) {
                                outRect.bottom = AndroidUtils.dpToPixels(view.getContext(),
                                        style.getProperties().getListItemBottomOffset());
                            }

                            if (style.getProperties().getListItemTopOffset() > 0) {
                                outRect.top = AndroidUtils.dpToPixels(view.getContext(),
                                        style.getProperties().getListItemTopOffset());
                            }
                        }
                    });
                }
            }
        }
    }

    public static void applyButtonFontStyle(final TextView view, final Style style) {
        applyButtonFontStyle(view, style, null);
    }

    /**
     * A null style hides the view with GONE. The font color list uses the selected state for the
     * highlighted color, where applyButtonStyle uses pressed, so this suits tab-like or toggled
     * text.
     */
    public static void applyButtonFontStyle(final TextView view, final Style style, final Float defaultTextSizeCoefficient) {
        if (style == null) {
            view.setVisibility(View.GONE);
        } else {
            String fontColorHighlighted = style.getButtonFontColorHighlighted();
            String fontColor = style.getTextColor();
            String fontColorDisabled = style.getButtonFontColorDisabled();
            // A missing highlighted color falls back to the plain text color. Whenever a text
            // color exists, the selected and normal entries are then present, and the view keeps a
            // two-state list with the same color in both entries.
            if (fontColorHighlighted == null) {
                fontColorHighlighted = fontColor;
            }
            if (fontColorHighlighted != null && fontColor != null && fontColorDisabled != null) {
                int textColorDisabled = parseColor(fontColorDisabled);
                int textColorSelected = parseColor(fontColorHighlighted);
                // Disabled comes first, so a disabled view that is also selected shows the
                // disabled color. The empty normal set comes last and catches every other state.
                ColorStateList colorStateList = new ColorStateList(new int[][]{disabledState, selectedState, normalState}, new int[]{textColorDisabled, textColorSelected, parseColor(fontColor)});
                view.setTextColor(colorStateList);
            } else if (fontColorHighlighted != null && fontColor != null) {
                int textColorSelected = parseColor(fontColorHighlighted);
                ColorStateList colorStateList = new ColorStateList(new int[][]{selectedState, normalState}, new int[]{textColorSelected, parseColor(fontColor)});
                view.setTextColor(colorStateList);
            } else if (fontColor != null) {
                view.setTextColor(parseColor(style.getTextColor()));
            }
            if (style.getFont() != null) {
                float textSize = style.getFont().getTextSize();
                // Negative sizes are skipped here, and setTextSize also ignores 0, so only
                // positive sizes change the view.
                if (textSize >= 0) {
                    setTextSize(view, style.getFont().getTextSize(), defaultTextSizeCoefficient);
                }
            }
            // Always set, so a style without all-caps turns off caps a previous style may have
            // turned on.
            view.setAllCaps(style.isTextAllCaps());
            applyFont(view, style);
        }
    }

    private static void applyFont(TextView view, Style style) {
        applyFont(view, style.getFont() != null ? style.getFont().getFontName() : null, style.isTextBold());
    }

    private static final String FONT_SYSTEM = "system";

    /**
     * A named font loads from assets as "fonts/<name>.ttf"; for example, "Lato" reads
     * fonts/Lato.ttf. An empty name or "system" in any case uses Typeface.DEFAULT or DEFAULT_BOLD.
     * When isBold is null, the loaded typeface is set with no style override.
     */
    private static void applyFont(TextView view, String fontFamilyName, Boolean isBold) {
        if (view != null) {
            if (!TextUtils.isEmpty(fontFamilyName) && !FONT_SYSTEM.equalsIgnoreCase(fontFamilyName)) {
                try {
                    if (isBold != null) {
                        view.setTypeface(Typeface.createFromAsset(view.getContext().getAssets(), String.format("fonts/%s.ttf", fontFamilyName)), isBold ? Typeface.BOLD : Typeface.NORMAL);
                    } else {
                        view.setTypeface(Typeface.createFromAsset(view.getContext().getAssets(), String.format("fonts/%s.ttf", fontFamilyName)));
                    }
                } catch (Exception e) {
                    // createFromAsset throws when the asset is missing. The view then keeps its
                    // previous typeface unless bold was requested, in which case it switches to
                    // the default bold face.
                    Logger.e(TAG, String.format("Cannot found font %s.ttf in fonts folder", fontFamilyName));
                    if (isBold) {
                        view.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                }
            } else if (isBold) {
                view.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                view.setTypeface(Typeface.DEFAULT);
            }
        }
    }

    /**
     * Each shorter overload forwards to the five-argument version, with false for the synthesized
     * pressed state and null for the text size coefficient and the wrapper.
     */
    public static void applyButtonStyle(View button, Style style) {
        applyButtonStyle(button, style, false);
    }

    public static void applyButtonStyle(View button, Style style, Float defaultTextSizeCoefficient) {
        applyButtonStyle(button, style, false, defaultTextSizeCoefficient, null);
    }

    public static void applyButtonStyle(View button, Style style, boolean defaultPressedState) {
        applyButtonStyle(button, style, defaultPressedState, null, null);
    }

    public static void applyButtonStyle(View button, Style style, boolean defaultPressedState, ButtonWrapper buttonWrapper) {
        applyButtonStyle(button, style, defaultPressedState, null, buttonWrapper);
    }

    public static void applyButtonStyle(View button, Style style, ButtonWrapper buttonWrapper) {
        applyButtonStyle(button, style, false, null, buttonWrapper);
    }

    @SuppressLint("RestrictedApi")
    public static void applyButtonStyle(View button, Style style, boolean defaultPressedState, Float defaultTextSizeCoefficient, ButtonWrapper buttonWrapper) {

        // A null style hides the button. Otherwise text settings apply only to TextView
        // subclasses, while background, image and border steps apply to any view.
        if (style == null) {
            button.setVisibility(View.GONE);
        } else {
            if (button instanceof TextView) {
                TextView textViewButton = (TextView) button;
                String fontColorHighlighted = style.getButtonFontColorHighlighted();
                String fontColor = style.getTextColor();
                // Unlike applyButtonFontStyle, the highlighted color is tied to the pressed state
                // here, and there is no fallback from the highlighted color to the text color.
                if (fontColorHighlighted != null && fontColor != null) {
                    ColorStateList colorStateList = new ColorStateList(new int[][]{pressedState, normalState}, new int[]{parseColor(fontColorHighlighted), parseColor(fontColor)});
                    textViewButton.setTextColor(colorStateList);
                } else if (fontColor != null) {
                    textViewButton.setTextColor(parseColor(style.getTextColor()));
                }

                if (style.getFont() != null) {
                    float textSize = style.getFont().getTextSize();
                    if (textSize >= 0) {
                        setTextSize(textViewButton, style.getFont().getTextSize(), defaultTextSizeCoefficient);
                    }
                }
                if (style.isTextUnderline()) {
                    textViewButton.setPaintFlags(textViewButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                }
                if (style.getText() != null) {
                    // The style text is a localization key passed through I18N.get before display.
                    textViewButton.setText(I18N.get(style.getText()));
                }
                textViewButton.setAllCaps(style.isTextAllCaps());

                // Clears elevation and the state list animator, which would otherwise raise the
                // button again on press. Both calls exist only from Lollipop onward, hence the
                // version check.
                if (style.isNoElevation() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ViewCompat.setElevation(button, 0);
                    button.setStateListAnimator(null);
                }

                if (style.getTextAlignment() != null) {
                    setLabelAlignment((TextView) button, style.getTextAlignment());
                }
                applyFont(textViewButton, style);
            }
            // Image states are chosen by precedence: selected, then disabled, then activated, then
            // pressed, then plain. For example, a style with both a disabled and an activated
            // image uses only the disabled one. Images load asynchronously and replace the color
            // background set below once they arrive.
            if (style.getButtonImage() != null) {
                if (style.getButtonImageSelected() != null) {
                    setBgImageWithSelected(button, style.getButtonImage(),
                            style.getButtonImageSelected(), style.getButtonImagePressed(), defaultPressedState);
                } else if (style.getButtonImageDisabled() != null) {
                    setBgImageWithDisabled(button, style.getButtonImage(), style.getButtonImageDisabled());
                } else if (style.getButtonImageActivated() != null) {
                    // The list order is the state priority: a pressed image, when present, beats
                    // activated, and the normal image catches the rest.
                    List<DrawableStyle> styles = new ArrayList<>();
                    if (style.getButtonImagePressed() != null) {
                        styles.add(new DrawableStyle(style.getButtonImagePressed(), pressedState));
                    }
                    styles.add(new DrawableStyle(style.getButtonImageActivated(), activatedState));
                    styles.add(new DrawableStyle(style.getButtonImage(), normalState));
                    setBgImageWithStates(button, styles);
                } else if (style.getButtonImagePressed() != null) {
                    // The activated image is known to be null at this point, so this becomes a
                    // two-state pressed and normal drawable through the list-based path.
                    setBgImage(button, style.getButtonImage(),
                            style.getButtonImagePressed(), style.getButtonImageActivated(), false);
                } else {
                    // With defaultPressedState true, the pressed state is synthesized from the
                    // normal image at about half opacity (alpha 127 of 255).
                    setBgImage(button, style.getButtonImage(), defaultPressedState);
                }
            }
            // A custom drawable is built when the button needs a selected or disabled state or any
            // rounded corner; otherwise setButtonBackgroundColor builds the simpler pressed and
            // normal background. The gradient or rectangle choice is made in
            // createButtonBackgroundDrawable.
            boolean hasSelectedState = (style.getButtonSelectedColor() != null) || (style.getGradientStyleSelected() != null);
            if (hasSelectedState || style.isRoundLeftTop() || style.isRoundLeftBottom() ||
                    style.isRoundRightTop() || style.isRoundRightBottom() || style.getButtonColorDisabled() != null) {
                button.setBackground(createButtonBackgroundDrawable(button.getContext(), style,
                        style.isRoundLeftTop(), style.isRoundRightTop(),
                        style.isRoundRightBottom(), style.isRoundLeftBottom()));

                // A transparent or missing background gets a stroke-only drawable. A filled one
                // has the 2dp stroke added to its existing drawable, which takes effect only for
                // GradientDrawable layers.
                if (style.getBorderColor() != null) {
                    if (style.getBackgroundColor() == null || isTransparent(style.getBackgroundColor())) {
                        setViewTransparentWithBorder(button, style);
                    } else {
                        setViewBorderColor(button.getBackground(), button.getContext(), R.dimen.phone_2dp_h, style.getBorderColor());
                    }
                }
            } else {
                setButtonBackgroundColor(button, style, defaultPressedState);
            }
            // With a selected color or gradient, the background is built again, dropping any
            // border added above; the border pass at the end puts it back.
            if (style.getButtonSelectedColor() != null || style.getGradientStyleSelected() != null) {
                button.setBackground(createButtonBackgroundDrawable(button.getContext(),
                        style, style.isRoundLeftTop(), style.isRoundRightTop(),
                        style.isRoundRightBottom(), style.isRoundLeftBottom()));
            }
            // The left icon replaces all four compound drawables with just itself, so the right
            // icon must load afterwards to keep both.
            if (style.getButtonLeftIcon() != null && button instanceof TextView) {
                final Context context = button.getContext();
                getBitmap(context, style.getButtonLeftIcon()).
                        subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread()).
                        subscribe(bitmap -> {
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
                            ((TextView) button).setCompoundDrawablesWithIntrinsicBounds(bitmapDrawable, null, null, null);
                        }, onError);
            }

            // Both outcomes complete the wrapper's callback: success does it inside
            // setButtonImageRight, and failure does it here, so a caller waiting on the icon is
            // always notified.
            if (style.getButtonRightIcon() != null && button instanceof TextView) {
                final Context context = button.getContext();
                getBitmap(context, style.getButtonRightIcon()).
                        subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread()).
                        subscribe(bitmap -> {
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
                            setButtonImageRight((TextView) button, bitmapDrawable, buttonWrapper);
                        }, throwable -> {
                            Logger.e(RxJava2Debug.getEnhancedStackTrace(throwable));
                            if (buttonWrapper != null && buttonWrapper.loadRightIconCompletable != null) {
                                buttonWrapper.loadRightIconCompletable.onComplete();
                            }
                        });
            }

            // A pressed border color discards any fill: the background and the AppCompat tint are
            // cleared, and the button becomes a stroke-only drawable whose stroke color changes on
            // press.
            if (style.getButtonBorderPressedColor() != null) {
                button.setBackgroundDrawable(null);
                if (button instanceof AppCompatButton) {
                    ((AppCompatButton) button).setSupportBackgroundTintList(null);
                }
                setViewTransparentWithBorder(button, style);
            }

            // This final border pass runs after every background change above, so the border
            // survives. setViewBorderColor strokes only GradientDrawables and their state list
            // children, so a ShapeDrawable rectangle background gets no visible stroke.
            if (style.getBorderColor() != null) {
                if (style.getBackgroundColor() == null || isTransparent(style.getBackgroundColor())) {
                    setViewTransparentWithBorder(button, style);
                } else {
                    setViewBorderColor(button.getBackground(), button.getContext(), R.dimen.phone_2dp_h, style.getBorderColor());
                }
            }
        }
    }

    /**
     * With an icon padding, the icon is placed by hand so it sits beside centered text instead of
     * at the far edge. For example, with width 300, text 100, icon 20 and padding 8, left = min(0,
     * -((150-50)-10)+8) = -82 and right = -62. An unmeasured button (width 0) gives a positive
     * value, which min clamps to 0.
     */
    private static void setButtonImageRight(TextView button, BitmapDrawable bitmapDrawable, ButtonWrapper buttonWrapper) {
        if (buttonWrapper != null && buttonWrapper.iconPadding != null) {
            int textWidth = (int) button.getPaint().measureText(buttonWrapper.text);
            int left = Math.min(0, -((button.getMeasuredWidth() / 2 - textWidth / 2) - bitmapDrawable.getIntrinsicWidth() / 2) + buttonWrapper.iconPadding);
            int right = left + bitmapDrawable.getIntrinsicWidth();
            int bottom = 0 + bitmapDrawable.getIntrinsicHeight();
            bitmapDrawable.setBounds(left, 0, right, bottom);
            button.setCompoundDrawables(null, null, bitmapDrawable, null);
            button.setCompoundDrawablePadding(buttonWrapper.iconPadding);
            button.requestLayout();
        } else {
            button.setCompoundDrawablesWithIntrinsicBounds(null, null, bitmapDrawable, null);
        }

        if (buttonWrapper != null) {
            // When a wrapper is passed, its completable is called without a null check, so the
            // wrapper must carry one.
            buttonWrapper.loadRightIconCompletable.onComplete();
        }
    }

    /**
     * Background precedence is gradient, then solid color, then transparent. Without an explicit
     * pressed color, pressed matches normal unless defaultPressedState asks for a darker shade.
     * For example, 0xFF3366CC darkens to 0xFF2C59B1.
     */
    public static void setButtonBackgroundColor(View button, Style style,
                                                boolean defaultPressedState) {

        if (style.getGradientStyle() != null) {
            StateListDrawable drawable = createGradientDrawable(button.getContext(), style, false);
            setDrawable(button, drawable);
        } else if (style.getBackgroundColor() != null) {
            String buttonColor = style.getBackgroundColor();
            String buttonPressedColor = style.getButtonPressedColor();
            int colorNormal = parseColor(buttonColor);
            int colorPressed;
            if (buttonPressedColor == null) {
                if (!defaultPressedState) {
                    colorPressed = parseColor(buttonColor);
                } else {
                    colorPressed = createDarkerColor(colorNormal);
                }
            } else {
                colorPressed = parseColor(buttonPressedColor);
            }
            // The activated color reuses the normal color, so activation makes no visible change
            // here.
            setViewBackground(button, colorNormal, colorPressed, colorNormal);
        } else {
            AndroidUtils.setTransparentBackground(button);
        }

        if (style.getBorderColor() != null) {
            if (style.getBackgroundColor() == null || isTransparent(style.getBackgroundColor())) {
                setViewTransparentWithBorder(button, style);
            } else {
                setViewBorderColor(button.getBackground(), button.getContext(), R.dimen.phone_2dp_h, style.getBorderColor());
            }
        }
    }

    /**
     * Reads the alpha byte of the parsed color. For example, "#00FFFFFF" has alpha 0 and counts as
     * transparent, while "#80FFFFFF" has alpha 128 and does not. An unparsable or null string
     * parses to 0 and is also treated as transparent.
     */
    private static boolean isTransparent(String buttonColor) {
        int color = parseColor(buttonColor);
        int alpha = (color >> 24) & 0xFF;
        return (float) alpha / 255 == 0;
    }

    /**
     * asRectangle is inverted into the four corner flags, so true gives sharp corners and false
     * rounds all four.
     */
    public static StateListDrawable createGradientDrawable(Context context, Style style, boolean asRectangle) {
        return createGradientDrawable(context, style, !asRectangle, !asRectangle, !asRectangle, !asRectangle); //Since invert
    }

    /**
     * The style's normal gradient must be non-null. Orientation names are upper-cased and looked
     * up with Enum.valueOf, so "left_right" gives LEFT_RIGHT, and an unknown name throws
     * IllegalArgumentException; a missing name defaults to TOP_BOTTOM.
     */
    public static StateListDrawable createGradientDrawable(Context context, Style style, boolean roundLeftTopCorner, boolean roundRightTopCorner,
                                                           boolean roundRightBottomCorner, boolean roundLeftBottomCorner) {
        GradientStyle gradientStyle = style.getGradientStyle();
        GradientStyle gradientStylePressed = style.getGradientStylePressed();
        GradientStyle gradientStyleSelected = style.getGradientStyleSelected();

        String gradientOrientationStr = gradientStyle.getGradientOrientation();
        String gradientPressedOrientationStr = gradientStylePressed != null ? gradientStylePressed.getGradientOrientation() : gradientOrientationStr;
        String gradientSelectedOrientationStr = gradientStyleSelected != null ? gradientStyleSelected.getGradientOrientation() : gradientOrientationStr;

        GradientDrawable.Orientation gradientOrientation;
        if (gradientOrientationStr != null) {
            gradientOrientation = GradientDrawable.Orientation.valueOf(gradientOrientationStr.toUpperCase());
        } else {
            gradientOrientation = GradientDrawable.Orientation.TOP_BOTTOM;
        }
        // Pressed and selected orientations are only validated; every state is drawn with the normal orientation
        if (gradientPressedOrientationStr != null) {
            GradientDrawable.Orientation.valueOf(gradientPressedOrientationStr.toUpperCase());
        }
        if (gradientSelectedOrientationStr != null) {
            GradientDrawable.Orientation.valueOf(gradientSelectedOrientationStr.toUpperCase());
        }

        int[] colors;
        int[] colorsPressed;
        int[] colorsSelected = null;

        // An explicit color list, when present, wins over the start and end color pair. Its order
        // comes from getOrderedContent.
        String[] gradientColorStrings = gradientStyle.getGradientColors() == null ? null :
                gradientStyle.getGradientColors().getOrderedContent().toArray(new String[gradientStyle.getGradientColors().getOrderedContent().size()]);
        String[] gradientPressedColorStrings = gradientStylePressed != null && gradientStylePressed.getGradientColors() != null ? gradientStylePressed.getGradientColors().getOrderedContent().toArray(new String[gradientStylePressed.getGradientColors().getOrderedContent().size()]) : null;
        String[] gradientSelectedColorStrings = gradientStyleSelected != null && gradientStyleSelected.getGradientColors() != null ? gradientStyleSelected.getGradientColors().getOrderedContent().toArray(new String[gradientStyleSelected.getGradientColors().getOrderedContent().size()]) : null;

        if (gradientColorStrings != null) {
            colors = AndroidUtils.parseColors(gradientColorStrings);
            // Without pressed colors, each normal color is darkened channel by channel. The
            // selected colors stay null unless the selected style lists its own.
            colorsPressed = gradientPressedColorStrings != null ?
                    AndroidUtils.parseColors(gradientPressedColorStrings) :
                    createDarkerColors(colors);
            colorsSelected = gradientSelectedColorStrings != null ?
                    AndroidUtils.parseColors(gradientSelectedColorStrings) :
                    colorsSelected;
        } else {
            // The two-color path uses a missing end color to mean a flat gradient of the start
            // color. A missing start color parses to 0, which gives transparent.
            String gradientStartColorStr = gradientStyle.getGradientStartColor();
            String gradientEndColorStr = gradientStyle.getGradientEndColor() == null ? gradientStartColorStr : gradientStyle.getGradientEndColor();

            String gradientPressedStartColorStr = gradientStylePressed != null ? gradientStylePressed.getGradientStartColor() : null;
            String gradientPressedEndColorStr = gradientStylePressed != null ? gradientStylePressed.getGradientEndColor() : null;

            String gradientSelectedStartColorStr = gradientStyleSelected != null ? gradientStyleSelected.getGradientStartColor() : null;
            String gradientSelectedEndColorStr = gradientStyleSelected != null ?
                    gradientStyleSelected.getGradientEndColor() == null ? gradientSelectedStartColorStr : gradientStyleSelected.getGradientEndColor()
                    : null;

            int gradientStartColor = parseColor(gradientStartColorStr);
            int gradientEndColor = parseColor(gradientEndColorStr);
            // Pressed start and end are each taken explicitly or darkened independently, so a
            // pressed style may set just one end.
            int gradientPressedStartColor = gradientPressedStartColorStr != null ? parseColor(gradientPressedStartColorStr) : createDarkerColor(gradientStartColor);
            int gradientPressedEndColor = gradientPressedEndColorStr != null ? parseColor(gradientPressedEndColorStr) : createDarkerColor(gradientEndColor);
            Integer gradientSelectedStartColor = gradientSelectedStartColorStr != null ? parseColor(gradientSelectedStartColorStr) : null;
            Integer gradientSelectedEndColor = gradientSelectedEndColorStr != null ? parseColor(gradientSelectedEndColorStr) : null;

            colors = new int[]{gradientStartColor, gradientEndColor};
            colorsPressed = new int[]{gradientPressedStartColor, gradientPressedEndColor};
            if (gradientSelectedStartColor != null) {
                // Selected colors exist only when the selected style has a start color; a missing
                // selected end repeats the start.
                colorsSelected = new int[]{gradientSelectedStartColor, gradientSelectedEndColor == null ? gradientSelectedStartColor : gradientSelectedEndColor};
            }
        }


        // Each state gets its own PaintDrawable with a shader factory. The factory builds the
        // shader lazily from the drawable's size, so the gradient always spans the actual bounds.
        PaintDrawable gradientDrawable = new PaintDrawable();
        gradientDrawable.setShape(new RectShape());
        // All states reuse the normal style's gradient positions and orientation; only the colors
        // differ per state.
        gradientDrawable.setShaderFactory(getShaderFactoryForOrientationPositionsAndColors(gradientOrientation, ArrayUtils.toFloatArray(gradientStyle.getGradientPositions() == null ? null : gradientStyle.getGradientPositions().getOrderedContent()), colors));

        PaintDrawable gradientPressedDrawable = new PaintDrawable();
        gradientPressedDrawable.setShape(new RectShape());
        gradientPressedDrawable.setShaderFactory(getShaderFactoryForOrientationPositionsAndColors(gradientOrientation, ArrayUtils.toFloatArray(gradientStyle.getGradientPositions() == null ? null : gradientStyle.getGradientPositions().getOrderedContent()), colorsPressed));

        PaintDrawable gradientSelectedDrawable = null;
        if (colorsSelected != null) {
            gradientSelectedDrawable = new PaintDrawable();
            gradientSelectedDrawable.setShape(new RectShape());
            gradientSelectedDrawable.setShaderFactory(getShaderFactoryForOrientationPositionsAndColors(gradientOrientation, ArrayUtils.toFloatArray(gradientStyle.getGradientPositions() == null ? null : gradientStyle.getGradientPositions().getOrderedContent()), colorsSelected));
        }

        float cornerRadius = getCornerRadius(context, style);
        float[] radii = createCornerRadii(roundLeftTopCorner, roundRightTopCorner, roundRightBottomCorner, roundLeftBottomCorner, cornerRadius);
        // Setting corner radii on a PaintDrawable swaps its RectShape for a rounded shape;
        // unrounded corners get radius 0.
        gradientDrawable.setCornerRadii(radii);
        gradientPressedDrawable.setCornerRadii(radii);
        if (gradientSelectedDrawable != null) {
            gradientSelectedDrawable.setCornerRadii(radii);
        }
        // Order is selected, pressed, normal, so pressing an already selected view keeps the
        // selected gradient.
        StateListDrawable drawable = new StateListDrawable();
        if (gradientSelectedDrawable != null) {
            drawable.addState(selectedState, gradientSelectedDrawable);
        }
        drawable.addState(pressedState, gradientPressedDrawable);
        drawable.addState(normalState, gradientDrawable);
        return drawable;
    }

    /*
    Possible Orientations:
    BL_TR, BOTTOM_TOP, BR_TL, LEFT_RIGHT, RIGHT_LEFT, TL_BR, TOP_BOTTOM, TR_BL
     */
    private static ShapeDrawable.ShaderFactory getShaderFactoryForOrientationPositionsAndColors(GradientDrawable.Orientation orientation,
                                                                                               final float[] positions, final int[] colors) {
        // The factory declared first is the fallback for any orientation the switch does not
        // match, and it matches TOP_BOTTOM. Coordinates are in the drawable's own pixels; for
        // example, LEFT_RIGHT on a 200x100 drawable runs from (0,50) to (200,50).
        ShapeDrawable.ShaderFactory shaderFactory = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int w, int h) {
                return getLinearGradient(w / 2, 0, w / 2, h, colors, positions);
            }
        };

        switch (orientation) {
            case TOP_BOTTOM:
                shaderFactory = new ShapeDrawable.ShaderFactory() {
                    @Override
                    public Shader resize(int w, int h) {
                        return getLinearGradient(w / 2, 0, w / 2, h, colors, positions);
                    }
                };
                break;
            case BL_TR:
                shaderFactory = new ShapeDrawable.ShaderFactory() {
                    @Override
                    public Shader resize(int w, int h) {
                        return getLinearGradient(0, h, w, 0, colors, positions);
                    }
                };
                break;
            case BR_TL:
                shaderFactory = new ShapeDrawable.ShaderFactory() {
                    @Override
                    public Shader resize(int w, int h) {
                        return getLinearGradient(w, h, 0, 0, colors, positions);
                    }
                };
                break;
            case TL_BR:
                shaderFactory = new ShapeDrawable.ShaderFactory() {
                    @Override
                    public Shader resize(int w, int h) {
                        return getLinearGradient(0, 0, w, h, colors, positions);
                    }
                };
                break;
            case TR_BL:
                shaderFactory = new ShapeDrawable.ShaderFactory() {
                    @Override
                    public Shader resize(int w, int h) {
                        return getLinearGradient(w, 0, 0, h, colors, positions);
                    }
                };
                break;
            case BOTTOM_TOP:
                shaderFactory = new ShapeDrawable.ShaderFactory() {
                    @Override
                    public Shader resize(int w, int h) {
                        return getLinearGradient(0, h, 0, 0, colors, positions);
                    }
                };
                break;
            case LEFT_RIGHT:
                shaderFactory = new ShapeDrawable.ShaderFactory() {
                    @Override
                    public Shader resize(int w, int h) {
                        return getLinearGradient(0, h / 2, w, h / 2, colors, positions);
                    }
                };
                break;
            case RIGHT_LEFT:
                shaderFactory = new ShapeDrawable.ShaderFactory() {
                    @Override
                    public Shader resize(int w, int h) {
                        return getLinearGradient(w, h / 2, 0, h / 2, colors, positions);
                    }
                };
                break;
        }
        return shaderFactory;
    }

    /**
     * LinearGradient needs at least two colors and a positions array of the same length, so input
     * is normalized first. A single color is doubled into a flat fill, and null or empty colors
     * become two transparent colors.
     */
    private static LinearGradient getLinearGradient(int x0, int y0, int x1, int y1, int[] colors, float[] positions) {
        int[] updColors = colors;
        float[] updPositions = positions;
        if (colors == null || colors.length <= 1) {
            updColors = new int[] {colors != null && colors.length > 0 ? colors[0] : 0x00000000, colors != null && colors.length > 0 ? colors[0] : 0x00000000};
        }
        // Surplus positions are cut to the color count; for example, [0, 0.3, 0.7, 1] with three
        // colors gives [0, 0.3, 0.7]. Too few or none produce even spacing instead.
        if (positions == null || positions.length != updColors.length) {
            if (positions != null && positions.length >= updColors.length) {
                updPositions = Arrays.copyOf(positions, updColors.length);
            } else {
                updPositions = new float[updColors.length];
                updPositions[updPositions.length - 1] = 1;
                // Spacing is index / (count - 1), so three colors give [0, 0.5, 1]; the last slot
                // is forced to 1 above so rounding cannot leave a gap at the end.
                for (int positionIndex = 0; positionIndex < updPositions.length - 1; positionIndex++) {
                    updPositions[positionIndex] = positionIndex * (1.0f / (updColors.length - 1));
                }
            }
        }
        // REPEAT tiling only shows when the given positions end before 1; evenly spaced stops
        // cover the whole span.
        return new LinearGradient(x0, y0, x1, y1, updColors, updPositions, Shader.TileMode.REPEAT);
    }

    public static Drawable createRectangleDrawable(Context context, Style style, boolean roundLeftTopCorner, boolean roundRightTopCorner,
                                                   boolean roundRightBottomCorner, boolean roundLeftBottomCorner) {
        // The radius comes from getCornerRadius: the style's own radius, then the properties
        // radius, then the corner_radius dimension.
        float cornerRadius = getCornerRadius(context, style);
        return createRectangleDrawable(context, style, roundLeftTopCorner, roundRightTopCorner, roundRightBottomCorner, roundLeftBottomCorner, cornerRadius);
    }

    public static Drawable createRectangleDrawable(Context context, Style style, boolean roundLeftTopCorner, boolean roundRightTopCorner,
                                                   boolean roundRightBottomCorner, boolean roundLeftBottomCorner, float cornerRadius) {
        return createRectangleDrawable(context, style, roundLeftTopCorner, roundRightTopCorner, roundRightBottomCorner, roundLeftBottomCorner, cornerRadius, true);
    }

    /**
     * Creates rectangle drawable.
     *
     * @param context
     * @param style                   the style
     * @param roundLeftTopCorner      should left top corner be round
     * @param roundRightTopCorner     should right top corner be round
     * @param roundRightBottomCorner  should right bottom corner be round
     * @param roundLeftBottomCorner   should left bottom corner be round
     * @param cornerRadius            corner radius
     * @param withStates              if true, creates normal, pressed, selected and disabled states. If false, creates only normal state
     * @return the drawable
     */
    public static Drawable createRectangleDrawable(Context context, Style style, boolean roundLeftTopCorner, boolean roundRightTopCorner,
                                                   boolean roundRightBottomCorner, boolean roundLeftBottomCorner,
                                                   float cornerRadius, boolean withStates) {

        String buttonColorStr = style.getBackgroundColor() != null ? style.getBackgroundColor() : style.getBackgroundColor();
        String buttonPressedColorStr = style.getButtonPressedColor();
        String buttonSelectedColorStr = style.getButtonSelectedColor();
        String buttonColorDisabled = style.getButtonColorDisabled();

        // A missing background color parses to 0 (transparent). Pressed defaults to a darker
        // normal, and selected and disabled default to the normal color.
        int colorNormal = parseColor(buttonColorStr);
        int colorPressed = buttonPressedColorStr == null ?
                createDarkerColor(colorNormal) :
                parseColor(buttonPressedColorStr);
        int colorSelected = buttonSelectedColorStr == null ? colorNormal : parseColor(buttonSelectedColorStr);
        int colorDisabled = buttonColorDisabled != null ? parseColor(buttonColorDisabled) : colorNormal;

        float[] radius = createCornerRadii(roundLeftTopCorner, roundRightTopCorner, roundRightBottomCorner, roundLeftBottomCorner, cornerRadius);

        // One RoundRectShape is shared by every state drawable. Each ShapeDrawable has its own
        // Paint, so the colors stay independent.
        RoundRectShape rectShape = new RoundRectShape(radius, null, null);
        ShapeDrawable normalDrawable = new ShapeDrawable(rectShape);
        normalDrawable.getPaint().setColor(colorNormal);

        Drawable result = normalDrawable;

        // Without states, the result is one ShapeDrawable that looks the same when pressed,
        // selected or disabled.
        if (withStates) {
            ShapeDrawable pressedDrawable = new ShapeDrawable(rectShape);
            pressedDrawable.getPaint().setColor(colorPressed);
            ShapeDrawable selectedDrawable = new ShapeDrawable(rectShape);
            selectedDrawable.getPaint().setColor(colorSelected);
            ShapeDrawable disabledDrawable = new ShapeDrawable(rectShape);
            disabledDrawable.getPaint().setColor(colorDisabled);

            StateListDrawable stateListDrawable = new StateListDrawable();
            // Disabled is checked first, then selected, then pressed, so a disabled view that is
            // pressed still shows the disabled color.
            stateListDrawable.addState(disabledState, disabledDrawable);
            stateListDrawable.addState(selectedState, selectedDrawable);
            stateListDrawable.addState(pressedState, pressedDrawable);
            stateListDrawable.addState(normalState, normalDrawable);

            result = stateListDrawable;
        }

        return result;
    }

    public static Drawable createRectangleDrawable(Context context,
                                                   Style style,
                                                   float cornerRadius) {
        return createRectangleDrawable(context, style, true, true, true, true, cornerRadius);
    }

    public static LayerDrawable createLayerDrawable(Drawable backgroundDrawable, Drawable topDrawable,
                                                    int insetStart, int insetTop, int insetEnd, int insetBottom) {
        // The background fills the whole layer bounds; only the top layer at index 1 is inset,
        // with start, top, end and bottom in pixels.
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{backgroundDrawable, topDrawable});
        layerDrawable.setLayerInset(1, insetStart, insetTop, insetEnd, insetBottom);
        return layerDrawable;
    }

    /**
     * Distributes to gradient or rectangle drawable, depending if gradientStyle is null or not
     *
     * @param roundLeftTopCorner     {@code true} if need to make round left top corner, {@code false} otherwise
     * @param roundRightTopCorner    {@code true} if need to make round right top corner, {@code false} otherwise
     * @param roundRightBottomCorner {@code true} if need to make round right bottom corner, {@code false} otherwise
     * @param roundLeftBottomCorner  {@code true} if need to make round left bottom corner, {@code false} otherwise
     * @return the background drawable
     */
    public static Drawable createButtonBackgroundDrawable(Context context, Style style, boolean roundLeftTopCorner, boolean roundRightTopCorner,
                                                          boolean roundRightBottomCorner, boolean roundLeftBottomCorner) {
        // The gradient path needs getGradientStyle; otherwise a solid rounded rectangle with
        // pressed, selected and disabled states is built.
        return style.getGradientStyle() != null ? createGradientDrawable(context, style, roundLeftTopCorner,
                roundRightTopCorner, roundRightBottomCorner, roundLeftBottomCorner)
                : createRectangleDrawable(context, style, roundLeftTopCorner,
                roundRightTopCorner, roundRightBottomCorner, roundLeftBottomCorner);
    }

    public static void applyImageStyle(ImageView view, Style style) {
        // A null style hides the image. In landscape, a landscape URL is used with its pressed and
        // activated variants; in portrait or without one, the default URL is used. For an
        // ImageView the image becomes its content, so the background color below can show behind
        // it.
        if (style == null) {
            view.setVisibility(View.GONE);
        } else {
            boolean isLandscape = AndroidUtils.isLandscape(view.getContext());
            if (isLandscape && style.getImageUrlLand() != null) {
                setBgImage(view, style.getImageUrlLand(), style.getImageUrlLandPressed(), style.getImageUrlLandActivated(), false);
            } else if (isLandscape && style.getImageUrlLand() != null) {
                setBgImage(view, style.getImageUrlLand(), false);
            } else if (style.getUrl() != null) {
                setBgImage(view, style.getUrl(), style.getImageUrlPressed(), style.getImageUrlActivated(), false);
            }

            if (style.getBackgroundColor() != null) {
                setViewBackground(view, style.getBackgroundColor());
            }
        }
    }

    public static void defineTypeAndApplyStyle(View view, Style style) {
        if (style == null) {
            view.setVisibility(View.GONE);
        } else {
            // A switch on a String dereferences the value, so the type must be non-null. Types
            // other than "button" and "label" are ignored, and "label" requires the view to be a
            // TextView.
            switch (style.getType()) {
                case "button":
                    applyButtonStyle(view, style);
                    break;
                case "label":
                    applyLabelStyle((TextView) view, style);
                    break;
            }
        }
    }

    /**
     * Apply label style using default text size coefficient
     *
     * @param label
     * @param style
     */
    public static void applyLabelStyle(final TextView label, Style style) {
        applyLabelStyle(label, style, null);
    }

    public static void applyLabelStyle(final TextView label, Style style, Float defaultTextSizeCoefficient) {
        // A null style hides the label. Unlike the button methods, there is no negative size guard
        // here; setTextSize skips only 0.
        if (style == null) {
            label.setVisibility(View.GONE);
        } else {
            applyTextColor(label, style);

            if (style.isTextUnderline()) {
                label.setPaintFlags(label.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }
            if (style.getFont() != null) {
                setTextSize(label, style.getFont().getTextSize(), defaultTextSizeCoefficient);
            }
            if (style.getTextAlignment() != null) {
                setLabelAlignment(label, style.getTextAlignment());
            }
            String labelText = style.getText();
            if (labelText != null) {
                // The localized text is rendered as HTML. Only when it contains tags does the
                // label get a movement method that opens tapped links through
                // Utils.openUrlWithMode.
                label.setText(AndroidUtils.fromHtml(I18N.get(labelText)));

                if (AndroidUtils.hasHTMLTags(I18N.get(labelText))) {
                    CustomMovementMethod.Builder movementMethodBuilder = new CustomMovementMethod.Builder();
                    movementMethodBuilder.withUrlClickListener(new UrlClickListener() {
                        @Override
                        public void onUrlClicked(String url) {
                            Utils.openUrlWithMode(label.getContext(), url);
                        }
                    });
                    label.setMovementMethod(movementMethodBuilder.build());
                }
            }

            // Always applied, so a label reused with a new style loses caps it had before.
            label.setAllCaps(style.isTextAllCaps());
            String labelLinkColor = style.getLabelLinkColor();
            if (labelLinkColor != null) {
                label.setLinkTextColor(parseColor(labelLinkColor));
            }
            applyFont(label, style);
        }
    }

    /**
     * Null or empty color strings add nothing, so states and colors stay the same length and keep
     * the order of the calls.
     */
    private static void addColorState(List<int[]> states, List<Integer> colors, String colorString, int[] state) {
        if (!TextUtils.isEmpty(colorString)) {
            states.add(state);
            colors.add(parseColor(colorString));
        }
    }

    /**
     * Applies color stateList to all possible label states
     *
     * @param label
     * @param style
     */
    private static void applyTextColor(final TextView label, Style style) {
        // Order is disabled, pressed, activated, then normal last. A missing text color leaves no
        // catch-all entry, so the ColorStateList's default color applies in unlisted states.
        List<int[]> states = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();

        addColorState(states, colors, style.getButtonFontColorDisabled(), disabledState);
        addColorState(states, colors, style.getLabelColorPressed(), pressedState);
        addColorState(states, colors, style.getLabelColorActivated(), activatedState);
        addColorState(states, colors, style.getTextColor(), normalState);

        ColorStateList colorStateList = new ColorStateList(states.toArray(new int[0][]), AndroidUtils.intListToArray(colors));
        label.setTextColor(colorStateList);
    }

    private static void setLabelAlignment(TextView view, Alignment textAlignment) {
        // Left and right are OR-ed into the current gravity, keeping vertical bits such as
        // CENTER_VERTICAL. center_horizontal and center replace the whole gravity. Values not
        // listed leave it unchanged.
        switch (textAlignment) {
            case left:
                view.setGravity(view.getGravity() | Gravity.LEFT);
                break;
            case right:
                view.setGravity(view.getGravity() | Gravity.RIGHT);
                break;
            case center_horizontal:
                view.setGravity(Gravity.CENTER_HORIZONTAL);
                break;
            case center:
                view.setGravity(Gravity.CENTER);
                break;
        }
    }

    public static void applyMenuItemProperties(View itemView, TextView labelView, Style itemStyle, MenuProperties properties) {
        // Item style colors win over menu properties for both normal and pressed. itemStyle must
        // be non-null. The font is applied only when some background color resolves.
        if (properties != null) {
            String itemBackground = itemStyle.getBackgroundColor();
            String stringColor = itemBackground != null ? itemBackground : properties.getBackgroundColor();
            if (stringColor != null) {
                int color = parseColor(stringColor);
                String pressedStringColor = itemStyle.getButtonPressedColor() != null ?
                        itemStyle.getButtonPressedColor() : properties.getBackgroundPressedColor();
                if (pressedStringColor != null) {
                    int pressedColor = parseColor(pressedStringColor);
                    ColorDrawable drawableNormal = new ColorDrawable(color);
                    ColorDrawable drawablePressed = new ColorDrawable(pressedColor);
                    StateListDrawable pressedDrawable = new StateListDrawable();
                    pressedDrawable.addState(pressedState, drawablePressed);
                    pressedDrawable.addState(normalState, drawableNormal);
                    itemView.setBackground(pressedDrawable);
                } else {
                    setViewBackground(itemView, color);
                }
                applyFont(labelView, properties.getButtonFont(), properties.isTextBold());
            }
        }
    }

    public static void applyTextFieldStyle(TextView editText, Style style) {
        // A null style hides the field. The hint color falls back to the text color. The
        // background uses the text background, then the general background; if both are missing, 0
        // is applied, which gives a transparent fill.
        if (style == null) {
            editText.setVisibility(View.GONE);
        } else {
            final Context context = editText.getContext();
            if (style.getFont() != null) {
                setTextSize(editText, style.getFont().getTextSize());
            }
            String textFieldColor = style.getTextColor();
            if (textFieldColor == null) {
                textFieldColor = style.getTextColor();
            }
            int textColor = parseColor(textFieldColor);
            editText.setTextColor(textColor);

            String textFieldHintColor = style.getTextFieldHintColor();
            if (!TextUtils.isEmpty(textFieldHintColor)) {
                editText.setHintTextColor(parseColor(textFieldHintColor));
            } else {
                editText.setHintTextColor(textColor);
            }
            applyFont(editText, style);
            editText.setAllCaps(style.isTextAllCaps());
            String textFieldBackgroundColor = style.getTextBackground();
            if (textFieldBackgroundColor == null) {
                textFieldBackgroundColor = style.getBackgroundColor();
            }
            setViewBackground(editText, parseColor(textFieldBackgroundColor));

            String imageLeft = style.getTextFieldImageLeft();
            if (!TextUtils.isEmpty(imageLeft)) {
                getBitmap(context, imageLeft).
                        subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread()).
                        subscribe(new Action1<Bitmap>() {
                            @Override
                            public void call(Bitmap bitmap) {
                                // The current compound drawables are read at callback time, so
                                // whichever icon loads second keeps the one that loaded first.
                                Drawable[] drawables = editText.getCompoundDrawables();
                                drawables[0] = new BitmapDrawable(context.getResources(), bitmap);
                                editText.setCompoundDrawablesWithIntrinsicBounds(
                                        drawables[0],
                                        drawables[1],
                                        drawables[2],
                                        drawables[3]
                                );
                                editText.setCompoundDrawablePadding(context.getResources().getDimensionPixelSize(R.dimen.phone_10dp_w));
                            }
                        }, onError);
            }

            String imageRight = style.getTextFieldImageRight();
            if (!TextUtils.isEmpty(imageRight)) {
                getBitmap(context, imageRight).
                        subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread()).
                        subscribe(new Action1<Bitmap>() {
                            @Override
                            public void call(Bitmap bitmap) {
                                Drawable[] drawables = editText.getCompoundDrawables();
                                drawables[2] = new BitmapDrawable(context.getResources(), bitmap);
                                editText.setCompoundDrawablesWithIntrinsicBounds(
                                        drawables[0],
                                        drawables[1],
                                        drawables[2],
                                        drawables[3]
                                );
                                editText.setCompoundDrawablePadding(context.getResources().getDimensionPixelSize(R.dimen.phone_10dp_w));
                            }
                        }, onError);
            }

            if (style.getTextFieldInputType() != null) {
                // "none" keeps the field's own input type; another value makes it a text password
                // field.
                switch (style.getTextFieldInputType()) {
                    case "none":
                        break;
                    default:
                        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        break;
                }
            }

            // Independent of the input type step above: this only masks the shown characters,
            // whatever the input type is.
            if (style.isTextFieldSecured()) {
                editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }

            // Strokes the background as it is after setViewBackground. If the field had no
            // background before, that step created a ColorDrawable, which setViewBorderColor
            // leaves unstroked.
            if (!TextUtils.isEmpty(style.getBorderColor())) {
                setViewBorderColor(editText, R.dimen.login_field_border_size, style.getBorderColor());
            }
        }
    }

    public static void applyCheckBoxStyle(final AppCompatCheckBox view, Style style) {
        // A null style hides the checkbox. The selected image becomes the checked state and the
        // normal image the unchecked one; both are needed, or the default box stays.
        if (style == null) {
            view.setVisibility(View.GONE);
        } else {
            if (style.getFont() != null) {
                setTextSize(view, style.getFont().getTextSize());
            }
            view.setAllCaps(style.isTextAllCaps());
            view.setTextColor(parseColor(style.getTextColor()));

            String normalImage = style.getButtonImage();
            String selectedImage = style.getButtonImageSelected();
            if (normalImage != null && selectedImage != null) {
                setAppCompatCheckBoxImage(view, selectedImage, normalImage);
            }
            applyFont(view, style);
        }
    }

    /**
     * Applies style from button by using border and background colors
     *
     * @param view
     * @param style
     */
    public static void applySwitchStyleFromButton(SwitchCompat view, Style style) {
        if (style == null) {
            view.setVisibility(View.GONE);
        } else {
            // The button's background color tints the unchecked thumb and track, and its pressed
            // color tints the checked ones; a missing value parses to 0.
            String unselectedColor = style.getBackgroundColor();
            String selectedColor = style.getButtonPressedColor();

            int unselected = parseColor(unselectedColor);
            int selected = parseColor(selectedColor);

            setSwitchColor(view, unselected, selected);
        }
    }

    public static void applySwitchStyle(SwitchCompat switchView, Style style) {
        if (style != null) {
            // The thumb takes the switch background colors and the track takes the switch color
            // and tint, each keyed on checked or unchecked.
            ColorStateList thumbSelector = new ColorStateList(
                    new int[][]{
                            uncheckedState, checkedState
                    },
                    new int[]{
                            parseColor(style.getSwitchBackgroundUnselectedColor()), parseColor(style.getSwitchBackgroundColor())
                    }
            );

            ColorStateList trackSelector = new ColorStateList(
                    new int[][]{
                            uncheckedState, checkedState
                    },
                    new int[]{
                            parseColor(style.getSwitchColor()), parseColor(style.getSwitchColorTint())
                    }
            );

            Drawable thumbDrawable = DrawableCompat.wrap(switchView.getThumbDrawable());
            Drawable trackDrawable = DrawableCompat.wrap(switchView.getTrackDrawable());

            DrawableCompat.setTintList(thumbDrawable, thumbSelector);
            DrawableCompat.setTintList(trackDrawable, trackSelector);

            // The wrapped, tinted drawables are set back on the switch so the tint lists take
            // effect; the view background is cleared at the same time.
            switchView.setBackground(null);
            switchView.setThumbDrawable(thumbDrawable);
            switchView.setTrackDrawable(trackDrawable);
        }
    }

    /**
     * Changes progress color according to the style's progressColorMin, background color according to its
     * progressColorMax and thumb color according to its seekBarThumbColor.
     * <p>
     * Thumb color depends on seekbar state. If the seekbar is disabled, the thumb uses seekBarThumbDisabledColor when it is set.
     *
     * @param seekBar
     * @param style
     * @see Style
     */
    public static void applySeekBarStyle(SeekBar seekBar, Style style) {
        // The style must be non-null. With a background color and a layered progress drawable, the
        // background layer takes the max color and the progress layer the min color. SRC_IN keeps
        // each layer's shape but replaces its pixel colors.
        String seekBarColor = style.getProgressColorMax();
        String seekBarProgressColor = style.getProgressColorMin();
        Drawable progressDrawable = seekBar.getProgressDrawable();

        if (!TextUtils.isEmpty(seekBarColor) && progressDrawable instanceof LayerDrawable) {
            LayerDrawable progressLayerDrawable = (LayerDrawable) progressDrawable;
            progressLayerDrawable.findDrawableByLayerId(android.R.id.background).
                    setColorFilter(parseColor(seekBarColor), PorterDuff.Mode.SRC_IN);

            progressLayerDrawable.findDrawableByLayerId(android.R.id.progress)
                    .setColorFilter(parseColor(seekBarProgressColor),
                            PorterDuff.Mode.SRC_IN);
        } else {
            progressDrawable.setColorFilter(
                    parseColor(seekBarProgressColor),
                    PorterDuff.Mode.SRC_IN);
        }
        // Disabled is listed first so a disabled seek bar shows the disabled thumb color, which
        // falls back to the normal thumb color.
        int[][] states = {disabledState, normalState};

        int disabledThumbColor = style.getSeekBarThumbDisabledColor() == null ?
                parseColor(style.getSeekBarThumbColor()) :
                parseColor(style.getSeekBarThumbDisabledColor());

        int[] colors = {disabledThumbColor, parseColor(style.getSeekBarThumbColor())};

        ColorStateList thumbColor = new ColorStateList(states, colors);

        DrawableCompat.setTintList(DrawableCompat.wrap(seekBar.getThumb()), thumbColor);
    }

    public static void applySeekBarStyle(SeekBar seekBar, Style style, Map<Integer, String> valuesMap) {
        // The style map is merged into the caller's map, and the max becomes size - 1 so each
        // progress step indexes one entry; for example, five entries give progress 0 to 4.
        applySeekBarStyle(seekBar, style);
        if (style.getProperties() != null && style.getProperties().getSeekValuesMap() != null) {
            valuesMap.putAll(style.getProperties().getSeekValuesMap());
        }
        seekBar.setMax(valuesMap.size() - 1);
    }

    public static void applyProgressBarStyle(ProgressBar progressBar, Style style) {
        if (style != null) {
            // This calls Color.parseColor directly, so a null or malformed color throws instead of
            // becoming 0.
            DrawableCompat.setTint(progressBar.getIndeterminateDrawable(), Color.parseColor(style.getProgressActiveColor()));
        }
    }

    public static void applyTabLayoutStyle(TabLayout tabLayout, Style tabLayoutStyle, Style buttonStyle) {
        StyleHelper.applyViewStyle(tabLayout, tabLayoutStyle);

        // The style must carry properties. Tablets use the tab height and phones the phone height,
        // in dp; zero or less keeps the layout height.
        int heightDp = AndroidUtils.isTablet(tabLayout.getContext()) ? tabLayoutStyle.getProperties().getTabHeight() :
                tabLayoutStyle.getProperties().getPhoneHeight();
        if (heightDp > 0) {
            ViewGroup.LayoutParams params = tabLayout.getLayoutParams();
            params.height = AndroidUtils.dpToPixels(tabLayout.getContext(), heightDp);
            tabLayout.setLayoutParams(params);
        }
        tabLayout.setSelectedTabIndicatorColor(parseColor(tabLayoutStyle.getProperties().getSelectedTabIndicatorColor()));
        //Create colors for the tabLayout
        if (buttonStyle != null) {
            // The button's text color is for unselected tabs and its highlighted color for the
            // selected tab.
            tabLayout.setTabTextColors(parseColor(buttonStyle.getTextColor()),
                    parseColor(buttonStyle.getButtonFontColorHighlighted()));
        }
    }

    public static void setViewBackground(final View view, String color) {
        setViewBackground(view, parseColor(color));
    }

    public static void setViewBackground(View view, final int color) {
        // An existing background is recolored in place after mutate. ColorDrawable and
        // GradientDrawable take the color directly; any other drawable gets an SRC color filter,
        // which replaces its pixel colors. Without a background, setBackgroundColor creates a
        // ColorDrawable.
        Drawable backgroundDrawable = view.getBackground();
        if (backgroundDrawable != null) {
            Rect rect = new Rect();
            // getPadding fills the rect, with zeros when it returns false; a ShapeDrawable without
            // padding then gets that rect set as its padding.
            boolean hasPadding = backgroundDrawable.getPadding(rect);
            if(!hasPadding && ShapeDrawable.class.isInstance(backgroundDrawable)) {
                ((ShapeDrawable) backgroundDrawable).setPadding(rect);
            }
            backgroundDrawable.mutate(); // Make sure that we don't affect the whole view
            if (backgroundDrawable instanceof ColorDrawable) {
                ((ColorDrawable) backgroundDrawable).setColor(color);
            } else if (backgroundDrawable instanceof GradientDrawable) {
                GradientDrawable gradientDrawable = (GradientDrawable) backgroundDrawable;
                gradientDrawable.setColor(color);
            } else {
                backgroundDrawable.setColorFilter(color, PorterDuff.Mode.SRC);
            }
        } else {
            view.setBackgroundColor(color);
        }
    }

    public static void setViewBackground(View view, String colorNormal, String colorPressed, String colorActivated) {
        setViewBackground(view, parseColor(colorNormal), parseColor(colorPressed), parseColor(colorActivated));
    }

    public static void setViewBackground(View button, int colorNormal, int colorPressed, int colorActivated) {
        // The button is made transparent only when both normal and pressed alphas are 0; the
        // activated color is ignored in that test. For example, normal 0x00000000 with pressed
        // 0x33000000 still gets a background, because pressed alpha is 0x33.
        if (Color.alpha(colorNormal) == 0 && Color.alpha(colorPressed) == 0) {
            //Don't set background for transparent button
            AndroidUtils.setTransparentBackground(button);
        } else {
            int[][] states = {pressedState, activatedState, normalState};
            ColorStateList colorStateList = new ColorStateList(states, new int[]{colorPressed, colorActivated, colorNormal});
            // AppCompat buttons keep their own shape and get only a tint list. Other TextViews get
            // a plain pressed and normal drawable without the activated color. Other views have
            // their current background, or the new drawable, wrapped and tinted with all three
            // states.
            if (button instanceof AppCompatButton) {
                ((AppCompatButton) button).setSupportBackgroundTintList(colorStateList);
            } else {
                StateListDrawable stateDrawable = new StateListDrawable();
                stateDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(colorPressed));
                stateDrawable.addState(new int[]{}, new ColorDrawable(colorNormal));

                if (button instanceof TextView) {
                    button.setBackground(stateDrawable);
                } else {
                    Drawable wrappedDrawable = DrawableCompat.wrap(button.getBackground() != null ? button.getBackground() : stateDrawable); //If background is null, use stateDrawable to apply tint
                    DrawableCompat.setTintList(wrappedDrawable, colorStateList);
                    button.setBackground(wrappedDrawable);
                }
            }
        }
    }


    public static void setViewTransparentWithBorder(View button, Style style) {
        setViewTransparentWithBorder(button, style, getCornerRadius(button.getContext(), style));
    }

    /**
     * Precedence: the style's own radius in dp, then the properties radius in dp, then the
     * corner_radius dimension, which is already in pixels.
     */
    public static float getCornerRadius(Context context, Style style) {
        float cornerRadius;
        if (style.getViewCornerRadius() != null) {
            cornerRadius = AndroidUtils.dpToPixels(context, style.getViewCornerRadius());
        } else if (style.getProperties() != null && style.getProperties().getCornerRadius() != null) {
            cornerRadius = AndroidUtils.dpToPixels(context, style.getProperties().getCornerRadius());
        } else {
            cornerRadius = context.getResources().getDimension(R.dimen.corner_radius);
        }
        return cornerRadius;
    }

    public static void setViewTransparentWithBorder(View view, Style style, float radius) {

        // Builds drawables with no fill, so only the 1dp stroke shows. A missing border color
        // parses to 0, which makes the stroke invisible. A pressed border color adds a pressed
        // entry before normal.
        String buttonBorderDefaultColor = style.getBorderColor();
        String buttonBorderPressedColor = style.getButtonBorderPressedColor();

        Drawable backgroundDefaultBorderDrawable = createViewWithBorder(view.getContext(), radius);
        setViewBorderColor(backgroundDefaultBorderDrawable, view.getContext(), R.dimen.phone_1dp_h, buttonBorderDefaultColor);

        if (buttonBorderPressedColor != null) {
            Drawable backgroundBorderPressedDrawable = createViewWithBorder(view.getContext(), radius);
            setViewBorderColor(backgroundBorderPressedDrawable, view.getContext(), R.dimen.phone_1dp_h, buttonBorderPressedColor);

            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(pressedState, backgroundBorderPressedDrawable);
            stateListDrawable.addState(normalState, backgroundDefaultBorderDrawable);
            view.setBackground(stateListDrawable);
        } else {
            view.setBackground(backgroundDefaultBorderDrawable);
        }
    }

    /**
     * The context argument is not read; only the given pixel radius shapes the rectangle.
     */
    private static GradientDrawable createViewWithBorder(Context context, float radius) {
        final GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(radius);
        return shape;
    }

    private static GradientDrawable createViewWithBorder(Context context) {
        final GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // The dimension is truncated to whole pixels with getDimensionPixelOffset.
        shape.setCornerRadius(context.getResources().getDimensionPixelOffset(R.dimen.common_corner_radius));
        return shape;
    }

    public static void setViewBorderColor(View view, @DimenRes int size, String color) {
        setViewBorderColor(view.getBackground(), view.getContext(), size, color);
    }

    public static void setViewBorderColor(Drawable drawable, Context context, @DimenRes int size, String color) {
        // Only GradientDrawables get a stroke, sized from the dimension resource.
        // StateListDrawables are handled by recursing into their children through the container
        // state. Null slots in that array, and any other drawable type, fail both instanceof
        // checks and are skipped.
        if (drawable instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) drawable;
            gradientDrawable.setStroke((int) (context.getResources().getDimension(size)), parseColor(color));
        }
        if (drawable instanceof StateListDrawable) {
            Drawable.ConstantState state = drawable.getConstantState();
            if (state instanceof DrawableContainer.DrawableContainerState) {
                DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) state;
                Drawable[] drawables = drawableContainerState.getChildren();
                for (Drawable drawable1 : drawables) {
                    setViewBorderColor(drawable1, context, size, color);
                }
            }
        }
    }

    private static void applyBackground(View view, Style style) {
        if (style != null) {
            applyBackground(view, style.getProperties(), false);
        }
    }

    public static void applyBackground(View view, Style style, boolean selected) {
        applyBackground(view, style.getProperties(), selected);
    }

    public static void applyBackground(View view, Properties properties) {
        applyBackground(view, properties, false);
    }

    /**
     * Null properties do nothing. From Lollipop, a positive elevation is applied, and with a
     * corner radius a single rounded ShapeDrawable is set before returning early. That early
     * return skips alpha, pressed and activated handling, and its Color.parseColor throws on a
     * null color.
     */
    public static void applyBackground(View view, Properties properties, boolean selected) {
        if (properties != null) {
            boolean withElevation = false;
            if (properties.getElevation() > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    withElevation = true;
                    ViewCompat.setElevation(view, AndroidUtils.dpToPixels(view.getContext(), properties.getElevation()));
                    if (properties.getCornerRadius() > 0) {
                        float[] radius = createCornerRadii(true, true, true, true,
                                AndroidUtils.dpToPixels(view.getContext(), properties.getCornerRadius()));
                        RoundRectShape rectShape = new RoundRectShape(radius, null, null);
                        ShapeDrawable normalDrawable = new ShapeDrawable(rectShape);
                        normalDrawable.getPaint().setColor(Color.parseColor(properties.getBackgroundColor()));
                        setDrawable(view, normalDrawable);
                        return;
                    }
                }
            }
            // A temporary Style carries only the background color into createRectangleDrawable, so
            // pressed darkens it and the other states reuse it. With no corner flag set, all four
            // corners are rounded.
            if (properties.getCornerRadius() > 0) {
                //Helper style object to use in createRectangleDrawable method
                Style style = new Style();
                style.setBackgroundColor(properties.getBackgroundColor());
                int corner = AndroidUtils.dpToPixels(view.getContext(), properties.getCornerRadius());
                Drawable backgroundDrawable = !properties.isRoundLeftBottom() && !properties.isRoundLeftTop() &&
                        !properties.isRoundRightBottom() && !properties.isRoundRightTop() ?
                        createRectangleDrawable(view.getContext(), style, true, true, true, true, corner, !withElevation) :
                        createRectangleDrawable(view.getContext(), style, properties.isRoundLeftTop(), properties.isRoundRightTop(),
                                properties.isRoundRightBottom(), properties.isRoundLeftBottom(), corner, !withElevation);
                setDrawable(view, backgroundDrawable);
            } else {
                String stringColor = properties.getBackgroundColor();
                // A gradient is used only when there is no background color; isRoundedCorners
                // false means sharp corners.
                if (properties.getGradientStyle() != null && stringColor == null) {
                    //Helper style object to use in createGradientDrawable method
                    Style style = new Style();
                    style.setGradientStyle(properties.getGradientStyle());
                    StateListDrawable drawable = createGradientDrawable(view.getContext(), style, !properties.isRoundedCorners());
                    setDrawable(view, drawable);
                } else if (stringColor != null) {
                    int color = parseColor(stringColor);
                    String stringColorAlpha = properties.getBackgroundColorAlpha();
                    // Each alpha string is parsed as a float transparency fraction, and a
                    // malformed one throws NumberFormatException. The activated and pressed colors
                    // have their own optional alpha.
                    if (stringColorAlpha != null) {
                        color = applyAlphaToColor(color, Float.parseFloat(stringColorAlpha));
                    }

                    int activatedColor = color;
                    String stringActivatedColor = properties.getBackgroundActivatedColor();
                    if (stringActivatedColor != null) {
                        activatedColor = parseColor(stringActivatedColor);
                        String stringActivatedColorAlpha = properties.getBackgroundActivatedColorAlpha();
                        if (stringActivatedColorAlpha != null) {
                            activatedColor = applyAlphaToColor(activatedColor, Float.parseFloat(stringActivatedColorAlpha));
                        }
                    }

                    // Pressed precedence: an explicit pressed color, then a darker shade when the
                    // view is selected, then a three-state list when only activated differs, else
                    // a plain recolor through setViewBackground.
                    String pressedStringColor = properties.getBackgroundPressedColor();
                    if (pressedStringColor != null) {
                        int pressedColor = parseColor(pressedStringColor);
                        String pressedStringColorAlpha = properties.getBackgroundPressedColorAlpha();
                        if (pressedStringColorAlpha != null) {
                            pressedColor = applyAlphaToColor(pressedColor, Float.parseFloat(pressedStringColorAlpha));
                        }
                        setViewBackground(view, color, pressedColor, activatedColor);
                    } else if (selected) {
                        setViewBackground(view, color, createDarkerColor(color), activatedColor);
                    } else if (activatedColor != color) {
                        setViewBackground(view, color, color, activatedColor);
                    } else {
                        setViewBackground(view, color);
                    }
                }
            }
        }
    }


    public static void applySpinnerStyle(Spinner spinner, Style style) {
        // The button-style background is set first. The tinted spinner drawable built below
        // replaces it only if the right icon loads; otherwise the button background stays.
        setButtonBackgroundColor(spinner, style, false);
        String buttonColor = style.getBackgroundColor();
        String buttonPressedColor = style.getButtonPressedColor();
        int colorNormal = parseColor(buttonColor);
        int colorPressed = colorNormal;
        if (buttonPressedColor != null) {
            colorPressed = parseColor(buttonPressedColor);
        }
        int[][] states = {pressedState, activatedState, normalState};
        ColorStateList colorStateList = new ColorStateList(states, new int[]{colorPressed, colorNormal, colorNormal});
        final Drawable backgroundDrawable = spinner.getResources().getDrawable(R.drawable.spinner_title_background);
        DrawableCompat.setTintList(backgroundDrawable, colorStateList);

        if (style.getButtonRightIcon() != null) {
            final Context context = spinner.getContext();
            getBitmap(context, style.getButtonRightIcon()).
                    subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new Action1<Bitmap>() {
                        @Override
                        public void call(Bitmap bitmap) {
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
                            // The arrow is right-aligned and inset 8dp from the right by the layer
                            // inset; the tinted resource drawable fills the layer behind it.
                            bitmapDrawable.setGravity(Gravity.RIGHT | Gravity.CLIP_HORIZONTAL);
                            Drawable[] layers = {backgroundDrawable, bitmapDrawable};
                            LayerDrawable layerDrawable = new LayerDrawable(layers);
                            layerDrawable.setLayerInset(1, 0, 0, context.getResources().getDimensionPixelOffset(R.dimen.phone_8dp_w), 0);
                            spinner.setBackground(layerDrawable);
                        }
                    }, onError);
        }
    }


    /**
     * Creates spinner's background using textField style and button style, <br>
     * at first use button style to create background, after that use textField style to apply bgColor to background.
     * <p> This method should be used if spinner supposes to behave like TextField </>
     */
    public static void applySpinnerStyleAsTextField(Spinner spinner, Style style) {
        // Every state gets the same background color, and no background is set synchronously, so
        // without a right icon the spinner keeps its current background.
        String buttonColor = style.getBackgroundColor();
        int colorNormal = parseColor(buttonColor);
        int[][] states = {pressedState, activatedState, normalState};
        ColorStateList colorStateList = new ColorStateList(states, new int[]{colorNormal, colorNormal, colorNormal});
        final Drawable backgroundDrawable = spinner.getResources().getDrawable(R.drawable.spinner_title_background);
        DrawableCompat.setTintList(backgroundDrawable, colorStateList);

        if (style.getButtonRightIcon() != null) {
            final Context context = spinner.getContext();
            getBitmap(context, style.getButtonRightIcon()).
                    subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new Action1<Bitmap>() {
                        @Override
                        public void call(Bitmap bitmap) {
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
                            bitmapDrawable.setGravity(Gravity.RIGHT | Gravity.CLIP_HORIZONTAL);
                            Drawable[] layers = {backgroundDrawable, bitmapDrawable};
                            LayerDrawable layerDrawable = new LayerDrawable(layers);
                            layerDrawable.setLayerInset(1, 0, 0, context.getResources().getDimensionPixelOffset(R.dimen.phone_8dp_w), 0);
                            spinner.setBackground(layerDrawable);
                        }
                    }, onError);
        }
    }

    public static void applyListDividers(RecyclerView recyclerView, final Style dividerStyle, int orientation, boolean offsetsBasedOnListItem) {
        // The divider size is scaled by the raw text_size_coefficient value, truncated to whole
        // dp, then converted to pixels; for example, 2 times 1.3 gives 2.6, which becomes 2dp.
        // Zero or less adds no dividers.
        int size = dividerStyle.getGenericSize();
        if (size > 0) {
            TypedValue typedValue = new TypedValue();
            recyclerView.getContext().getResources().getValue(R.dimen.text_size_coefficient, typedValue, false);
            int sizeInDp = (int)(typedValue.getFloat() * size);
            int sizeInPx = AndroidUtils.dpToPixels(recyclerView.getContext(), sizeInDp);
            ListDecorationUtils.Companion.addDividers(recyclerView, sizeInPx, orientation, offsetsBasedOnListItem);
        }
    }

    public static void setBgImage(View view, String normalState, String pressedState) {
        // The pressed image is passed first on purpose: the helper adds its first image first, so
        // pressed must come before the catch-all normal state.
        setBgImageWithStates(view, pressedState, normalState, StyleHelper.pressedState, StyleHelper.normalState);
    }

    public static void setBgImageOrDefault(View view, String normalState, String pressedState, String defaultImage) {
        // If either image fails, the default image is loaded as a single-state background instead.
        setBgImageWithStatesOrDefault(view, pressedState, normalState, defaultImage, StyleHelper.pressedState, StyleHelper.normalState);
    }

    public static void setTextSize(final TextView textView, float textSize) {
        setTextSize(textView, textSize, null);
    }

    /**
     * A size of 0 is ignored. An explicit coefficient wins over the cached resource coefficient.
     * Sizes are set in dp, not sp, so system font scaling does not apply; for example, 14 with
     * coefficient 1.2 gives 16.8dp.
     */
    public static void setTextSize(final TextView textView, float textSize, Float defaultCoefficient) {
        if (textSize != 0) {
            if (defaultCoefficient == null) {
                if (textSizeCoefficient == null) { //Do this only if defaultCoefficient is null. Otherwise there is no reason to create coefficient
                    Resources resources = textView.getContext().getResources();
                    TypedValue coefficientValue = new TypedValue();
                    resources.getValue(R.dimen.text_size_coefficient, coefficientValue, true);
                    textSizeCoefficient = coefficientValue.getFloat();
                }
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (defaultCoefficient == null ? textSizeCoefficient : defaultCoefficient) * textSize);
        }
    }

    private static void setBgImageWithDisabled(View view, String normalState, String disabledState) {
        // The disabled image goes first so it wins over the catch-all normal image.
        setBgImageWithStates(view, disabledState, normalState, StyleHelper.disabledState, StyleHelper.normalState);
    }

    private static void setBgImageWithSelected(final View view, final String normalState, final String selectedState, final String pressedState, final boolean defaultPressedState) {
        // With no pressed image and the synthesized pressed state requested, the normal and
        // selected images are each loaded twice. zip waits for all four loads, and one failure
        // drops the whole drawable through onError.
        if (defaultPressedState && pressedState == null) {
            final Context context = view.getContext();
            Observable.zip(getBitmap(context, normalState),
                    getBitmap(context, normalState), getBitmap(context, selectedState), getBitmap(context, selectedState),
                    new Func4<Bitmap, Bitmap, Bitmap, Bitmap, Drawable>() {
                        @Override
                        public Drawable call(Bitmap s, Bitmap p, Bitmap ss, Bitmap st) {
                            StateListDrawable drawable = new StateListDrawable();

                            BitmapDrawable selectedPressed = new BitmapDrawable(context.getResources(), st);
                            // Alpha 127 out of 255 makes each pressed variant about half
                            // transparent over whatever is behind the view.
                            selectedPressed.setAlpha(127);

                            // Order is selected and pressed, then selected, then pressed, then
                            // normal; the combined state must come first, or the plain selected
                            // entry would match a pressed selected view.
                            drawable.addState(StyleHelper.selectedPressedState, selectedPressed);
                            drawable.addState(StyleHelper.selectedState, new BitmapDrawable(context.getResources(), ss));

                            BitmapDrawable pressed = new BitmapDrawable(context.getResources(), p); //helper to make pressed
                            pressed.setAlpha(127);

                            drawable.addState(StyleHelper.pressedState, pressed);
                            drawable.addState(StyleHelper.normalState, new BitmapDrawable(context.getResources(), s));
                            return drawable;
                        }
                    }).
                    subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new Action1<Drawable>() {
                        @Override
                        public void call(Drawable drawable) {
                            StyleHelper.setDrawable(view, drawable);
                        }
                    }, onError);
        } else {
            // When a pressed image exists, or no synthesized pressed state is requested, the list
            // path is used: selected, then pressed if present, then normal. Missing images are
            // simply left out.
            List<DrawableStyle> styles = new ArrayList<>();
            styles.add(new DrawableStyle(selectedState, StyleHelper.selectedState));
            if (pressedState != null) {
                styles.add(new DrawableStyle(pressedState, StyleHelper.pressedState));
            }
            styles.add(new DrawableStyle(normalState, StyleHelper.normalState));
            setBgImageWithStates(view, styles);
        }
    }

    private static void setBgImageWithStates(final View view, String imageState, String otherImageState, final int[] imageStateLabel,
                                             final int[] otherImageStateLabel) {
        // Both images must load; if either fails, onError only logs and the view keeps its old
        // drawable.
        getStateListDrawable(view.getContext(), imageState, otherImageState, imageStateLabel, otherImageStateLabel).
                subscribe(new Action1<StateListDrawable>() {
                    @Override
                    public void call(StateListDrawable stateListDrawable) {
                        StyleHelper.setDrawable(view, stateListDrawable);
                    }
                }, onError);
    }

    private static void setBgImageWithStatesOrDefault(final View view, String imageState, String otherImageState, final String defaultImage,
                                                      final int[] imageStateLabel, final int[] otherImageStateLabel) {
        final Action1<Throwable> onErrorAction = new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Any load failure falls back to a plain single-image background from the default
                // image.
                StyleHelper.setBgImage(view, defaultImage);
            }
        };
        getStateListDrawable(view.getContext(), imageState, otherImageState, imageStateLabel, otherImageStateLabel).
                subscribe(new Action1<StateListDrawable>() {
                    @Override
                    public void call(StateListDrawable stateListDrawable) {
                        StyleHelper.setDrawable(view, stateListDrawable);
                    }
                }, onErrorAction);
    }

    private static void setBgImageWithStates(final View view, final List<DrawableStyle> styles) {
        // A failed image only drops its own state, so the remaining images are still applied.
        getStateListDrawable(view.getContext(), styles).
                subscribe(new Action1<StateListDrawable>() {
                    @Override
                    public void call(StateListDrawable stateListDrawable) {
                        StyleHelper.setDrawable(view, stateListDrawable);
                    }
                }, onError);
    }

    /**
     * The returned observable already has its io and main-thread schedulers, so callers subscribe
     * to it directly.
     */
    private static Observable<StateListDrawable> getStateListDrawable(final Context context, String b1,
                                                                      String b2, final int[] state, final int[] otherState) {
        return Observable.zip(getBitmap(context, b1), getBitmap(context, b2),
                new Func2<Bitmap, Bitmap, StateListDrawable>() {
                    @Override
                    public StateListDrawable call(Bitmap bitmap1, Bitmap bitmap2) {
                        StateListDrawable backgroundDrawable = new StateListDrawable();
                        backgroundDrawable.addState(state, new BitmapDrawable(context.getResources(), bitmap1));
                        backgroundDrawable.addState(otherState, new BitmapDrawable(context.getResources(), bitmap2));
                        return backgroundDrawable;
                    }
                }).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread());
    }

    private static Observable<StateListDrawable> getStateListDrawable(final Context context, final List<DrawableStyle> styles) {
        List<Observable<Bitmap>> getBitmaps = new ArrayList<>();
        for (DrawableStyle style : styles) {
            // Failures turn into null here so zip still emits; the null entries are skipped when
            // the states are added.
            Observable<Bitmap> bitmap = getBitmap(context, style.image)
                    .onErrorResumeNext(Observable.just((Bitmap) null)); //Check for nullable bitmap later
            getBitmaps.add(bitmap);
        }
        // zip passes results in the order of the list, so args[i] belongs to styles.get(i). If
        // every load fails, an empty StateListDrawable is set, which draws nothing.
        return Observable.zip(getBitmaps, new FuncN<StateListDrawable>() {
                    @Override
                    public StateListDrawable call(Object... args) {
                        StateListDrawable backgroundDrawable = new StateListDrawable();
                        for (int i = 0; i < args.length; i++) {
                            if (args[i] != null) {
                                backgroundDrawable.addState(styles.get(i).state, new BitmapDrawable(context.getResources(), (Bitmap) args[i]));
                            }
                        }
                        return backgroundDrawable;
                    }
                }).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread());
    }

    private static void setAppCompatCheckBoxColors(AppCompatCheckBox checkbox, int uncheckedColor, int checkedColor) {
        int[][] states = {uncheckedState, checkedState};
        int[] colors = {uncheckedColor, checkedColor};

        // Tints the checkbox button with the unchecked color first and the checked color second.
        checkbox.setSupportButtonTintList(new ColorStateList(states, colors));
    }

    private static void setAppCompatCheckBoxImage(final AppCompatCheckBox checkbox, final String imageState, final String otherImageState) {
        final Context context = checkbox.getContext();
        // The first image is shown when checked and the second otherwise. The extra left padding
        // is added to the current padding each time an image is set, not assigned.
        getStateListDrawable(context, imageState, otherImageState, checkedState, uncheckedState).
                subscribe(new Action1<StateListDrawable>() {
                    @Override
                    public void call(StateListDrawable stateListDrawable) {
                        checkbox.setButtonDrawable(stateListDrawable);
                        checkbox.setPadding(checkbox.getPaddingLeft() + context.getResources().getDimensionPixelSize(R.dimen.checkbox_drawable_padding),
                                checkbox.getPaddingTop(), checkbox.getPaddingRight(), checkbox.getPaddingBottom());
                    }
                }, onError);
    }

    private static void setSwitchColor(SwitchCompat view, int unselected, int selected) {
        int[][] states = {uncheckedState, checkedState};
        int[] trackColors = {unselected, selected};
        // Thumb and track use the same two colors, so the thumb blends into the track unless the
        // drawables differ in shape.
        int[] thumbColors = {unselected, selected};

        DrawableCompat.setTintList(DrawableCompat.wrap(view.getThumbDrawable()), new ColorStateList(states, thumbColors));
        DrawableCompat.setTintList(DrawableCompat.wrap(view.getTrackDrawable()), new ColorStateList(states, trackColors));
    }

    private static void setDrawable(View view, Drawable drawable) {
        // ImageViews take image styles as their content, leaving their background free; every
        // other view takes them as its background.
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    public static void setBackgroundImage(final View view, String imageUrl) {
        final Context context = view.getContext();
        getBitmap(context, imageUrl).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        setDrawable(view, new BitmapDrawable(context.getResources(), bitmap));
                    }
                }, onError);
    }

    /**
     * @param view        view on which the image will be applied
     * @param normalState image url
     * @param filterColor color filter applied to the image
     */
    public static void setBgImageWithFilter(final View view, String normalState, final String filterColor) {
        final Context context = view.getContext();
        getBitmap(context, normalState).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        // MULTIPLY darkens the image by the filter color. The filter is applied to
                        // the view's background after the bitmap is set.
                        setDrawable(view, new BitmapDrawable(context.getResources(), bitmap));
                        view.getBackground().setColorFilter(parseColor(filterColor), PorterDuff.Mode.MULTIPLY);
                    }
                }, onError);
    }

    public static void setBgImage(final View view, final String normalState) {
        setBgImage(view, normalState, false);
    }

    public static void setBgImage(View view, Style style) {
        // Landscape uses the landscape image only when one is set. Portrait is the next fallback,
        // then the style's properties, which must then be non-null.
        boolean isLandscape = AndroidUtils.isLandscape(view.getContext());
        if (isLandscape && style.getBackgroundImageLandscape() != null) {
            setBgImage(view, style.getBackgroundImageLandscape(), false);
        } else if (style.getBackgroundImagePortrait() != null) {
            setBgImage(view, style.getBackgroundImagePortrait(), false);
        } else {
            setBgImage(view, style.getProperties());
        }
    }

    public static void setBgImage(View view, Properties properties) {
        boolean isLandscape = AndroidUtils.isLandscape(view.getContext());
        // When neither image is set, this falls back to the color, gradient or rounded background
        // from applyBackground.
        if (isLandscape && properties.getBackgroundImageLandscape() != null) {
            setBgImage(view, properties.getBackgroundImageLandscape(), false);
        } else if (properties.getBackgroundImagePortrait() != null) {
            setBgImage(view, properties.getBackgroundImagePortrait(), false);
        } else {
            applyBackground(view, properties);
        }
    }

    public static void setBgImage(View view, String normalState, boolean defaultPressedState) {
        setBgImage(view, normalState, null, null, defaultPressedState);
    }

    /**
     * Loads the images and sets them as the view's drawable for the normal, pressed and activated states.
     *
     * @param view                view, used for backgroundImage
     * @param normalState         url for normal state image
     * @param pressedState        url for pressed state image
     * @param activatedState      url for activated state image
     * @param defaultPressedState if true, pressed state image will be made as semi-transparent image of normal state
     */
    public static void setBgImage(final View view, final String normalState, final String pressedState, final String activatedState, boolean defaultPressedState) {
        // A synthesized pressed state takes priority over any given pressed or activated image,
        // which are ignored on that path.
        final Context context = view.getContext();

        if (defaultPressedState) {
            createDefaultPressedDrawable(normalState, context).subscribe(new Action1<Drawable>() {
                @Override
                public void call(Drawable drawable) {
                    setDrawable(view, drawable);
                }
            }, onError);
        } else if (pressedState == null && activatedState == null) {
            getBitmap(context, normalState).
                    subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new Action1<Bitmap>() {
                        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                        @Override
                        public void call(Bitmap normalStateBitmap) {
                            // The nine-patch path needs both a name containing ".9", such as
                            // "panel.9.png", and a valid chunk in the decoded bitmap;
                            // isNinePatchChunk returns false for a null chunk, so plain bitmaps
                            // fall to BitmapDrawable.
                            byte[] chunk = normalStateBitmap.getNinePatchChunk();
                            if (normalState.contains(".9") && NinePatch.isNinePatchChunk(chunk)) {
                                NinePatchDrawable patchy = new NinePatchDrawable(context.getResources(), normalStateBitmap, chunk, new Rect(), null);
                                setDrawable(view, patchy);
                            } else {
                                setDrawable(view, new BitmapDrawable(context.getResources(), normalStateBitmap));
                            }
                        }
                    }, onError);
        } else {
            // Order is pressed, activated, normal, so pressing an activated view shows the pressed
            // image.
            List<DrawableStyle> styleList = new ArrayList<>();
            if (pressedState != null) {
                styleList.add(new DrawableStyle(pressedState, StyleHelper.pressedState));
            }
            if (activatedState != null) {
                styleList.add(new DrawableStyle(activatedState, StyleHelper.activatedState));
            }
            styleList.add(new DrawableStyle(normalState, StyleHelper.normalState));
            setBgImageWithStates(view, styleList);
        }
    }

    private static Observable<Drawable> createDefaultPressedDrawable(String normalState, final Context context) {
        // The same image is loaded twice; only the copy used for pressed is drawn at alpha 127,
        // about half opacity.
        return Observable.zip(getBitmap(context, normalState),
                getBitmap(context, normalState), new Func2<Bitmap, Bitmap, Drawable>() {
                    @Override
                    public Drawable call(Bitmap s, Bitmap p) {
                        StateListDrawable drawable = new StateListDrawable();
                        BitmapDrawable pressed = new BitmapDrawable(context.getResources(), p);
                        pressed.setAlpha(127);
                        drawable.addState(StyleHelper.pressedState, pressed);
                        drawable.addState(StyleHelper.normalState, new BitmapDrawable(context.getResources(), s));
                        return drawable;
                    }
                }).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<Bitmap> getBitmap(final Context context, final String url) {
        // The load is deferred and runs on the subscribing thread; every caller here subscribes on
        // Schedulers.io(). A null URL yields an error, not an exception.
        Single<Bitmap> bitmapSingle = Single.defer(() -> {
            if (url == null) {
                return Single.error(new Throwable("StyleHelper#getBitmap url is null"));
            }

            try {
                // Names starting with "/data/" are read as local files; everything else is
                // resolved with a png extension into a URL and fetched.
                return (url.startsWith("/data/")) ? Single.just(new GlideImageProvider().getBitmap(context, new File(resolveImageUrl(context, url)))) :
                        url.contains(".9") ? Single.just(new GlideImageProvider().getBitmap(context, resolveImageUrl(context, url))) :
                                Single.just(new GlideImageProvider().getBitmap(context, resolveImageUrl(context, url)));
            } catch (Throwable throwable) {
                ThrowableExtension.printStackTrace(throwable);
                try {
                    // A failed first load is retried once with jpg. resolveImageUrl appends the
                    // extension only when the name lacks it, so "logo" becomes ".../logo.jpg" but
                    // "logo.png" becomes ".../logo.png.jpg".
                    return Single.just(new GlideImageProvider().getBitmap(context, resolveImageUrl(context, url, "jpg")));
                } catch (Throwable thr) {
                    return Single.error(thr);
                }
            }
        });

        return bitmapSingle.toObservable();
    }

    /**
     * @param url
     * @return Expand a possibly relative image resource url. If the url is relative, it will be treated as an asset on the cdn.
     */
    public static String resolveImageUrl(Context context, String url) {
        return resolveImageUrl(context, url, "png");
    }

    public static String resolveImageUrl(Context context, String url, String format) {
        // The folder name comes from the resolution_name string resource, so each density bucket
        // requests its own asset folder.
        return resolveImageUrl(url, format, context.getString(R.string.resolution_name));
    }

    public static String resolveImageUrlNoDpi(String url) {
        // http and android.resource URLs are returned with placeholders filled in. A leading "/"
        // is appended directly to the CDN base. Any other name has its extension split off and
        // goes to the drawable-nodpi folder; for example, "icons/star.webp" gives base +
        // "/android/drawable-nodpi/icons/star.webp".
        url = processImageUrlPlaceholders(url);

        String format = "png";
        if (url.startsWith("http") || url.startsWith("android.resource://")) {
            // External url
        } else if (url.startsWith("/")) {
            url = multiDomain.processUrl(repository.getLicenseeEnvironmentConfig().getLobbyAssetsCdn()) + url;
        } else {
            int pos;
            // lastIndexOf plus 1 is positive only when a dot exists; a name ending with a dot has
            // an empty extension, so png is kept and the name is left as is.
            if (!TextUtils.isEmpty(url) && (pos = url.lastIndexOf('.') + 1) > 0) {
                String urlFormat = url.substring(pos);
                if (!TextUtils.isEmpty(urlFormat)) {
                    format = urlFormat;
                    url = url.substring(0, pos - 1);
                }
            }
            url = resolveImageUrl(url, format, "drawable-nodpi");
        }
        return url;
    }

    public static String resolveImageUrl(String url, String format, String resolution_name) {
        // Throws until init has set the repository. External http, android.resource and "/data/"
        // URLs pass through unchanged.
        if (repository == null) {
            throw new IllegalStateException("Not initialized.");
        }
        url = processImageUrlPlaceholders(url);

        if (url.startsWith("http") || url.startsWith("android.resource://") || (url.startsWith("/data/"))) {
            // External url
        } else {
            String serverUrl = multiDomain.processUrl(repository.getLicenseeEnvironmentConfig().getLobbyAssetsCdn()) + "/android/";
            // The extension is added only if missing. For example, "games/../logo" with format png
            // and resolution "res" becomes base + "/android/res/games/../logo.png"; normalize then
            // turns it into base + "/android/res/logo.png".
            if (url.endsWith("." + format)) {
                url = serverUrl + resolution_name + "/" + url;
            } else {
                url = serverUrl + resolution_name + "/" + url + "." + format;
            }
            try {
                url = new URI(url).normalize().toString();
            } catch (URISyntaxException e) {
                // When the URL cannot be parsed, the error is logged and the URL is returned
                // without normalization.
                Logger.e(e);
            }
        }

        return url;
    }

    private static String processImageUrlPlaceholders(String url) {
        // Every bracket or brace language placeholder is replaced; the locale string is used as a
        // regex replacement.
        url = url.replaceAll(IMAGE_URL_PLACEHOLDER_REGEX_LANGUAGE, I18N.get().getCurrentLocale());

        return url;
    }

    public static int createDarkerColor(int colorNormal) {
        float darkerFactor = 1.15F;

        // Divide each color channel by the darker factor, keeping the alpha
        int alpha = Color.alpha(colorNormal);
        // Each channel is divided by 1.15 and rounded. For example, 0xFF3366CC gives red 51/1.15 =
        // 44.3 → 44, green 102/1.15 = 88.7 → 89 and blue 204/1.15 = 177.4 → 177, which is
        // 0xFF2C59B1.
        int r = Math.min(Math.round(Color.red(colorNormal) / darkerFactor), 255);
        int g = Math.min(Math.round(Color.green(colorNormal) / darkerFactor), 255);
        int b = Math.min(Math.round(Color.blue(colorNormal) / darkerFactor), 255);

        return Color.argb(alpha, r, g, b);
    }

    public static int[] createDarkerColors(int[] normalColors) {
        // Returns a new array of the same length, darkening each color independently.
        int[] darkerColors = new int[normalColors.length];
        for (int i = 0; i < normalColors.length; i++) {
            darkerColors[i] = createDarkerColor(normalColors[i]);
        }
        return darkerColors;
    }

    /**
     * Set game icon background color according to default background color.
     *
     * @param iconBackground
     * @param iconStyle
     */
    public static void applyGameIconBackgroundColor(ImageView iconBackground,
                                                    Properties iconStyle,
                                                    String backgroundColor) {
        String iconBackgroundColor;
        // Precedence: an explicit color, then the icon style's color, then the
        // "navigation_bar:navigation" style's properties from the repository; that style must
        // exist when both arguments are null.
        if (backgroundColor == null && iconStyle == null) {
            iconBackgroundColor = repository.getStyles().get("navigation_bar:navigation").getProperties().getBackgroundColor();
        } else if (backgroundColor != null) {
            iconBackgroundColor = backgroundColor;
        } else {
            iconBackgroundColor = iconStyle.getBackgroundColor();
        }

        if (iconBackground instanceof ImageView) {
            setViewBackground(iconBackground, iconBackgroundColor);
        } else {
            iconBackground.getDrawable().setColorFilter(parseColor(iconBackgroundColor), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Set game icon background color according to default background color.
     *
     * @param iconBackground
     * @param iconStyle
     */
    public static void applyGameIconBackgroundColor(ImageView iconBackground,
                                                    Style iconStyle,
                                                    String backgroundColor) {
        String iconBackgroundColor;
        // Same precedence as the Properties overload, with the icon color taken from the Style
        // itself.
        if (backgroundColor == null && iconStyle == null) {
            iconBackgroundColor = repository.getStyles().get("navigation_bar:navigation").getProperties().getBackgroundColor();
        } else if (backgroundColor != null) {
            iconBackgroundColor = backgroundColor;
        } else {
            iconBackgroundColor = iconStyle.getBackgroundColor();
        }

        if (iconBackground instanceof ImageView) {
            setViewBackground(iconBackground, iconBackgroundColor);
        } else if (iconBackground.getDrawable() != null) {
            iconBackground.getDrawable().setColorFilter(parseColor(iconBackgroundColor), PorterDuff.Mode.SRC_IN);
        }
    }

    public static void setCorners(Context context, Drawable background, boolean round1, boolean round2, boolean round3,
                                  boolean round4, @DimenRes int radiusRes) {
        float radius = context.getResources().getDimension(radiusRes);
        setCorners(background, round1, round2, round3, round4, radius);
    }

    /**
     * The flags are left-top, right-top, right-bottom and left-bottom, in that order.
     * GradientDrawables are changed directly, state lists recurse into their children, and any
     * other drawable is left unchanged.
     */
    public static void setCorners(Drawable background, boolean round1, boolean round2, boolean round3,
                                  boolean round4, float radius) {
        if (background instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) background;
            gradientDrawable.setCornerRadii(createCornerRadii(round1, round2, round3, round4, radius));
        } else if (background instanceof StateListDrawable) {
            Drawable.ConstantState state = background.getConstantState();
            if (state instanceof DrawableContainer.DrawableContainerState) {
                DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) state;
                Drawable[] drawables = drawableContainerState.getChildren();
                for (Drawable drawable1 : drawables) {
                    setCorners(drawable1, round1, round2, round3, round4, radius);
                }
            }
        }
    }

    public static void setCorners(ImageView image, boolean round1, boolean round2, boolean round3,
                                  boolean round4, float radius) {
        // Intentionally left empty
    }

    /**
     * Returns eight floats as x and y radius pairs, clockwise from top-left, the layout
     * RoundRectShape and setCornerRadii expect. For example, only left-top with radius 12 gives
     * [12,12,0,0,0,0,0,0].
     */
    private static float[] createCornerRadii(boolean roundLeftTopCorner, boolean roundRightTopCorner,
                                             boolean roundRightBottomCorner, boolean roundLeftBottomCorner, float cornerRadius) {
        return new float[]{
                roundLeftTopCorner ? cornerRadius : 0,
                roundLeftTopCorner ? cornerRadius : 0,
                roundRightTopCorner ? cornerRadius : 0,
                roundRightTopCorner ? cornerRadius : 0,
                roundRightBottomCorner ? cornerRadius : 0,
                roundRightBottomCorner ? cornerRadius : 0,
                roundLeftBottomCorner ? cornerRadius : 0,
                roundLeftBottomCorner ? cornerRadius : 0
        };
    }


    private static int applyAlphaToColor(@ColorInt int color, float opacity) {
        // The argument is a transparency fraction: 0 keeps alpha 255, 1 gives alpha 0, and 0.25
        // gives 255 - round(63.75) = 191. The color's original alpha is discarded.
        int alpha = 255 - Math.round(opacity * 255);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int parseColor(String color) {
        // Null logs the current stack trace and an unparsable string logs the exception. Both
        // return 0, a fully transparent color, so callers never see an exception from bad colors.
        if (color == null) {
            Logger.e("Color is null: " + Arrays.toString(Thread.currentThread().getStackTrace()));
            return 0;
        } else {
            try {
                return Color.parseColor(color);
            } catch (Exception e) {
                Logger.e(e);
            }
        }
        return 0;
    }


    /**
     * Notified once the button's right icon has been placed, or once its load has failed.
     */
    public interface Completable {
        public void onComplete();
    }

    /**
     * Pairs an image name with the state set it should answer to; the order of a list of these
     * sets the state priority.
     */
    private static class DrawableStyle {
        final String image;
        final int[] state;

        public DrawableStyle(String image, int[] state) {
            this.image = image;
            this.state = state;
        }
    }

    /**
     * The text is measured to center the icon beside it, a non-null iconPadding turns on manual
     * icon placement, and the completable is notified when the right icon settles.
     */
    public static class ButtonWrapper {
        private String text;
        private Integer iconPadding;
        private Completable loadRightIconCompletable;

        public ButtonWrapper(String text, Integer iconPadding, Completable loadRightIconCompletable) {
            this.text = text;
            this.iconPadding = iconPadding;
            this.loadRightIconCompletable = loadRightIconCompletable;
        }
    }
}
