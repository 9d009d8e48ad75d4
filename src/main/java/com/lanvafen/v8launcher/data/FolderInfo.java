/*
 * Represents a desktop folder (id, title, page and slot, icon bitmap and contained items) and
 * stores it in the provider's folder table, keeping the icon as PNG bytes. saveFolder updates or
 * inserts the row keyed by folder_id, and deletes that row instead when the folder has no items.
 * loadFolders reads every row back and decodes the icons, but leaves items null. renderPreview
 * draws up to nine items onto a page-sized bitmap and scales it onto a translucent rounded square
 * of icon size; removeItemsByPackage redraws it after removals. Rendering needs
 * ScreenMetrics.initialize to have run, since every size comes from it.
 */
package com.lanvafen.v8launcher.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;

import com.lanvafen.v8launcher.utils.AppConfig;
import com.lanvafen.v8launcher.utils.ScreenMetrics;
import com.lanvafen.v8launcher.widget.DesktopItem;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class FolderInfo {
	/**
	 * Projection shared by the query in saveFolder and the one in loadFolders.
	 */
	private static String[] columns = new String[] { "_id", "folder_id", "title", "icon", "page", "position" };

	public long folderId;
	public String title;
	public int page;
	public int position;
	public Bitmap icon;
	/**
	 * Null until the first addItem; renderPreview and removeItemsByPackage need it to be non-null.
	 */
	public ArrayList<ItemInfo> items;

	public int savedPage;
	public int savedPosition;

	public FolderInfo() {
		// Starts from the current time in milliseconds; loadFolders replaces it with the stored
		// id.
		folderId = System.currentTimeMillis();
	}

	/**
	 * Deletes every folder row at this slot, whatever its folder_id.
	 */
	public static void deleteAt(Context context, int page, int position) {
		ContentResolver resolver = context.getContentResolver();
		String where = "page=" + page + " and position=" + position;
		resolver.delete(Provider.FOLDER_INFO_URI, where, null);
	}

	public static void saveFolder(Context context, FolderInfo folderInfo) {
		if (folderInfo == null)
			return;
		ContentResolver resolver = context.getContentResolver();
		// With no items, the folder's own row is removed rather than saved; the folder_id
		// condition leaves any other folder at the slot untouched.
		if (folderInfo.items == null || folderInfo.items.size() == 0) {
			String where = "page=" + folderInfo.page + " and position=" + folderInfo.position + " and folder_id=" + folderInfo.folderId;
			resolver.delete(Provider.FOLDER_INFO_URI, where, null);
		} else {
			ContentValues values = new ContentValues();
			values.put("title", folderInfo.title);
			values.put("folder_id", folderInfo.folderId);
			values.put("page", folderInfo.page);
			values.put("position", folderInfo.position);
			values.put("icon", encodeIcon(folderInfo.icon));

			String where = "folder_id=" + folderInfo.folderId;
			// Update every row with this folder_id if one exists, otherwise insert a new row.
			Cursor cursor = resolver.query(Provider.FOLDER_INFO_URI, columns, where, null, null);
			// A null cursor falls back to an insert and skips the slot cleanup below.
			if (cursor == null) {
				resolver.insert(Provider.FOLDER_INFO_URI, values);
			} else {
				if (cursor.getCount() != 0) {
					resolver.update(Provider.FOLDER_INFO_URI, values, where, null);
				} else {
					resolver.insert(Provider.FOLDER_INFO_URI, values);
				}
				cursor.close();

				// Remove any other folder that occupied the same slot
				where = "page=" + folderInfo.page + " and position=" + folderInfo.position + " and folder_id!=" + folderInfo.folderId;
				resolver.delete(Provider.FOLDER_INFO_URI, where, null);

				ItemInfo.deleteItem(context, folderInfo.page, folderInfo.position, -1L);
			}
		}
	}

	private static byte[] encodeIcon(Bitmap icon) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument has no effect; icon must be non-null here.
		icon.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] buff = baos.toByteArray();
		try {
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buff;
	}

	/**
	 * Returns null, not an empty list, when the query fails or finds no rows; elements are
	 * FolderInfo.
	 */
	public static ArrayList loadFolders(Context context) {
		ArrayList list = null;
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(Provider.FOLDER_INFO_URI, columns, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				list = new ArrayList();
				do {
					FolderInfo info = new FolderInfo();
					info.title = cursor.getString(cursor.getColumnIndex("title"));
					info.folderId = cursor.getLong(cursor.getColumnIndex("folder_id"));
					info.page = cursor.getInt(cursor.getColumnIndex("page"));
					info.position = cursor.getInt(cursor.getColumnIndex("position"));
					// Copies of the slot as read from storage; only this method sets them.
					info.savedPage = info.page;
					info.savedPosition = info.position;
					byte[] buff = cursor.getBlob(cursor.getColumnIndex("icon"));
					// decodeByteArray returns null for undecodable data, which leaves the icon
					// null.
					Bitmap bitmap = BitmapFactory.decodeByteArray(buff, 0, buff.length);
					info.icon = bitmap;
					list.add(info);
				} while (cursor.moveToNext());
				cursor.close();
			} else {
				cursor.close();
			}
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	public Bitmap renderPreview(Context context) {
		int pageWidth = ScreenMetrics.getFolderBgWidth();
		int pageHeight = ScreenMetrics.getFolderBgHeight();
		int previewWidth = ScreenMetrics.getFolderPageWidth();
		int previewHeight = ScreenMetrics.getFolderPageHeight();
		int itemWidth = ScreenMetrics.getIconWidth();
		int itemHeight = ScreenMetrics.getIconHeight();
		Bitmap bm;
		bm = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		PaintFlagsDrawFilter paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		canvas.setDrawFilter(paintFlagsDrawFilter);

		// Example: previewWidth 300 and itemWidth 60 give an interval of 30, a startX of 15 and a
		// column step of 90, so the columns start at x 15, 105 and 195.
		int intervalWidth = (previewWidth - itemWidth * 3) / 4;
		int startX = intervalWidth / 2;
		int paddingWidth = intervalWidth + itemWidth;
		int paddingHeight = previewHeight / 3;
		// Centers the preview vertically: pageHeight 400 and previewHeight 300 give startY 50,
		// with rows 100 high starting at 50, 150 and 250.
		int startY = pageHeight / 2 - previewHeight / 2;

		// Draw at most the first nine items as a 3x3 grid
		for (int i = 0; i < 9; ++i) {
			if (i >= items.size())
				break;
			ItemInfo itemInfo = items.get(i);
			Rect rect = new Rect();
			int row = i / 3;
			// With the numbers above, i=5 falls in row 1 and column 2, so its cell runs from x 195
			// to 285 and from y 150 to 250.
			rect.left = (i - row * 3) * paddingWidth + startX;
			rect.right = rect.left + paddingWidth;
			rect.top = startY + row * paddingHeight;
			rect.bottom = rect.top + paddingHeight;
			DesktopItem item = new DesktopItem(context, itemInfo);
			item.drawIcon(canvas, rect);
		}

		// The result is a white rounded square at AppConfig's alpha, with the whole page bitmap
		// scaled down over it.
		Bitmap bmIcon = Bitmap.createBitmap(itemWidth, itemHeight, Bitmap.Config.ARGB_8888);

		Canvas canvasIcon = new Canvas(bmIcon);
		canvasIcon.setDrawFilter(paintFlagsDrawFilter);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setAlpha(AppConfig.getPaintAlpha());
		int round = ScreenMetrics.getIconRound();
		canvasIcon.drawRoundRect(new RectF(0, 0, itemWidth, itemHeight), round, round, paint);
		canvasIcon.drawBitmap(bm, new Rect(0, 0, pageWidth, pageHeight), new Rect(0, 0, itemWidth, itemHeight), null);

		return bmIcon;
	}

	/**
	 * Creates the list on the first add, and sets the item's page and position to -1 before
	 * appending it.
	 */
	public void addItem(ItemInfo itemInfo) {
		if (items == null)
			items = new ArrayList();
		itemInfo.page = -1;
		itemInfo.position = -1;
		items.add(itemInfo);
	}

	public void removeItemsByPackage(String packageName, Context context) {
		boolean changed = false;
		// Matches are collected first and removed afterwards, so the list is not changed while it
		// is being indexed; remove(Object) drops the first equal element.
		ArrayList removes = new ArrayList();
		for (int i = 0; i < items.size(); ++i) {
			ItemInfo itemInfo = items.get(i);
			if (itemInfo.packageName.equals(packageName)) {
				removes.add(itemInfo);
				changed = true;
			}
		}
		for (Iterator it = removes.iterator(); it.hasNext();) {
			ItemInfo itemInfo = (ItemInfo) it.next();
			items.remove(itemInfo);
		}
		// Redraws only if something was removed; an emptied folder renders as the bare translucent
		// square.
		if (changed)
			icon = renderPreview(context);
	}
}
