/*
 * Copies the chosen image into the story file and, once the copy succeeds, asks the view to
 * display the copy. If copying throws IOException, the stack trace is printed and nothing is
 * shown.
 */
package com.elveria.app.feature.story_maker.selected_image;

import com.elveria.app.mvp.BasePresenter;
import com.elveria.lib.util.FileUtils;

import java.io.File;
import java.io.IOException;

public class SelectedImagePresenter extends BasePresenter<SelectedImageContract.View2> implements SelectedImageContract.Presenter {

    public SelectedImagePresenter(SelectedImageContract.View2 view) {
        // Assigning view here instead of through attachView lets copyFile show the image during
        // onCreate.
        this.view = view;
    }

    @Override
    public void copyFile(String source, String dest) {
        try {
            FileUtils.copyFile(new File(source), new File(dest));
            if (view != null) view.showImage(dest);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
