package com.bralevo.unified.main.openedcategory.gametile;

/**
 * Tile format of an opened category section, read from the section's tile id.
 */
public enum GameTileType {
    TILE_10x10("10x10", IGameItemView.Type.TILE_10x10),
    TILE_15x10("15x10", IGameItemView.Type.TILE_15x10),
    TILE_20x10("20x10", IGameItemView.Type.TILE_20x10),
    TILE_15x20("15x20", IGameItemView.Type.TILE_15x20),
    TILE_30x10("30x10", IGameItemView.Type.TILE_30x10),
    TILE_30x05("30x5", IGameItemView.Type.TILE_30x05);

    private final String size;
    private final IGameItemView.Type itemType;

    GameTileType(String size, IGameItemView.Type itemType) {
        this.size = size;
        this.itemType = itemType;
    }

    public IGameItemView.Type getItemType() {
        return itemType;
    }

    /**
     * The tile id names the size after its last ':' or '_', for example "game_tile:15x10" or
     * "tile_30x05". A null or unknown id gives TILE_10x10.
     */
    public static GameTileType fromTileId(String tileId) {
        if (tileId != null) {
            String id = tileId.toLowerCase();
            int separator = Math.max(id.lastIndexOf(':'), id.lastIndexOf('_'));
            String size = separator >= 0 ? id.substring(separator + 1) : id;
            // "30x05" and "30x5" name the same format.
            size = size.replace("x0", "x");
            for (GameTileType type : values()) {
                if (type.size.replace("x0", "x").equals(size)) {
                    return type;
                }
            }
        }
        return TILE_10x10;
    }
}
