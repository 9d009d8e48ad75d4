/*
 * Keeps the search page in step with its text field. Empty text hides the clear button and the
 * results. Any other text updates the web-search text and the app matches, then shows the results
 * and the clear button.
 */
package com.lanvafen.v8launcher.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class SearchTextWatcher implements TextWatcher {

	final SearchPage page;
	
	SearchTextWatcher(SearchPage p) {
		this.page = p;
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		if(s.toString().length() == 0){
			page.clearButton.setVisibility(View.INVISIBLE);
			page.hideSearchContent();
		}
		else{
			page.updateWebSearchText();
			page.refreshAppResults();
			page.showSearchContent();
			page.clearButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only afterTextChanged reacts to typing; this callback and the next one do nothing.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	
}
