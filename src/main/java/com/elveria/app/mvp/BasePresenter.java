/*
 * Holds the attached view between attachView and detachView; isViewAttached reports whether view
 * is currently non-null.
 */
package com.elveria.app.mvp;

/**
 * Base Presenter implementation
 */
public class BasePresenter<ViewT> implements MvpPresenter<ViewT> {
    protected ViewT view;

    @Override
    public void attachView(ViewT view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    protected boolean isViewAttached() {
        return view != null;
    }
}
