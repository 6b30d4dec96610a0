package com.bralevo.unified.recycler.stickyheaders.exposed;

import java.util.List;

/**
 * Gives the sticky header logic the data behind the adapter's rows or row groups.
 */
public interface StickyHeaderHandler {

    List<?> getAdapterData();
}
