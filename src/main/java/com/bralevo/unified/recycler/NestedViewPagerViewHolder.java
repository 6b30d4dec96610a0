/*
 * Holder whose saved state is the state of a nested ViewPager, so a pager can be saved and
 * restored across rebinding.
 */
package com.bralevo.unified.recycler;

import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.View;

public abstract class NestedViewPagerViewHolder extends BaseViewHolder {

    public NestedViewPagerViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return getViewPager().onSaveInstanceState();
    }


    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        // The base call does nothing; the state goes straight to the pager.
        getViewPager().onRestoreInstanceState(state);
    }

    protected abstract ViewPager getViewPager();
}
