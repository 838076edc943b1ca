/*
 * Presenter contract that stores a view of type V and returns it later.
 */
package me.torrenor.mobilecg.framework;

public interface IPresenter<V extends IView> {

    void setView(V view);

    V getView();
}
