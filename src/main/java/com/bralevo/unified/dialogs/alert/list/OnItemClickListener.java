package com.bralevo.unified.dialogs.alert.list;

import android.content.Context;

/**
 * Told which item of a list shown in an alert was tapped.
 */
public interface OnItemClickListener<T> {

    void onItemClick(Context context, T item);
}
