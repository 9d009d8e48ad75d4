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
		} else {
			where = TextUtils.isEmpty(selection) ? "_id=?" : "_id=? AND (" + selection + ")";
			int extra = selectionArgs == null ? 0 : selectionArgs.length;
			args = new String[1 + extra];
			args[0] = String.valueOf(ContentUris.parseId(uri));
			if (extra > 0) {
				System.arraycopy(selectionArgs, 0, args, 1, extra);
			}
		}
	}

	QueryParams(Uri uri) {
		this(uri, null, null);
	}
}
