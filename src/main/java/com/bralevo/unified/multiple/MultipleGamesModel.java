/*
 * Holds the state of the multiple-games screen: which slot id (1 to 3) is in the big, right-small
 * and left-small positions, one LayoutState per slot, and the flags passed at construction. The
 * map is keyed by slot id and is never re-keyed, so moving a game between positions means changing
 * the position fields, and the position-state getters then follow the new ids. The setters do no
 * checks, so callers must keep the three ids distinct and within 1 to 3; otherwise a position
 * getter returns another position's state or null.
 */
package com.bralevo.unified.multiple;

import com.bralevo.unified.commons.model.LobbyGameInfo;

import java.util.HashMap;
import java.util.Map;

public class MultipleGamesModel implements MultipleGamesContract.Model {

    /**
     * Stores id of the main game layout
     */
    private int bigLayout = MultipleGamesContract.LAYOUT_FIRST;
    /**
     * Stores id of the right small game layout
     */
    private int rightSmallLayout = MultipleGamesContract.LAYOUT_SECOND;
    /**
     * Stores id of the left small game layout
     */
    private int leftSmallLayout = MultipleGamesContract.LAYOUT_THIRD;
    /**
     * Stores all layouts states
     */
    private Map<Integer, MultipleGamesContract.LayoutState> layoutStates = new HashMap<>();

    /**
     * True if games are opened in real mode.
     */
    private boolean isRealMode;
    /**
     * Set only by the constructor, like pendingGame and isSkipKRiseCheck below; the Model
     * interface gives these three no setters.
     */
    private boolean isThirdGameEnabled;
    private LobbyGameInfo pendingGame;
    private boolean isSkipBrokenGameCheck;
    private boolean isSkipKRiseCheck;

    //region Constructor
    public MultipleGamesModel(boolean isRealMode, boolean isThirdGameEnabled, LobbyGameInfo pendingGame,
                              boolean skip, boolean skipKrise) {
        this.isRealMode = isRealMode;
        this.isThirdGameEnabled = isThirdGameEnabled;
        this.pendingGame = pendingGame;
        this.isSkipBrokenGameCheck = skip;
        this.isSkipKRiseCheck = skipKrise;
        // Field initializers run before the constructor body, so these keys are 1, 2 and 3, and
        // every slot has a state object from the start.
        layoutStates.put(bigLayout, new MultipleGamesContract.LayoutState());
        layoutStates.put(rightSmallLayout, new MultipleGamesContract.LayoutState());
        layoutStates.put(leftSmallLayout, new MultipleGamesContract.LayoutState());
    }
    //endregion

    //region Model methods
    @Override
    public LobbyGameInfo getPendingGame() {
        return pendingGame;
    }

    @Override
    public int getBigLayout() {
        return bigLayout;
    }

    @Override
    public void setBigLayout(@MultipleGamesContract.Layout int layout) {
        bigLayout = layout;
    }

    @Override
    public int getRightSmallLayout() {
        return rightSmallLayout;
    }

    @Override
    public void setRightSmallLayout(@MultipleGamesContract.Layout int layout) {
        rightSmallLayout = layout;
    }

    @Override
    public int getLeftSmallLayout() {
        return leftSmallLayout;
    }

    @Override
    public void setLeftSmallLayout(@MultipleGamesContract.Layout int layout) {
        leftSmallLayout = layout;
    }

    @Override
    public boolean isRealMode() {
        return isRealMode;
    }

    @Override
    public void setRealMode(boolean isRealMode) {
        this.isRealMode = isRealMode;
    }

    @Override
    public boolean isThirdGameEnabled() {
        return isThirdGameEnabled;
    }

    @Override
    public boolean isSmallLayout(@MultipleGamesContract.Layout int position) {
        // With the defaults (left 3, right 2), positions 2 and 3 give true and 1 gives false; an
        // id that matches neither field, such as 0, also gives false.
        return position == leftSmallLayout || position == rightSmallLayout;
    }

    @Override
    public MultipleGamesContract.LayoutState getBigLayoutState() {
        // Looks up the state through the current id, so after setBigLayout(2) this returns the
        // state that was first created for slot 2.
        return layoutStates.get(bigLayout);
    }

    @Override
    public MultipleGamesContract.LayoutState getRightSmallLayoutState() {
        return layoutStates.get(rightSmallLayout);
    }

    @Override
    public MultipleGamesContract.LayoutState getLeftSmallLayoutState() {
        return layoutStates.get(leftSmallLayout);
    }

    @Override
    public MultipleGamesContract.LayoutState getLayoutState(int position) {
        return layoutStates.get(position);
    }

    @Override
    public Map<Integer, MultipleGamesContract.LayoutState> getLayoutStates() {
        // Returns the live map, so a caller's puts or removes change what every state getter
        // returns.
        return layoutStates;
    }

    @Override
    public boolean isSkipBrokenGameCheck() {
        return isSkipBrokenGameCheck;
    }

    @Override
    public boolean isSkipKRiseCheck() {
        return isSkipKRiseCheck;
    }

    @Override
    public void setSkipBrokenGameCheck(boolean isSkip) {
        this.isSkipBrokenGameCheck = isSkip;
    }
    //endregion
}
