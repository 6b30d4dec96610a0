package com.bralevo.unified.main.categories.gameicons;

import com.bralevo.middle.model.Category;
import com.bralevo.unified.commons.model.LobbyGameInfo;

import java.util.List;

/**
 * A category with the few games its button shows as icons.
 */
public class CategoryRecord {

    public final Category category;
    public final List<LobbyGameInfo> games;

    public CategoryRecord(Category category, List<LobbyGameInfo> games) {
        this.category = category;
        this.games = games;
    }
}
