/*
 * Builds the advisor's tab tree from GameAdvisorData and carries it across Parcels. create walks
 * the data tabs recursively and turns each one into a GamesItem, WebItem or TabsItem, dropping
 * tabs that hold nothing, then selects the first root item. Every kind shares Item's fields and
 * parcel layout. The item type is written first, so Item.CREATOR can rebuild each entry as the
 * subclass it was saved as. A TabsItem tracks its active child by index, separately from each
 * child's selected flag.
 */
package com.bralevo.unified.gameadvisor;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bralevo.middle.lobby.LobbyRepository;
import com.bralevo.middle.model.gameadvisor.GameAdvisorData;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.model.LobbyGameInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class GameAdvisorModel implements Parcelable {

    public static final Creator<GameAdvisorModel> CREATOR = new Creator<GameAdvisorModel>() {
        @Override
        public GameAdvisorModel createFromParcel(Parcel source) {
            return new GameAdvisorModel(source);
        }

        @Override
        public GameAdvisorModel[] newArray(int size) {
            return new GameAdvisorModel[size];
        }
    };
    /**
     * Item kinds; the value is also the first field of each parcelled item.
     */
    public static final int ITEM_TYPE_TABS = 1;
    public static final int ITEM_TYPE_WEB = 2;
    public static final int ITEM_TYPE_GAMES = 3;

    @IntDef({ITEM_TYPE_TABS, ITEM_TYPE_WEB, ITEM_TYPE_GAMES})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ItemType {}

    private final List<Item> rootItemList;
    /**
     * Id of the root item that getSimilarGamesItem returns.
     */
    private String SIMILAR_GAMES = "similarGames";

    private static final String KEY_TAB_NAME_PREFIX = "LOBBY_GAME_ADVISOR_TAB_";

    private GameAdvisorModel(List<Item> rootItemList) {
        this.rootItemList = rootItemList;
    }

    /**
     * Reads back exactly the list that writeToParcel writes.
     */
    private GameAdvisorModel(Parcel in) {
        // Item.CREATOR rebuilds each unparcelled item as the kind its item type names.
        rootItemList = in.createTypedArrayList(Item.CREATOR);
    }

    public static GameAdvisorModel create(@NonNull LobbyRepository lobbyRepository,
                                          @NonNull String gameId,
                                          @NonNull GameAdvisorData data) {
        // A null or empty tab list gives an empty model with nothing selected.
        List<Item> itemList = new ArrayList<>(data.tabList != null ? data.tabList.size() : 0);
        if (data.tabList != null) {
            for (GameAdvisorData.Tab tab : data.tabList){
                processDataTab(lobbyRepository, gameId, tab, itemList);
            }
        }
        if (!itemList.isEmpty()) {
            itemList.get(0).setSelected(true);
        }
        return new GameAdvisorModel(itemList);
    }

    private static void processDataTab(LobbyRepository lobbyRepository, String gameId, GameAdvisorData.Tab dataTab, List<Item> itemList) {
        // A missing translation is detected when I18N returns the key unchanged. Example: for id
        // "top" the key is "LOBBY_GAME_ADVISOR_TAB_top"; if that same string comes back, the data
        // name is used, then the id, then an empty string. A null id still yields the key
        // "LOBBY_GAME_ADVISOR_TAB_null".
        String tabNameKey = KEY_TAB_NAME_PREFIX + dataTab.id;
        String tabName = I18N.get(tabNameKey);
        if (tabNameKey.equals(tabName)) {
            if (!TextUtils.isEmpty(dataTab.name)) {
                tabName = dataTab.name;
            } else if (dataTab.id != null) {
                tabName = dataTab.id;
            } else {
                tabName = "";
            }
        }

        // A non-empty game list wins over a url, which wins over sub-tabs. A tab with none of
        // these is dropped.
        if (dataTab.gameList != null && !dataTab.gameList.isEmpty()) {
            List<LobbyGameInfo> gameInfoList = new ArrayList<>();
            for (GameAdvisorData.Game game : dataTab.gameList) {
                // The game the advisor was opened for is left out, as are ids the repository
                // doesn't know. The GamesItem is still added even if its list ends up empty.
                if (!gameId.equals(game.id)) {
                    LobbyGameInfo gameInfo = lobbyRepository.getLobbyGame(game.id);
                    if (gameInfo != null) {
                        gameInfoList.add(gameInfo);
                    }
                }
            }
            GamesItem gamesItem = new GamesItem(tabName, dataTab.id, gameInfoList);
            itemList.add(gamesItem);
        } else if (dataTab.url != null) {
            WebItem webItem = new WebItem(tabName, dataTab.id, dataTab.url);
            itemList.add(webItem);
        } else if (dataTab.tabList != null && !dataTab.tabList.isEmpty()) {
            List<Item> subItemList = new ArrayList<>(dataTab.tabList.size());
            for (GameAdvisorData.Tab subTab : dataTab.tabList){
                processDataTab(lobbyRepository, gameId, subTab, subItemList);
            }
            if (!subItemList.isEmpty()) {
                TabsItem tabsItem = new TabsItem(tabName, dataTab.id, subItemList);
                itemList.add(tabsItem);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(rootItemList);
    }

    public List<Item> getRootItemList() {
        return rootItemList;
    }

    public List<Item> getSimilarGamesItem() {
        // The result holds at most one item, the first root item whose id matches, and is empty
        // when none does.
        List<Item> list = new ArrayList<>();
        for(Item i: rootItemList) {
            if(SIMILAR_GAMES.equals(i.getId())){
                list.add(i);
                break;
            }
        }
        return list;
    }

    public static class Item implements Parcelable {

        public static final Creator<Item> CREATOR = new Creator<Item>() {
            @Override
            public Item createFromParcel(Parcel source) {
                // The item type, written first, picks the kind the item is rebuilt as, so a restored
                // item casts as the one that was saved.
                int position = source.dataPosition();
                // The type is peeked and the position rewound, because Item(Parcel) reads the type
                // again as its first field.
                int itemType = source.readInt();
                source.setDataPosition(position);
                switch (itemType) {
                    case ITEM_TYPE_TABS:
                        return new TabsItem(source);
                    case ITEM_TYPE_WEB:
                        return new WebItem(source);
                    case ITEM_TYPE_GAMES:
                        return new GamesItem(source);
                    default:
                        // Unknown types come back as a plain Item.
                        return new Item(source);
                }
            }

            @Override
            public Item[] newArray(int size) {
                return new Item[size];
            }
        };
        /**
         * activeSubItemIndex holds this value until setActiveSubItem is called.
         */
        protected static final int NONE_SELECTED_INDEX = -1;
        private final int itemType;
        private String id;
        private final String name;
        protected final List<Item> itemList;
        protected final String url;
        protected final List<LobbyGameInfo> gameInfoList;
        private boolean isSelected;
        protected int activeSubItemIndex;

        protected Item(@ItemType int itemType, @NonNull String name, String id, @Nullable List<Item> itemList, @Nullable String url, @Nullable List<LobbyGameInfo> gameInfoList) {
            this.itemType = itemType;
            this.id = id;
            this.name = name;
            this.itemList = itemList;
            this.url = url;
            this.gameInfoList = gameInfoList;
            this.isSelected = false;
            this.activeSubItemIndex = NONE_SELECTED_INDEX;
        }

        protected Item(Parcel in) {
            //noinspection WrongConstant
            this.itemType = in.readInt();
            this.id = in.readString();
            this.name = in.readString();
            // Children go through the same CREATOR, so nested subclasses survive at every level.
            this.itemList = in.createTypedArrayList(CREATOR);
            this.url = in.readString();
            this.gameInfoList = in.createTypedArrayList(LobbyGameInfo.CREATOR);
            this.isSelected = in.readByte() != 0;
            this.activeSubItemIndex = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.itemType);
            dest.writeString(id);
            dest.writeString(this.name);
            dest.writeTypedList(this.itemList);
            dest.writeString(this.url);
            dest.writeTypedList(this.gameInfoList);
            dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
            dest.writeInt(this.activeSubItemIndex);
        }

        public @ItemType int getItemType() {
            return itemType;
        }

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }

    }

    public static class TabsItem extends Item {

        private TabsItem(@NonNull String name, @Nullable String id, @NonNull List<Item> itemList) {
            super(ITEM_TYPE_TABS, name, id, itemList, null, null);
            // Marking the first child selected leaves activeSubItemIndex at -1, so
            // getActiveSubItem returns null until setActiveSubItem is called.
            if (!itemList.isEmpty()) {
                itemList.get(0).setSelected(true);
            }
        }

        private TabsItem(Parcel in) {
            super(in);
        }

        public List<Item> getSubItemList() {
            return itemList;
        }

        /**
         * @return null, if sub-item not selected
         */
        public @Nullable
        Item getActiveSubItem() {
            // Any non-negative index is one that setActiveSubItem got from indexOf on this same
            // list.
            return activeSubItemIndex != NONE_SELECTED_INDEX ? itemList.get(activeSubItemIndex) : null;
        }

        public void setActiveSubItem(@Nullable Item activeSubItem) {
            // indexOf matches by equals, and Item doesn't override it, so this is an identity
            // match. Null or a foreign item gives -1, which clears every child's selected flag and
            // makes getActiveSubItem return null.
            activeSubItemIndex = itemList.indexOf(activeSubItem);
            for (int index = 0; index < itemList.size(); ++index) {
                itemList.get(index).setSelected(index == activeSubItemIndex);
            }
        }

    }

    public static class WebItem extends Item {

        private WebItem(@NonNull String name, @Nullable String id, @NonNull String url) {
            super(ITEM_TYPE_WEB, name, id, null, url, null);
        }

        private WebItem(Parcel in) {
            super(in);
        }

        public String getUrl() {
            return url;
        }

    }

    public static class GamesItem extends Item {

        private GamesItem(@NonNull String name, @Nullable String id, @NonNull List<LobbyGameInfo> gameInfoList) {
            super(ITEM_TYPE_GAMES, name, id, null, null, gameInfoList);
        }

        private GamesItem(Parcel in) {
            super(in);
        }

        public List<LobbyGameInfo> getGameInfoList() {
            return gameInfoList;
        }

    }

}
