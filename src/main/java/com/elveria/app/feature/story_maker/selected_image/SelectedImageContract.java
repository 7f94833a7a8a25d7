/*
 * Pairs a view that can display an image path with a presenter that copies files for the
 * selected-image screen.
 */
package com.elveria.app.feature.story_maker.selected_image;

import com.elveria.app.mvp.MvpPresenter;
import com.elveria.app.mvp.ViewHost;

public interface SelectedImageContract {

    interface View2 extends ViewHost {
        void showImage(String path);
    }

    interface Presenter extends MvpPresenter<View2> {
        void copyFile(String source, String dest);
    }
}
