/*
 * Shows one of several informational web pages, chosen by a numeric page type. The type comes from
 * a deep link host or from an int extra. Some types load a server URL built from string resources,
 * while others fetch HTML in the background and render it directly. The terms-of-service type can
 * show an accept button and blocks leaving until the terms are accepted. Type 12 hides the toolbar
 * and closes the whole task on back.
 */
package com.peltevio.activity;

import app.api.ApiException;
import app.api.MenuRoutes;
import app.api.UserApi;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;

import app.repository.UserStore;

import com.peltevio.R;

public class CakeWebView extends BaseActivity {
	private WebView webView;
	private boolean termsAccepted;
	private int pageType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Type 4 has no case of its own, so it gets the fallback title and the about page. When a
		// link is present, the type extra is ignored, and any host other than ldvterms keeps type
		// 4.
		this.pageType = 4;
		Uri data = this.getIntent().getData();
		if (data != null) {
			if (data.getHost().equals("ldvterms")) {
				this.pageType = 10;
			}
		} else {
			this.pageType = this.getIntent().getIntExtra("type", 4);
		}

		// True when nobody is logged in or the current user has already accepted. It is read by
		// canLeave and by the accept-button check.
		this.termsAccepted = !(new UserApi(this)).isLoggedIn() || (new UserStore()).findCurrentUser().hasAcceptedTerms();
		this.setContentView(R.layout.activity_web_page);
		Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
		// Captures the final type for the anonymous client below.
		final int loadedType = this.pageType;
		if (this.pageType != 12) {
			this.setSupportActionBar(toolbar);
			if (this.getSupportActionBar() != null) {
				this.getSupportActionBar().setTitle(this.getTitleRes(this.pageType));
				this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				this.getSupportActionBar().setDisplayShowHomeEnabled(true);
			}
		} else {
			toolbar.setVisibility(View.GONE);
		}

