package com.lanvafen.v8launcher.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.lanvafen.v8launcher.data.FolderInfo;
import com.lanvafen.v8launcher.data.ItemInfo;
import com.lanvafen.v8launcher.utils.ScreenMetrics;
import com.wenyue.ios.nine.launcher.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The home screen: the pages, the dock, the open folder and the dragged icon, and the touches
 * that tap, page, lift, drag, merge and drop icons.
 */
public class WorkSpace extends FrameLayout implements WidgetCallback {
	WorkSpaceHandler handler = new WorkSpaceHandler(this);
	PageContainer pageContainer;
	SlidePage bottomBar;
	FolderLayer folderLayer;
	DragingLayer draggingLayer;
	SlidePage focusPage;
	SlidePage animationTarget;
	DesktopItem currentItem;
	DesktopItem selectedItem;
	DesktopItem hoverItem;
	DesktopItem dragItem;
	DesktopItem pendingDropItem;
	BoostItem boostItem;
	ClockWidget clockItem;
	CalendarIcon calendarItem;
	boolean inFolder;
	boolean animating;
	boolean shaking;
	boolean hasMoved;
	boolean hasDragItem;
	boolean canCheckChange = true;
	boolean folderCreatePending;
	int currentPage;
	int blinkCount;
	int maxBlinkCount = 6;
	int blinkDelay = 150;
	/** Saves run one after another, off the UI thread. */
	final ExecutorService saves = Executors.newSingleThreadExecutor();
	private boolean merged;
	private int downX;
	private int downY;
	private int lastX;
	private int lastY;
	private int rows;

