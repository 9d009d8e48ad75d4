/*
 * Launches the app behind a tapped search result. The view's tag holds the ItemInfo; a search
 * event is reported, and then the app's activity is started in a new task from the page's context.
 */
package com.lanvafen.v8launcher.widget;

import android.content.Intent;
import android.view.View;

import com.lanvafen.v8launcher.data.ItemInfo;
import com.lanvafen.v8launcher.utils.StatisticHelper;

class SearchResultClickListener implements View.OnClickListener {

	final SearchPage page;

	SearchResultClickListener(SearchPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		ItemInfo info = (ItemInfo) v.getTag();
		// Taps on views with no tag do nothing.
		if (info != null) {

			StatisticHelper.reportEvent("APP_SEARCH");

			Intent launch = new Intent();
			launch.setClassName(info.packageName, info.activityName);
			launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			if (launch != null) {
				page.getContext().startActivity(launch);
			}
		}
	}

}
