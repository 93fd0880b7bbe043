package app.ui;

/**
 * The open source libraries screen as HomePresenter drives it.
 */
public interface OpenSourceView {
    void showLoading();
    void hideLoading();
    void setupToolbar();
    void setupLibraryList();
}
