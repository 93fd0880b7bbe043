/*
 * Sets up the toolbar and the library list once the view exists; onStop has nothing to release.
 */
package app.presenter2;

import app.ui.OpenSourceView;

/**
 * Sets up the open source libraries screen; its list is fixed, so nothing loads.
 */
public class OpenSourcePresenter {

    private OpenSourceView view;

    public OpenSourcePresenter(OpenSourceView view) {
        this.view = view;
    }

    public void onViewCreated() {
        view.setupToolbar();
        view.setupLibraryList();
    }

    public void onStop() {
    }
}
