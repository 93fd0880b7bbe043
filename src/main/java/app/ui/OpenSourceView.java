/*
 * Declares the four calls a presenter makes on the open source libraries screen.
 */
package app.ui;

/**
 * The open source libraries screen as OpenSourcePresenter drives it.
 */
public interface OpenSourceView {
    void showLoading();
    void hideLoading();
    void setupToolbar();
    void setupLibraryList();
}
