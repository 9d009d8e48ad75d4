package com.lanvafen.v8launcher.data;

import android.content.ContentUris;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The table named by a content URI's first path segment and the selection for it; a second
 * segment is a row id and narrows the selection to that _id.
 */
class QueryParams {
	public final String table;
	public final String where;
	public final String[] args;

	QueryParams(Uri uri, String selection, String[] selectionArgs) {
		table = uri.getPathSegments().get(0);
		if (uri.getPathSegments().size() == 1) {
			where = selection;
			args = selectionArgs;
		} else if (TextUtils.isEmpty(selection)) {
			where = "_id=" + ContentUris.parseId(uri);
			args = null;
		} else {
			throw new UnsupportedOperationException("a row URI takes no selection: " + uri);
		}
	}

	QueryParams(Uri uri) {
		if (uri.getPathSegments().size() != 1) {
			throw new IllegalArgumentException("not a table URI: " + uri);
		}
		table = uri.getPathSegments().get(0);
		where = null;
		args = null;
	}
}
