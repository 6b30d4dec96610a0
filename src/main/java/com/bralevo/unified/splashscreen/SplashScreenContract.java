package com.bralevo.unified.splashscreen;

import android.content.Context;
import android.os.Bundle;

import com.bralevo.middle.location.strategy.LocationNotEnabledException;
import com.bralevo.unified.commons.model.LobbyGameInfo;

import java.util.List;

import rx.functions.Action1;

/**
 * Contract of the start screen: the view shows loading, error and permission states, the navigator
 * leaves for the next screen, and the presenter drives the initial config loading.
 */
public final class SplashScreenContract {

    private SplashScreenContract() {
    }

    public interface View {

        void showLoadingScreen(boolean showFirstLaunchText);

        void showPermissionsDenied(String[] permissionGroupNames);

        void showBlockedCountry();

        void showUnknownCountry();

        void showLocationNotEnabled(LocationNotEnabledException throwable);

        /**
         * A blank message shows the cannot-connect text.
         */
        void showRetry(String message);

        void showNoInternetError();

        void showCannotConnectToServerError();

        void playSplashVideo(String path);

        void showAutoRemovalDialog(List<LobbyGameInfo> games);

        void requestContext(Action1<Context> action);
    }

    public interface Navigator {

        void closeApplication();

        void closeCurrentScreen();

        void navigateToMainScreen();

        void navigateToSettings();

        void navigateToGameDetailsScreen(String gameId);

        void navigateToUpdateScreen(boolean isForceUpdate, boolean isGooglePlayUpdate);

        void navigateToPush(Bundle pushBundle);

        void navigateToApplicationInfo();

        void navigateToLanguageSelector();

        void navigateToLogin();

        void navigateToMaintenancePage(String url);

        /**
         * Used when the regulation asks for login on start: the login is shown over the lobby.
         */
        default void navigateToWelcomeScreen() {
            navigateToLogin();
        }
    }

    public interface Presenter {

        void onResume();

        void onPause();

        void onBackPressed();

        void onEnableServicesClicked();

        void retryClicked();

        void splashVideoFinished();

        void goToSettingsClicked();

        /**
         * isContinue is true when the player chose to go on without the optional update.
         */
        void onBackFromUpdateScreen(boolean isContinue);

        void removeGames(List<LobbyGameInfo> toBeRemoved);

        void navigateToNextScreen();
    }
}
