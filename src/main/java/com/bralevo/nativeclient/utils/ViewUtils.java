package com.bralevo.nativeclient.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

/**
 * View tree helpers.
 */
public final class ViewUtils {

	private ViewUtils() {
	}

	/**
	 * Puts the view where the stub is, with the stub's layout params and inflated id. A stub that
	 * is no longer in a parent is left alone.
	 */
	public static void replaceView(ViewStub stub, View view) {
		ViewGroup parent = (ViewGroup) stub.getParent();
		if (parent == null) {
			return;
		}
		int index = parent.indexOfChild(stub);
		ViewGroup.LayoutParams layoutParams = stub.getLayoutParams();
		parent.removeViewInLayout(stub);
		if (stub.getInflatedId() != View.NO_ID) {
			view.setId(stub.getInflatedId());
		}
		if (layoutParams != null) {
			parent.addView(view, index, layoutParams);
		} else {
			parent.addView(view, index);
		}
	}
}
