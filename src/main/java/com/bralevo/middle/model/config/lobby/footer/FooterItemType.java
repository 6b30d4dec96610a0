/*
 * Source-retained annotation whose constants list the footer element type strings: the empty
 * space, separator and the simple, pager and flex containers use the "footer_element:" prefix,
 * while button, label and the pager and flex groups are bare names.
 */
package com.bralevo.middle.model.config.lobby.footer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface FooterItemType {

    String FOOTER_ITEM_TYPE_SPACE = "footer_element:empty_space";
    String FOOTER_ITEM_TYPE_SEPARATOR = "footer_element:separator_view";
    String FOOTER_ITEM_TYPE_SIMPLE_CONTAINER = "footer_element:simple";
    String FOOTER_ITEM_TYPE_PAGER_CONTAINER = "footer_element:pager";
    String FOOTER_ITEM_TYPE_FLEX_CONTAINER = "footer_element:flex";
    String FOOTER_ITEM_TYPE_IMAGE = "button";
    String FOOTER_ITEM_TYPE_LABEL = "label";
    String FOOTER_ITEM_TYPE_PAGER_GROUP = "pager_group";
    String FOOTER_ITEM_TYPE_FLEX_GROUP = "flex_group";
}