		final Button acceptButton = (Button) this.findViewById(R.id.accept_btn);
		this.webView = (WebView) this.findViewById(R.id.webview);
		this.webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Only the fully loaded state hides the status text and spinner, and only then can
				// the accept button appear.
				if (progress == 100) {
					CakeWebView.this.hideLoadingViews();
					// Logged-in users who have not accepted the terms yet may accept them here
					if (loadedType == 2 && !CakeWebView.this.termsAccepted && (new UserApi(CakeWebView.this)).isLoggedIn()) {
						acceptButton.setVisibility(View.VISIBLE);
					}
				}

			}
		});
		this.loadPage(this.pageType);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// This case has no break, so it falls through to default. Every item returns true,
			// including home when leaving is blocked.
			case android.R.id.home: {
				if (this.canLeave()) {
					this.finish();
				}
			}
			default: {
				return true;
			}
		}
	}

	@Override
	protected boolean isAccessAllowed() {
		return false;
	}

	private int getTitleRes(int menuType) {
		int titleRes;
		switch (menuType) {
			case 1: {
				titleRes = R.string.privacy_policy;
				break;
			}
			case 2: {
				titleRes = R.string.terms_of_service;
				break;
			}
			case 5: {
				titleRes = R.string.cake_and_my_venue;
				break;
			}
			case 6: {
				titleRes = R.string.referring_customers_friends;
				break;
			}
			case 7: {
				titleRes = R.string.referring_venues;
				break;
			}
			case 8: {
				titleRes = R.string.my_discounts;
				break;
			}
			case 9: {
				titleRes = R.string.get_in_touch_staff;
				break;
			}
			case 10: {
				titleRes = R.string.terms_and_conditions;
				break;
			}
			case 11: {
				titleRes = R.string.faq;
				break;
			}
			case 13: {
				titleRes = R.string.new_terms_title;
				break;
			}
			// Types 3, 4 and 12 end up here. Type 12 never shows it, because its toolbar is
			// hidden.
			default: {
				titleRes = R.string.oops_title;
			}
		}

		return titleRes;
	}

	private void loadPage(int menuType) {
		switch (menuType) {
			case 1: {
				this.webView.loadUrl(this.getString(R.string.server_url) + this.getString(this.getPathRes(menuType)));
				break;
			}
			case 2: {
				this.webView.loadUrl(this.getString(R.string.server_url) + this.getString(this.getPathRes(menuType)));
				break;
			}
			// Types 5 to 9 fetch page HTML through LoadPageTask instead of loading a URL. Those
			// are the types getPathRes does not cover.
			case 5: {
				(new LoadPageTask()).execute(menuType);
				break;
			}
			case 6: {
				(new LoadPageTask()).execute(menuType);
				break;
			}
			case 7: {
				(new LoadPageTask()).execute(menuType);
				break;
			}
			case 8: {
				(new LoadPageTask()).execute(menuType);
				break;
			}
			case 9: {
				(new LoadPageTask()).execute(menuType);
				break;
			}
			case 10: {
				this.webView.loadUrl(this.getString(R.string.server_url) + this.getString(this.getPathRes(menuType)));
				break;
			}
			case 11: {
				this.webView.loadUrl(this.getString(R.string.server_url) + this.getString(this.getPathRes(menuType)));
				break;
			}
			case 12: {
				this.webView.loadUrl(this.getString(R.string.server_url) + this.getString(this.getPathRes(menuType)));
				break;
			}
			case 13: {
				this.webView.loadUrl(this.getString(R.string.server_url) + this.getString(this.getPathRes(menuType)));
				break;
			}
			default: {
				this.webView.loadUrl(this.getString(R.string.server_url) + this.getString(R.string.about_path));
			}
		}

	}

	private int getPathRes(int menuType) {
		int pathRes;
		switch (menuType) {
			case 1: {
				pathRes = R.string.privacy_path;
				break;
			}
			case 2: {
				pathRes = R.string.terms_path;
				break;
			}
			case 10: {
				pathRes = R.string.cake_plus_terms_path;
				break;
			}
			case 11: {
				pathRes = R.string.faq_path;
				break;
			}
			// Types 12 and 13 load the same page and differ only in their title and toolbar.
			case 12: {
				pathRes = R.string.upgrade_path;
				break;
			}
			case 13: {
				pathRes = R.string.upgrade_path;
				break;
			}
			default: {
				pathRes = R.string.about_path;
			}
		}

		return pathRes;
	}

	private void hideLoadingViews() {
		this.findViewById(R.id.status_text).setVisibility(View.GONE);
		this.findViewById(R.id.spinner).setVisibility(View.GONE);
	}

	// The terms page can only be left once the terms are accepted
	private boolean canLeave() {
		return this.pageType != 2 || this.termsAccepted;
	}

	public void acceptBtnClicked(View view) {
		(new AcceptTermsTask()).execute();
	}

	@Override
	public void onBackPressed() {
		if (this.canLeave()) {
			// Type 12 closes this activity together with those below it in the task, instead of
			// returning to a previous screen.
			if (this.pageType == 12) {
				this.finishAffinity();
			} else {
				super.onBackPressed();
			}
		}

	}

	private class LoadPageTask extends AsyncTask<Integer, Void, String> {
		@Override
		protected String doInBackground(Integer... params) {
			String pageHtml;
			try {
				pageHtml = (new MenuRoutes(CakeWebView.this, "staff")).getMenuPath(params[0]);
			} catch (ApiException e) {
				e.printStackTrace();
				// The single letter e stands for failure, so a server response that is exactly e
				// is also treated as an error.
				pageHtml = "e";
			}

			return pageHtml;
		}

		@Override
		protected void onPostExecute(String pageHtml) {
			super.onPostExecute(pageHtml);
			if (!pageHtml.equals("e")) {
				CakeWebView.this.webView.loadDataWithBaseURL(null, pageHtml, "text/html", "UTF-8", null);
			} else {
				// On failure, the about page is loaded, as for unknown types.
				CakeWebView.this.webView.loadUrl(CakeWebView.this.getString(R.string.server_url) + CakeWebView.this.getString(R.string.about_path));
			}

		}
	}

	private class AcceptTermsTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				(new UserApi(CakeWebView.this)).acceptTerms();
			} catch (ApiException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			(new UserStore()).acceptTerms(CakeWebView.this);
			CakeWebView.this.finish();
		}
	}
}
