/*
 * Adds fixed spacing to a RecyclerView through a spacing decoration and, optionally, leading
 * padding that offsets the first item.
 */
package com.bralevo.unified.utils

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

class ListDecorationUtils {
    // Only holds the spacing settings; applies no item offsets itself
    private class SpaceItemDecoration(val spaceInPx: Int, val orientation: Int) : RecyclerView.ItemDecoration()

    companion object {
        fun addDividers(list: RecyclerView, spaceInPx: Int, orientation: Int = LinearLayoutManager.VERTICAL, startOffset: Boolean = true) {
            if (spaceInPx != 0) {
                list.addItemDecoration(SpaceItemDecoration(spaceInPx, orientation))
                if (startOffset) {
                    // Lets items scroll through the padded area instead of being clipped at it.
                    list.clipToPadding = false
                    when (orientation) {
                        // setPadding replaces all four sides, so any existing padding is reset to
                        // zero except the leading edge.
                        LinearLayoutManager.HORIZONTAL -> list.setPadding(spaceInPx, 0, 0, 0)
                        LinearLayoutManager.VERTICAL -> list.setPadding(0, spaceInPx, 0, 0)
                    }
                }
            }
        }
    }
}
