/*
 * Builds the default lobby footer by inflating footer_layout into the container and filling it
 * with FlexboxLayout rows of images, separators and labels described by the footer style's content
 * map. initializeView walks the footer elements in map order and reads only the first child entry
 * of each one; the part of that child's key before ":" picks the kind of view. The field
 * prevChildId carries the previous element id between loop steps so that a logo element gets a row
 * of its own. isVisible checks whether this style is one of the repository's common styles or the
 * game menu footer.
 */
package com.bralevo.unified.footer.delegate;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;
import com.bralevo.middle.lobby.LobbyRepository;
import com.bralevo.middle.model.config.lobby.style.Properties;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.utils.StyleHelper;
import com.bralevo.unified.utils.Utils;

import java.util.Map;

final class DefaultFooterDelegate extends FooterDelegate {

    /**
     * Compared with the type prefix of a child key, not with the element id.
     */
    private static final String SEPARATOR_ID = "separator";
    /**
     * Compared with the element id, both for the current element and for the previous one.
     */
    private static final String STYLE_LOGO = "footer_element:logo";

    /**
     * Only "footer_fill_width" changes anything here; it makes every row full width.
     */
    private final String footerType;
    /**
     * This is never reset, so a second initializeView call starts with the last id from the
     * previous run.
     */
    private String prevChildId = null;
    private final LobbyRepository repository;
    private final Style footerStyle;

    DefaultFooterDelegate(ViewGroup container, LobbyRepository repository, String footerType, Style footerStyle) {
        super(container);
        this.repository = repository;
        this.footerType = footerType;
        this.footerStyle = footerStyle;
    }

    @Override
    public void initializeView() {
        // Inflating with the container as root attaches the layout and returns the container, so
        // the lookup searches the inflated tree.
        ViewGroup footerContainer = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.footer_layout, container)
                .findViewById(R.id.footer_container);

        // The first row is created even when content is empty, but it is attached only when there
        // is content.
        FlexboxLayout buttonsContainer = createFlexboxLayout();
        int itemsMargin = getResources().getDimensionPixelOffset(R.dimen.footer_icons_margin);

        // With empty content the whole footer is hidden, the loop below does nothing, and the
        // outer style is still applied at the end.
        if (!footerStyle.getFooterContent().isEmpty()){
            footerContainer.addView(buttonsContainer);
        }else {
            footerContainer.setVisibility(View.GONE);
        }

