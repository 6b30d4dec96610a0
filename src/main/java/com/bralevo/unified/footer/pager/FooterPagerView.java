/*
 * A footer strip that shows paged icon groups in a ViewPager, with start and end arrow buttons.
 * newInstance inflates the layout, during which onFinishInflate binds the pager and arrows and
 * registers this view as their listener. It then stores the footer item and listener and calls
 * initialize, which loads the arrow images and installs a FooterPagerAdapter built from the item's
 * content. Page changes show an arrow only when a page exists in its direction, and tapping an
 * arrow moves one page that way.
 */
package com.bralevo.unified.footer.pager;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.R;
import com.bralevo.unified.utils.StyleHelper;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class FooterPagerView extends FrameLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * The intended way to create this view: the public constructors alone leave footerItem and
     * adapterListener unset and never call initialize.
     */
    public static FooterPagerView newInstance(Context context, ViewGroup container, Style footerItem,
                                              FooterPagerAdapter.Listener adapterListener) {
        // Inflation runs onFinishInflate before returning, so the child views are already bound
        // when initialize uses them.
        FooterPagerView view = (FooterPagerView) LayoutInflater.from(context)
                .inflate(R.layout.view_footer_pager, container, false);
        view.footerItem = footerItem;
        view.adapterListener = adapterListener;
        view.initialize();

        return view;
    }

    private Style footerItem;
    private FooterPagerAdapter.Listener adapterListener;

    private ImageView startImageView;
    private ImageView endImageView;
    private ViewPager viewPager;

    private FooterPagerAdapter adapter;

    public FooterPagerView(Context context) {
        super(context);
    }

    public FooterPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FooterPagerView(Context context, AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        startImageView = (ImageView) findViewById(R.id.start_imageview);
        endImageView = (ImageView) findViewById(R.id.end_imageview);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        startImageView.setOnClickListener(this);
        endImageView.setOnClickListener(this);
        viewPager.addOnPageChangeListener(this);
    }

    private void initialize() {
        // Arrow bitmaps are fetched on a new thread and set on the main thread. Failures are
        // swallowed, which leaves that arrow without an image.
        StyleHelper.getBitmap(startImageView.getContext(), footerItem.getButtonLeftIcon())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> startImageView.setImageBitmap(bitmap), throwable -> { });
        StyleHelper.getBitmap(endImageView.getContext(), footerItem.getButtonRightIcon())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> endImageView.setImageBitmap(bitmap), throwable -> { });

        // footerItem is used twice: its ordered content is paged into groups, and it is also the
        // label style applied to group titles.
        adapter = new FooterPagerAdapter(FooterPagerModel.create(getContext(),
                footerItem.getContent().getOrderedContent()), footerItem, adapterListener);
        viewPager.setAdapter(adapter);

        int pageCount = adapter.getCount();

        // The pager starts on page 0, so nothing lies before it, and the end arrow is needed only
        // when a second page exists.
        startImageView.setVisibility(View.GONE);
        endImageView.setVisibility(pageCount > 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        int pageCount = adapter.getCount();

        // Example with 3 pages: position 0 shows only the end arrow, 1 shows both, and 2 shows
        // only the start arrow.
        startImageView.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
        endImageView.setVisibility(position >= pageCount - 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        // Steps one page in the arrow's direction; onPageSelected and initialize show an arrow
        // only where a neighbouring page exists.
        if (v == startImageView) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        } else if (v == endImageView) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Asks for a new layout pass each time the view is attached to a window.
        requestLayout();
    }
}
