/*
 * Models the game advisor response as Gson reads it. Each tab may carry a url, a list of games and
 * its own nested tab list under the same "tabs" key as the root, so tabs form a tree of any depth.
 * All fields are public and final.
 */
package com.bralevo.middle.model.gameadvisor;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The game advisor tabs the server sends for a game. A tab holds games, a web page or sub-tabs.
 */
public class GameAdvisorData {

    @SerializedName("tabs")
    public final List<Tab> tabList;

    public GameAdvisorData(List<Tab> tabList) {
        this.tabList = tabList;
    }

    public static class Tab {
        @SerializedName("id")
        public final String id;

        @SerializedName("name")
        public final String name;

        @SerializedName("url")
        public final String url;

        @SerializedName("games")
        public final List<Game> gameList;

        /**
         * This uses the same JSON key and element type as the root list, so the nesting can repeat
         * at every level.
         */
        @SerializedName("tabs")
        public final List<Tab> tabList;

        public Tab(String id, String name, String url, List<Game> gameList, List<Tab> tabList) {
            this.id = id;
            this.name = name;
            this.url = url;
            this.gameList = gameList;
            this.tabList = tabList;
        }
    }

    public static class Game {
        @SerializedName("id")
        public final String id;

        public Game(String id) {
            this.id = id;
        }
    }
}
