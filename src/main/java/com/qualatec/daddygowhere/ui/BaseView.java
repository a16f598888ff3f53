package com.qualatec.daddygowhere.ui;

/**
 * View的基类
 */
public interface BaseView<T> {
    /**
     * @param presenter 当前View的Presenter
     */
    void setPresenter(T presenter);
}