        for (Map.Entry<String, Style> footerElement: footerStyle
                .getFooterContent().entrySet()){

            // Only the first child of each element is used; an element with empty content makes
            // next() throw NoSuchElementException.
            Map.Entry<String, Style> firstChild =  footerElement.getValue().getContent().entrySet().iterator().next();
            Style childStyle = firstChild.getValue();
            String id = footerElement.getKey();
            // The type is the key text before the first colon, for example "button_action:close"
            // gives "button_action"; a key without a colon makes indexOf return -1 and substring
            // throw.
            String type = firstChild.getKey().substring(0, firstChild.getKey().indexOf(":"));

            /*If logo displayed need to create a new container*/
            if (STYLE_LOGO.equalsIgnoreCase(prevChildId) || STYLE_LOGO.equalsIgnoreCase(id) ) {
                // For elements A, logo, B this yields three rows: A stays in the current row, the
                // logo starts a new row because of its id, and B starts another because the
                // previous id was the logo. A logo first in the map leaves the initial row empty.
                buttonsContainer = createFlexboxLayout();
                footerContainer.addView(buttonsContainer);
            }
            // Recorded after the row check so the next element can see whether it follows the
            // logo.
            prevChildId = id;

           // Types not listed below are skipped without adding a view.
           switch (type) {
               case "button":
               case "button_action":{
                   // These margins apply only to non-logo buttons; the logo keeps the params set
                   // by createFooterImageViewLogo.
                   FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(
                           ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                   params.topMargin = getResources().getDimensionPixelSize(R.dimen.phone_8dp_h);
                   params.leftMargin = getResources().getDimensionPixelSize(R.dimen.phone_8dp_w);
                   ImageView imageView;
                   /*Logo is coming into separate flexbox itself*/
                   if (STYLE_LOGO.equalsIgnoreCase(id) ) {
                       imageView = createFooterImageViewLogo(itemsMargin);
                       buttonsContainer.addView(imageView);
                   }else {
                       imageView = createFooterImageView(itemsMargin);
                       buttonsContainer.addView(imageView, params);
                   }
                   StyleHelper.applyButtonStyle(imageView, childStyle);
                   // The listener is attached only when the child style has action data with a
                   // URL; tapping reads that URL again at click time.
                   if (childStyle.getActionData()!=null && childStyle.getActionData().getUrl()!=null){
                       imageView.setOnClickListener( view ->
                       Utils.openUrlWithMode(view.getContext(), childStyle.getActionData().getUrl()));
                    }
                   // The element id doubles as the content description, which makes each footer
                   // view identifiable by its config id.
                   imageView.setContentDescription(id);
               }
                   break;
               case "separator":
               case "view":{
                   // Only the "separator" type passes this check, so entries of type "view" add
                   // nothing.
                   if(SEPARATOR_ID.equalsIgnoreCase(type)) {
                       View v = createSeparatorView();
                       StyleHelper.applyViewStyle(v, childStyle);
                       buttonsContainer.addView(v);
                       v.setContentDescription(id);
                   }
               }
                   break;
               case "label": {
                   String defaultText = getResources().getString(R.string.footer_text);
                   TextView textView = createFooterTextView(itemsMargin);
                   buttonsContainer.addView(textView);
                   StyleHelper.applyLabelStyle(textView, childStyle);
                   String text = childStyle.getText();
                   // The LOBBY_FOOTER_TEXT marker goes through year placeholder substitution,
                   // empty or null text falls back to the footer_text resource rendered as HTML,
                   // and any other text is not set here.
                   if ("LOBBY_FOOTER_TEXT".equals(text)) {
                       setFooterText(textView);
                   } else if (TextUtils.isEmpty(text)) {
                       textView.setText(AndroidUtils.fromHtml(defaultText));
                   }
                   textView.setContentDescription(id);
               }
                   break;
            default:
                break;
           }
        }
        // The outer container is styled last, after all rows have been added.
        if (footerStyle!=null){
            StyleHelper.applyViewStyle(footerContainer, footerStyle);
        }
    }

    @Override
    public void recycleView() {
    }

    @Override
    public boolean isVisible() {
        // containsValue compares by equals, so the footer counts as visible when an equal style is
        // among the common styles or is the game menu footer.
        return repository.getCommonStyles().containsValue(footerStyle) || isFooterVisibleInGameMenu();
    }

    private boolean isFooterVisibleInGameMenu() {
        Style gameMenuFooterStyle = repository.getGameUiConfig().getGameMenuFooter();
        return gameMenuFooterStyle != null && gameMenuFooterStyle.equals(footerStyle);
    }

    /**
     * Creates one wrapping, centered row with equal padding on all sides and the footer's
     * background properties, so every row shares the same look.
     */
    private FlexboxLayout createFlexboxLayout() {
        FlexboxLayout buttonsContainer = new FlexboxLayout(getContext());
        FlexboxLayout.LayoutParams flexboxLayoutParams = new FlexboxLayout.LayoutParams(
                (int)getContext().getResources().getDimension(R.dimen.footer_buttons_container_width),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int padding = (int)getContext().getResources().getDimension(R.dimen.footer_icons_margin);
        buttonsContainer.setPadding(padding, padding, padding, padding);
        buttonsContainer.setFlexWrap(FlexWrap.WRAP);
        buttonsContainer.setFlexDirection(FlexDirection.ROW);
        buttonsContainer.setJustifyContent(JustifyContent.CENTER);
        buttonsContainer.setLayoutParams(flexboxLayoutParams);

        int buttonsContainerWidth;
        // The width set in the params above is overwritten here: full width for
        // "footer_fill_width", the fixed container dimension for any other type.
        switch (footerType) {
            case "footer_fill_width":
                buttonsContainerWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                break;
            default:
                buttonsContainerWidth = getResources().getDimensionPixelSize(R.dimen.footer_buttons_container_width);
                break;
        }
        buttonsContainer.getLayoutParams().width = buttonsContainerWidth;
        Properties buttonsContainerStyle = footerStyle.getProperties();
        if (buttonsContainerStyle != null) {
            StyleHelper.applyBackground(buttonsContainer, buttonsContainerStyle);
        }
        return buttonsContainer;
    }



}
