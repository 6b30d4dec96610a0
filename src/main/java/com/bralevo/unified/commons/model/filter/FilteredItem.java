package com.bralevo.unified.commons.model.filter;

/**
 * Config content that may be shown only to some users, languages, countries or platforms.
 */
public interface FilteredItem {

    /**
     * Null when the item has no restrictions.
     */
    Filter getFilter();
}
