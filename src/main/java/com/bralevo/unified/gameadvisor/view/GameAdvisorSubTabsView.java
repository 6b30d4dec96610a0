/*
 * Shows the sub-items of one tab as a vertical list. onFinishInflate installs a vertical linear
 * layout manager and centres the recycler in this frame. update installs a new adapter whose
 * shared click listener reads the model item from the clicked view's tag and reports it to the
 * callback together with the parent tab.
 */
package com.bralevo.unified.gameadvisor.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.R;
import com.bralevo.unified.gameadvisor.GameAdvisorModel;
import com.bralevo.unified.gameadvisor.adapter.GameAdvisorAdapterCallback;
import com.bralevo.unified.gameadvisor.adapter.GameAdvisorSubTabsAdapter;

public class GameAdvisorSubTabsView extends FrameLayout {

    private RecyclerView recycler;

    public static GameAdvisorSubTabsView newInstance(Context context) {
        return (GameAdvisorSubTabsView) View.inflate(context, R.layout.view_game_advisor_content_sub_tabs, null);
    }

    public GameAdvisorSubTabsView(Context context) {
        super(context);
    }

    public GameAdvisorSubTabsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameAdvisorSubTabsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        recycler = (RecyclerView) findViewById(R.id.recycler);
        // Fixed size is declared here, whereas the games list leaves it off.
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // The cast holds because the recycler's parent is this FrameLayout. The params are changed
        // in place during inflation, before the first layout pass, so they are never set again.
        LayoutParams layoutParams = (LayoutParams) recycler.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER;
    }

    public void update(final GameAdvisorModel.TabsItem item, final GameAdvisorAdapterCallback callback, Style style) {
        recycler.setAdapter(new GameAdvisorSubTabsAdapter(item.getSubItemList(), new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast needs each clicked item view's tag to hold a GameAdvisorModel.Item; any
                // other tag makes the cast throw.
                callback.onSubTabClicked(item, (GameAdvisorModel.Item) v.getTag());
            }
        }, style));
    }
}
