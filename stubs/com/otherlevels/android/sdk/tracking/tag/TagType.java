/*
 * Stand-in for com.otherlevels.android.sdk.tracking.tag.TagType (OtherLevels push SDK, not served
 * by any registry): the type of a tag value. The project passes a type through but names none.
 */
package com.otherlevels.android.sdk.tracking.tag;

public enum TagType {
}
