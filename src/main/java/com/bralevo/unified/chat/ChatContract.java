/*
 * Groups the chat screen's view, navigator and presenter interfaces, which ChatFragment,
 * ChatActivity and ChatPresenter implement.
 */
package com.bralevo.unified.chat;

import com.bralevo.unified.ui.INavigator;
import com.bralevo.unified.ui.IPresenter;
import com.bralevo.unified.ui.IView;

public interface ChatContract {

    interface View extends IView {

        void showProgress();

        void hideProgress();

        void showChat(android.view.View view);

        void showError();
    }

    interface Navigator extends INavigator {

        void closeCurrentScreen();
    }

    interface Presenter extends IPresenter {

        void onErrorClosed();
    }
}
