package com.bralevo.unified.about;

import com.bralevo.middle.lobby.model.AboutInfo;
import com.bralevo.unified.header.HeaderContract;
import com.bralevo.unified.ui.IView;

/**
 * Contract of the about screen.
 */
public final class AboutContract {

    private AboutContract() {
        //hidden
    }

    public interface View extends IView {

        void showInfo(AboutInfo aboutInfo);
    }

    public interface Presenter extends HeaderContract.Presenter {
    }

    public interface Navigator extends HeaderContract.Navigator {
    }
}