	public WorkSpace(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		pageContainer = findViewById(R.id.workspace_pages);
		bottomBar = findViewById(R.id.dock);
		folderLayer = findViewById(R.id.folder_layer);
		draggingLayer = findViewById(R.id.draging_layer);
		draggingLayer.listener = this;
		folderLayer.setWorkspace(this);
		pageContainer.setWorkspace(this);
		pageContainer.setIndicator(findViewById(R.id.workspace_indicator));
		// A tall screen takes five rows of four, another four of four.
		rows = ScreenMetrics.getScreenHeight() * 10 >= ScreenMetrics.getScreenWidth() * 16 ? 5 : 4;
		// Example: 1080 by 1920 gives 19200 >= 17280, so five rows; 1080 by 1620 gives 16200, so
		// four. The dock is one row of four.
		pageContainer.setGrid(rows, 4);
		bottomBar.setGrid(1, 4);
		// -2 matches the page value that addItem sends to the dock.
		bottomBar.setPageIndex(-2);
		bottomBar.setWorkspace(this);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			pageContainer.reloadPages();
			bottomBar.relayout(false);
			// FolderLayer sizes its pages while this pass lays it out, too late for them to be
			// measured in it: they are measured again in the next.
			post(new Runnable() {
				@Override
				public void run() {
					folderLayer.pageContainer.requestLayout();
				}
			});
		}
	}

	/** Page index, appending empty pages up to it. */
	SlidePage getPage(int index) {
		// Asking for page 5 with two pages appends pages 2 to 5, each numbered by its position.
		// compactPages later drops those left empty.
		while (pageContainer.getTotalPages() <= index) {
			SlidePage page = new SlidePage(getContext());
			page.setGrid(rows, 4);
			page.setPageIndex(pageContainer.getTotalPages());
			page.setWorkspace(this);
			pageContainer.addPage(page);
			page.relayout(false);
		}
		return pageContainer.getPage(index);
	}

	/**
	 * Places an item or folder as its page says: -2 the dock, 0 and up that page and slot, -1 (or
	 * a taken place) the next free slot.
	 */
	public DesktopItem addItem(ItemInfo item) {
		DesktopItem view = null;
		if (item.page == -2) {
			view = bottomBar.addItem(item);
		} else if (item.page >= 0) {
			view = getPage(item.page).addItem(item);
		}
		// Null means the dock or page gave no place. Page and position are reset to -1 before the
		// item goes to the first page with room.
		if (view == null) {
			item.page = -1;
			item.position = -1;
			view = nextFreePage().addItem(item);
		}
		noteTile(view);
		return view;
	}

	public DesktopItem addFolder(FolderInfo folder) {
		// Folders have no dock case, so a page of -2 also goes to the next free slot.
		DesktopItem view = folder.page >= 0 ? getPage(folder.page).addFolder(folder) : null;
		if (view == null) {
			folder.page = -1;
			folder.position = -1;
			view = nextFreePage().addFolder(folder);
		}
		return view;
	}

	private SlidePage nextFreePage() {
		for (int i = 0; i < pageContainer.getTotalPages(); i++) {
			SlidePage page = pageContainer.getPage(i);
			if (page.getItemCount() < page.mMaxItems) {
				return page;
			}
		}
		// Every page is full, so a new page is appended after the last.
		return getPage(pageContainer.getTotalPages());
	}

	private void noteTile(DesktopItem view) {
		if (view instanceof BoostItem) {
			boostItem = (BoostItem) view;
		} else if (view instanceof ClockWidget) {
			clockItem = (ClockWidget) view;
		} else if (view instanceof CalendarIcon) {
			calendarItem = (CalendarIcon) view;
		}
	}

	/** Drops empty pages, numbers the rest from 0, lays them out and saves what moved. */
	public void compactPages() {
		// Walks from the last page so a removal does not shift pages not yet checked. One page is
		// kept even when empty.
		for (int i = pageContainer.getTotalPages() - 1; i >= 0 && pageContainer.getTotalPages() > 1; i--) {
			if (pageContainer.getPage(i).getItemCount() == 0) {
				pageContainer.removePage(pageContainer.getPage(i));
			}
		}
		for (int i = 0; i < pageContainer.getTotalPages(); i++) {
			pageContainer.getPage(i).setPageIndex(i);
		}
		pageContainer.reloadPages();
		bottomBar.relayout(false);
		saveItems();
	}

	/** Message 7: the tiles refresh every 5 s while the home screen is idle. */
	public void startIdleRefresh() {
		// Removing first leaves a single pending refresh when onResume runs repeatedly.
		handler.removeMessages(7);
		handler.sendEmptyMessageDelayed(7, 5000);
	}

	public void saveItems() {
		saves.execute(new ItemSaveThread(this));
	}

	/** Adds the icons of a newly installed app in the next free slots and saves them. */
	public void addApps(java.util.List apps) {
		for (Object app : apps) {
			ItemInfo item = (ItemInfo) app;
			item.page = -1;
			item.position = -1;
			// Each new icon's page is laid out again, so the icon shows at once.
			addItem(item).getTouchHandler().relayout(false);
		}
		saveItems();
	}

	/** Takes a removed package's icons off the pages, the dock and the folders. */
	public void removePackage(String packageName) {
		pageContainer.removeItemsByPackage(packageName);
		bottomBar.removeItemsByPackage(packageName);
		// A folder left with no apps is taken off its page. One that still has apps gets its icon
		// rebuilt.
		ArrayList items = pageContainer.getItemList();
		for (int i = 0; i < items.size(); i++) {
			DesktopItem item = (DesktopItem) items.get(i);
			if (item.isFolder()) {
				FolderInfo folder = item.getFolderInfo();
				if (folder.items.isEmpty()) {
					item.getTouchHandler().removeItem(item);
					saves.execute(new FolderSaveThread(this, folder));
				} else {
					item.setIcon(folder.icon);
					item.recycleFrames();
				}
			}
		}
		pageContainer.reloadPages();
		saveItems();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			hasMoved = false;
			// Touches during an animation, a drop flight or a folder drag are consumed before any
			// child sees them.
			if (animating || draggingLayer.isDragging() || folderLayer.isDragActive()) {
				return true;
			}
			selectedItem = itemAt(x, y);
			if (selectedItem != null) {
				// Message 3 is the long press. A move past the icon gap, a lift or a launch
				// cancels it.
				handler.sendEmptyMessageDelayed(3, ViewConfiguration.getLongPressTimeout());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!hasMoved && (Math.abs(x - downX) > ScreenMetrics.getIconGap() || Math.abs(y - downY) > ScreenMetrics.getIconGap())) {
				hasMoved = true;
				handler.removeMessages(3);
			}
			if (hasDragItem) {
				dragTo(x, y);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			handler.removeMessages(3);
			if (hasDragItem) {
				drop();
				return true;
			}
			if (draggingLayer.isDragging()) {
				return true;
			}
			if (!hasMoved && inFolder && !animating
					&& folderLayer.isOutsideFolder(x - folderLayer.getLeft(), y - folderLayer.getTop())) {
				onClose();
				return true;
			}
			if (!hasMoved && shaking && !inFolder && itemAt(x, y) == null) {
				stopShaking();
				return true;
			}
			// A mostly vertical swipe down of more than four icon gaps opens search. With a 30 px
			// gap that is over 120 px.
			if (hasMoved && !shaking && !inFolder && y - downY > 4 * ScreenMetrics.getIconGap()
					&& Math.abs(y - downY) > Math.abs(x - downX)) {
				View search = getRootView().findViewById(R.id.search_page);
				search.setVisibility(View.VISIBLE);
				search.findViewById(R.id.search_text).requestFocus();
			}
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	private DesktopItem itemAt(int x, int y) {
		if (inFolder) {
			return folderLayer.pickItemAt(x, y, 0, 0);
		}
		if (y >= bottomBar.getTop()) {
			return bottomBar.findItemAt(x, y, bottomBar.getLeft(), bottomBar.getTop());
		}
		return pageContainer.getTotalPages() == 0 ? null : pageContainer.findItemAt(x, y, 0, 0);
	}

	/** Where the page's own coordinates start in this view's. */
	Rect origin(SlidePage page) {
		int left = 0;
		int top = 0;
		// Adds each view's offset and subtracts its parent's scroll, so a scrolled page container
		// gives the page's position on screen. The page must sit inside this view.
		for (View view = page; view != this; view = (View) view.getParent()) {
			View parent = (View) view.getParent();
			left += view.getLeft() - parent.getScrollX();
			top += view.getTop() - parent.getScrollY();
		}
		// Only left and top are filled in.
		return new Rect(left, top, 0, 0);
	}

	private SlidePage pageAt(int y) {
		if (inFolder) {
			return folderLayer.getFocusPage();
		}
		return y >= bottomBar.getTop() ? bottomBar : pageContainer.getFocusPage();
	}

	public void startShaking() {
		if (!shaking) {
			shaking = true;
			pageContainer.setShakingMode(true);
			bottomBar.setShakingMode(true);
			if (inFolder) {
				folderLayer.setShakingMode(true);
			}
			handler.sendEmptyMessage(6);
		}
	}

	/** Leaves edit mode (message 2), then numbers the pages left and saves. */
	public void stopShaking() {
		if (shaking) {
			shaking = false;
			handler.sendEmptyMessage(2);
			// Posted to the same handler after message 2, so compacting runs after edit mode has
			// been left.
			handler.post(new Runnable() {
				@Override
				public void run() {
					compactPages();
				}
			});
		}
	}

	/** Lifts the pressed icon off its page; the drag layer draws it under the finger. */
	public void startDragItem() {
		if (selectedItem == null || hasDragItem) {
			return;
		}
		dragItem = selectedItem;
		focusPage = dragItem.getTouchHandler();
		Rect o = origin(focusPage);
		focusPage.moveItem(dragItem, o.left, o.top);
		focusPage.layoutItems(true);
		hasDragItem = true;
		merged = false;
		draggingLayer.dragItem = dragItem;
		draggingLayer.invalidate();
	}

	private void dragTo(int x, int y) {
		int dx = x - lastX;
		int dy = y - lastY;
		// The last point is updated even after a merge, so the deltas do not jump when the folder
		// layer takes over.
		lastX = x;
		lastY = y;
		if (merged) {
			return;
		}
		dragItem.getBounds().offset(dx, dy);
		dragItem.getHitRect().offset(dx, dy);
		draggingLayer.invalidate();
		// The icon follows the finger during an animation, but nothing is placed.
		if (animating) {
			return;
		}
		if (inFolder && folderLayer.isOutsideFolder(x - folderLayer.getLeft(), y - folderLayer.getTop())) {
			focusPage.clearVacantAndLayout(true);
			onClose();
			return;
		}
		SlidePage page = pageAt(y);
		if (page != focusPage) {
			leaveFocusPage();
			focusPage = page;
		}
		Rect o = origin(page);
		DesktopItem over = page.lookupItemAt(x, y, o.left, o.top);
		// Same icon as before: the pending blink and merge keep running.
		if (over != null && over == hoverItem) {
			return;
		}
		cancelHover();
		// Only an app dragged over a home-page icon can merge, and only onto a folder or an app
		// that is not the boost or wallpaper tile.
		if (over != null && !dragItem.isFolder() && !inFolder && page != bottomBar && (over.isFolder()
				|| over.getAppInfo().itemType != ItemInfo.TYPE_BOOST && over.getAppInfo().itemType != ItemInfo.TYPE_WALLPAPER)) {
			hoverItem = over;
			hoverItem.setRemovable(true);
			dragItem.setHighlighted(true);
			blinkCount = 0;
			handler.sendEmptyMessageDelayed(5, blinkDelay);
			return;
		}
		// findCellIndex reads the row from the icons, so the point is moved to the middle of its
		// cell's icon.
		for (int i = 0; i < page.mCellRects.size(); i++) {
			Rect cell = (Rect) page.mCellRects.get(i);
			if (cell.contains(x - o.left, y - o.top)) {
				int index = page.findCellIndex(x, DesktopItem.calcIconRect(getContext(), cell).centerY() + o.top, o.left, o.top);
				// Moving the gap on a full page pushes an icon out. It waits in pendingDropItem
				// until the drop or until the finger leaves the page.
				if (index >= 0 && index != page.getVacantPos()) {
					DesktopItem out = page.setVacantPosition(index);
					if (out != null) {
						pendingDropItem = out;
					}
					page.layoutItems(true);
				}
				break;
			}
		}
		// When the icon touches a side edge, message 4 follows after 600 ms. canCheckChange stops
		// repeats until drop resets it.
		if (canCheckChange && (dragItem.getHitRect().left <= 0 || dragItem.getHitRect().right >= getWidth())) {
			canCheckChange = false;
			handler.sendEmptyMessageDelayed(4, 600);
		}
	}

	private void leaveFocusPage() {
		cancelHover();
		// The gap closes on the page being left, and any icon it pushed out goes back at its end.
		focusPage.clearVacantAndLayout(true);
		if (pendingDropItem != null) {
			focusPage.appendItem(pendingDropItem);
			focusPage.relayout(false);
			pendingDropItem = null;
		}
	}

	private void cancelHover() {
		if (hoverItem != null) {
			handler.removeMessages(5);
			hoverItem.setShadowEnabled(false);
			hoverItem.setRemovable(false);
			hoverItem = null;
			folderCreatePending = false;
			dragItem.setHighlighted(false);
		}
	}

	/** Lets the icon go: the drag layer carries it to its slot, then onItemSelected places it. */
	private void drop() {
		if (animating && inFolder) {
			// Let go while the folder closes: the icon goes to the home page.
			focusPage = pageContainer.getFocusPage();
		}
		handler.removeMessages(4);
		canCheckChange = true;
		if (hoverItem != null && !merged) {
			// Let go over an icon before the merge: the icon's slot is taken.
			DesktopItem out = focusPage.setVacantPosition(focusPage.getItemList().indexOf(hoverItem));
			if (out != null) {
				pendingDropItem = out;
			}
		}
		cancelHover();
		if (merged) {
			focusPage.clearVacantAndLayout(true);
			endDrag();
			return;
		}
		// A full page with no gap gives up its last slot, and that icon waits in pendingDropItem.
		if (focusPage.getItemCount() >= focusPage.mMaxItems && focusPage.getVacantPos() == -1) {
			pendingDropItem = focusPage.setVacantPosition(focusPage.mMaxItems - 1);
		}
		// A copy, so the offset leaves the page's vacant rect alone.
		Rect slot = new Rect(focusPage.getVacantRect());
		Rect o = origin(focusPage);
		slot.offset(o.left, o.top);
		draggingLayer.dropTo(slot);
	}

	private void endDrag() {
		if (pendingDropItem != null) {
			// The icon a full page gave up: from the dock to the next free slot, from a folder
			// page to the folder's last page, from a home page to the front of the next one.
			DesktopItem out = pendingDropItem;
			pendingDropItem = null;
			if (inFolder) {
				folderLayer.addAppItem(out.getAppInfo());
			} else if (focusPage == bottomBar) {
				nextFreePage().appendItem(out);
			} else {
				// pushItemToFront returns the icon pushed off a full page, so icons cascade
				// onward. getPage appends pages until one has room.
				for (int next = focusPage.getPageIndex() + 1; out != null; next++) {
					out = getPage(next).pushItemToFront(out);
				}
			}
		}
		dragItem.setHighlighted(false);
		dragItem = null;
		hasDragItem = false;
		merged = false;
		draggingLayer.dragItem = null;
		draggingLayer.invalidate();
		pageContainer.reloadPages();
		bottomBar.relayout(false);
		saveItems();
	}

	/**
	 * Message 5's merge: the folder layer opens from the hovered icon, a new folder holding the
	 * hovered app or the hovered folder itself, and the dragged app flies in.
	 */
	void createFolder(DesktopItem target) {
		if (dragItem == null) {
			return;
		}
		// The dragged app leaves the page: its gap closes, and an icon a full page gave up comes
		// back.
		focusPage.clearVacantAndLayout(true);
		if (pendingDropItem != null) {
			focusPage.appendItem(pendingDropItem);
			pendingDropItem = null;
		}
		openFolder(target);
		// The negated offsets move coordinates into the folder layer's frame.
		folderLayer.startItemDrag(dragItem, -folderLayer.getLeft(), -folderLayer.getTop(), true);
		// From here dragTo and drop leave the drag to the folder layer.
		merged = true;
		draggingLayer.dragItem = null;
		draggingLayer.invalidate();
	}

	/** Saves a folder whose name or apps changed, with its apps. */
	void updateFolder(FolderInfo folderInfo) {
		saves.execute(new FolderSaveThread(this, folderInfo));
		saveItems();
	}

	void refreshWallpaper() {
		pageContainer.invalidate();
		bottomBar.invalidate();
	}

	private void openFolder(DesktopItem item) {
		currentItem = item;
		animationTarget = item.getTouchHandler();
		focusPage = animationTarget;
		animating = true;
		folderLayer.resetPages();
		if (item.isFolder()) {
			folderLayer.setFolderInfo(item.getFolderInfo());
		} else {
			folderLayer.createFolder();
			folderLayer.addAppItem(item.getAppInfo());
			folderLayer.relayoutPages();
		}
		folderLayer.shaking = shaking;
		Rect o = origin(animationTarget);
		Rect icon = item.getHitRect();
		animationTarget.setDraggingItem(item, true);
		folderLayer.openFolder(true, o.left + icon.left - folderLayer.getLeft(), o.top + icon.top - folderLayer.getTop());
		// Only the page fade has a listener, so WorkSpaceAnimationListener fires once per opening.
		pageContainer.startAnimation(fade(1f, 0f, folderLayer.animDuration, new WorkSpaceAnimationListener(this)));
		bottomBar.startAnimation(fade(1f, 0f, folderLayer.animDuration, null));
	}

	private static Animation fade(float from, float to, int duration, Animation.AnimationListener listener) {
		Animation fade = new AlphaAnimation(from, to);
		fade.setDuration(duration);
		// Keeps the end alpha after the fade, so faded pages stay hidden.
		fade.setFillAfter(true);
		fade.setAnimationListener(listener);
		return fade;
	}

	private void closeFolder() {
		// A second close is ignored while not in a folder or during a running animation.
		if (!inFolder || animating) {
			return;
		}
		animating = true;
		folderLayer.hideKeyboard();
		Rect o = origin(animationTarget);
		Rect icon = currentItem.getHitRect();
		folderLayer.closeFolder(true, o.left + icon.left - folderLayer.getLeft(), o.top + icon.top - folderLayer.getTop());
		pageContainer.setVisibility(View.VISIBLE);
		bottomBar.setVisibility(View.VISIBLE);
		// The pages are back before the folder has shrunk, so FolderCloseListener still finds
		// the folder's data.
		pageContainer.startAnimation(fade(0f, 1f, folderLayer.animDuration / 2, new FolderCloseListener(this, animationTarget.getItemList().indexOf(currentItem))));
		// The dock fade has no listener, so FolderCloseListener runs once.
		bottomBar.startAnimation(fade(0f, 1f, folderLayer.animDuration / 2, null));
	}

	@Override
	public boolean isEditing() {
		return shaking;
	}

	@Override
	public void setSelectedItem(DesktopItem item) {
		selectedItem = item;
	}

	/** The drag layer's drop has landed, or an uninstall was asked for. */
	@Override
	public void onItemSelected(DesktopItem item) {
		// Only the item of the current drag is placed.
		if (item != dragItem || !hasDragItem) {
			return;
		}
		// With no gap to fill, x and y are set to -1 and the icon goes to the first page with
		// room.
		if (focusPage.addItemToVacant(item) == null) {
			item.setX(-1);
			item.setY(-1);
			nextFreePage().appendItem(item);
		}
		endDrag();
	}

	/** A tapped folder opens. */
	@Override
	public void onFolderClicked(DesktopItem item) {
		if (item.isFolder() && !inFolder && !animating && !hasDragItem) {
			openFolder(item);
		}
	}

	/** An app or tile was launched: the press is not a long press any more. */
	@Override
	public void onItemLaunched(DesktopItem item) {
		// Cancels the long press before message 3 can lift the launched icon.
		handler.removeMessages(3);
		selectedItem = null;
	}

	@Override
	public void onItemClicked(DesktopItem item) {
	}

	@Override
	public void onClose() {
		closeFolder();
	}
}
