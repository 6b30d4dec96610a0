/*
 * Declares the favourites requests: each method names the request class it sends, and each
 * argument names a setter of that class to fill. The @ResolverTypes list registers both requests
 * with their success and error replies. A reply comes back as one of these messages rather than as
 * a return value, which is why both methods return void.
 */
package com.bralevo.unified.network.favorites.api;

import com.bralevo.core.client.api.IService;
import com.bralevo.core.client.api.annotations.BindToMethod;
import com.bralevo.core.client.api.annotations.RequestPOJO;
import com.bralevo.core.client.api.annotations.ResolverTypes;
import com.bralevo.unified.network.types.favorites.ChangePlayerFavoritesErrorResponse;
import com.bralevo.unified.network.types.favorites.ChangePlayerFavoritesRequest;
import com.bralevo.unified.network.types.favorites.ChangePlayerFavoritesResponse;
import com.bralevo.unified.network.types.favorites.GetPlayerFavoritesErrorResponse;
import com.bralevo.unified.network.types.favorites.GetPlayerFavoritesRequest;
import com.bralevo.unified.network.types.favorites.GetPlayerFavoritesResponse;

import java.util.List;

/**
 * The player's favourite games kept on the server. Replies arrive as the registered messages.
 */
@ResolverTypes(messages = {
        GetPlayerFavoritesRequest.class,
        GetPlayerFavoritesResponse.class,
        GetPlayerFavoritesErrorResponse.class,

        ChangePlayerFavoritesRequest.class,
        ChangePlayerFavoritesResponse.class,
        ChangePlayerFavoritesErrorResponse.class
})
public interface IFavoritesService extends IService {

    // The setter names in @BindToMethod are plain strings, so renaming a setter on the request
    // class means changing the string here as well.
    @RequestPOJO(GetPlayerFavoritesRequest.class)
    void getPlayerFavorites(@BindToMethod("setCategories") List<String> categories);

    // action is "add" or "remove".
    @RequestPOJO(ChangePlayerFavoritesRequest.class)
    void changePlayerFavorites(@BindToMethod("setAction") String action,
                               @BindToMethod("setGames") List<String> games);
}
