/*
 * Contract for presenters: attachView connects a view, and detachView releases it.
 */
package com.elveria.app.mvp;

public interface MvpPresenter<ViewT> {

    void attachView(ViewT view);

    void detachView();
}
