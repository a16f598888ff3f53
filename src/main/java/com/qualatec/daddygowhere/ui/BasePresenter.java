/*
 * Base contract for presenters: a single start() entry point.
 */
package com.qualatec.daddygowhere.ui;

/**
 * Presenter的基类
 */
public interface BasePresenter {
    void start();
}
