/*
 * Lays out, draws and hit-tests a page of launcher items on a rows-by-columns grid, drawing the
 * items itself in dispatchDraw. Items live in mItems, each with a target rectangle at the same
 * index in mItemRects, and computeCellRects derives the cell grid from the view size, icon size
 * and vertical padding. layoutItems maps items to cells in list order, optionally leaving one
 * vacant cell for a drop, and either snaps bounds at once or starts a 0-to-1000 Scroller on the
 * same scale stepAnimation takes. dispatchDraw paints each item in a mode chosen by folder,
 * shaking and animation flags, and dispatchTouchEvent turns a press that stays within the icon gap
 * into a tap on the item in that cell. setGrid has to run before the add methods accept items,
 * since capacity starts at zero.
 */
package com.lanvafen.v8launcher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.lanvafen.v8launcher.data.FolderInfo;
import com.lanvafen.v8launcher.data.ItemInfo;
import com.lanvafen.v8launcher.utils.ScreenMetrics;
import com.wenyue.ios.nine.launcher.R;

import java.util.ArrayList;
import java.util.Iterator;

public class SlidePage extends FrameLayout {
    /**
     * Animation resource ids per slot in row-major order, looked up by item index: the 4X4 tables
     * hold 16 entries and the 4X5 tables 20, one per cell of a 16- or 20-cell grid.
     */
    private static int[] APP_ENTER_4X4_ANIMS = new int[]{R.anim.transition_app_enter_4x4_0, R.anim.transition_app_enter_4x4_1, R.anim.transition_app_enter_4x4_2, R.anim.transition_app_enter_4x4_3, R.anim.transition_app_enter_4x4_4, R.anim.transition_app_enter_4x4_5, R.anim.transition_app_enter_4x4_6, R.anim.transition_app_enter_4x4_7, R.anim.transition_app_enter_4x4_8, R.anim.transition_app_enter_4x4_9, R.anim.transition_app_enter_4x4_10, R.anim.transition_app_enter_4x4_11, R.anim.transition_app_enter_4x4_12, R.anim.transition_app_enter_4x4_13, R.anim.transition_app_enter_4x4_14, R.anim.transition_app_enter_4x4_15};
    private static int[] APP_ENTER_4X5_ANIMS = new int[]{R.anim.transition_app_enter_4x5_0, R.anim.transition_app_enter_4x5_1, R.anim.transition_app_enter_4x5_2, R.anim.transition_app_enter_4x5_3, R.anim.transition_app_enter_4x5_4, R.anim.transition_app_enter_4x5_5, R.anim.transition_app_enter_4x5_6, R.anim.transition_app_enter_4x5_7, R.anim.transition_app_enter_4x5_8, R.anim.transition_app_enter_4x5_9, R.anim.transition_app_enter_4x5_10, R.anim.transition_app_enter_4x5_11, R.anim.transition_app_enter_4x5_12, R.anim.transition_app_enter_4x5_13, R.anim.transition_app_enter_4x5_14, R.anim.transition_app_enter_4x5_15, R.anim.transition_app_enter_4x5_16, R.anim.transition_app_enter_4x5_17, R.anim.transition_app_enter_4x5_18, R.anim.transition_app_enter_4x5_19};
    private static int[] SCALE_OUT_4X4_ANIMS = {R.anim.transition_scale_out_4x4_0, R.anim.transition_scale_out_4x4_1, R.anim.transition_scale_out_4x4_2, R.anim.transition_scale_out_4x4_3, R.anim.transition_scale_out_4x4_4, R.anim.transition_scale_out_4x4_5, R.anim.transition_scale_out_4x4_6, R.anim.transition_scale_out_4x4_7, R.anim.transition_scale_out_4x4_8, R.anim.transition_scale_out_4x4_9, R.anim.transition_scale_out_4x4_10, R.anim.transition_scale_out_4x4_11, R.anim.transition_scale_out_4x4_12, R.anim.transition_scale_out_4x4_13, R.anim.transition_scale_out_4x4_14, R.anim.transition_scale_out_4x4_15};
    private static int[] SCALE_OUT_4X5_ANIMS = {R.anim.transition_scale_out_4x5_0, R.anim.transition_scale_out_4x5_1, R.anim.transition_scale_out_4x5_2, R.anim.transition_scale_out_4x5_3, R.anim.transition_scale_out_4x5_4, R.anim.transition_scale_out_4x5_5, R.anim.transition_scale_out_4x5_6, R.anim.transition_scale_out_4x5_7, R.anim.transition_scale_out_4x5_8, R.anim.transition_scale_out_4x5_9, R.anim.transition_scale_out_4x5_10, R.anim.transition_scale_out_4x5_11, R.anim.transition_scale_out_4x5_12, R.anim.transition_scale_out_4x5_13, R.anim.transition_scale_out_4x5_14, R.anim.transition_scale_out_4x5_15, R.anim.transition_scale_out_4x5_16, R.anim.transition_scale_out_4x5_17, R.anim.transition_scale_out_4x5_18, R.anim.transition_scale_out_4x5_19};
    private static int[] SCALE_OUT_4X4_ALT_ANIMS = {R.anim.transition_scale_out_4x4_0, R.anim.transition_scale_out_4x4_1, R.anim.transition_scale_out_4x4_2, R.anim.transition_scale_out_4x4_3, R.anim.transition_scale_out_4x4_4, R.anim.transition_scale_out_4x4_5, R.anim.transition_scale_out_4x4_6, R.anim.transition_scale_out_4x4_7, R.anim.transition_scale_out_4x4_8, R.anim.transition_scale_out_4x4_9, R.anim.transition_scale_out_4x4_10, R.anim.transition_scale_out_4x4_11, R.anim.transition_scale_out_4x4_12, R.anim.transition_scale_out_4x4_13, R.anim.transition_scale_out_4x4_14, R.anim.transition_scale_out_4x4_15};
    private static int[] SCALE_OUT_4X5_ALT_ANIMS = {R.anim.transition_scale_out_4x5_0, R.anim.transition_scale_out_4x5_1, R.anim.transition_scale_out_4x5_2, R.anim.transition_scale_out_4x5_3, R.anim.transition_scale_out_4x5_4, R.anim.transition_scale_out_4x5_5, R.anim.transition_scale_out_4x5_6, R.anim.transition_scale_out_4x5_7, R.anim.transition_scale_out_4x5_8, R.anim.transition_scale_out_4x5_9, R.anim.transition_scale_out_4x5_10, R.anim.transition_scale_out_4x5_11, R.anim.transition_scale_out_4x5_12, R.anim.transition_scale_out_4x5_13, R.anim.transition_scale_out_4x5_14, R.anim.transition_scale_out_4x5_15, R.anim.transition_scale_out_4x5_16, R.anim.transition_scale_out_4x5_17, R.anim.transition_scale_out_4x5_18, R.anim.transition_scale_out_4x5_19};
    private static int[] SCALE_IN_4X4_ANIMS = {R.anim.transition_scale_in_4x4_0, R.anim.transition_scale_in_4x4_1, R.anim.transition_scale_in_4x4_2, R.anim.transition_scale_in_4x4_3, R.anim.transition_scale_in_4x4_4, R.anim.transition_scale_in_4x4_5, R.anim.transition_scale_in_4x4_6, R.anim.transition_scale_in_4x4_7, R.anim.transition_scale_in_4x4_8, R.anim.transition_scale_in_4x4_9, R.anim.transition_scale_in_4x4_10, R.anim.transition_scale_in_4x4_11, R.anim.transition_scale_in_4x4_12, R.anim.transition_scale_in_4x4_13, R.anim.transition_scale_in_4x4_14, R.anim.transition_scale_in_4x4_15};
    private static int[] SCALE_IN_4X5_ANIMS = {R.anim.transition_scale_in_4x5_0, R.anim.transition_scale_in_4x5_1, R.anim.transition_scale_in_4x5_2, R.anim.transition_scale_in_4x5_3, R.anim.transition_scale_in_4x5_4, R.anim.transition_scale_in_4x5_5, R.anim.transition_scale_in_4x5_6, R.anim.transition_scale_in_4x5_7, R.anim.transition_scale_in_4x5_8, R.anim.transition_scale_in_4x5_9, R.anim.transition_scale_in_4x5_10, R.anim.transition_scale_in_4x5_11, R.anim.transition_scale_in_4x5_12, R.anim.transition_scale_in_4x5_13, R.anim.transition_scale_in_4x5_14, R.anim.transition_scale_in_4x5_15, R.anim.transition_scale_in_4x5_16, R.anim.transition_scale_in_4x5_17, R.anim.transition_scale_in_4x5_18, R.anim.transition_scale_in_4x5_19};
    /**
     * Created on first draw and reused for every later frame.
     */
    DrawFilter mDF;
    /**
     * Item currently being dragged; dispatchDraw skips it while set.
     */
    DesktopItem mDraggingItem;
    /**
     * True while a layout animation runs; stepAnimation clears it when progress reaches 1000, and
     * dispatchDraw draws with copies of the moving bounds meanwhile.
     */
    protected boolean mIsAnimating;
    /**
     * Vertical padding kept out of the row height in computeCellRects; set by setPaddingTopBottom
     * and applied at the next recompute.
     */
    protected int mPaddingBottom;
    protected int mPaddingTop;
    /**
     * Horizontal scroll position of the containing pager, compared with getLeft() in isOnScreen.
     */
    private int mScrollOffsetX;
    private boolean mShaking;
    /**
     * Cell size from computeCellRects: width is icon width plus one gap, height is the padded
     * height split evenly over the rows.
     */
    protected int mSlotHeight;
    protected int mSlotWidth;
    /**
     * Created in initView with SCROLL_INTERPOLATOR; layoutItems starts it over a 0-to-1000 range.
     */
    protected Scroller mScroller;
    private WidgetCallback mWorkspace;
    private String TAG = "SlidePage";
    /**
     * Grid size and capacity stay 0 until setGrid; computeCellRects returns early and the add
     * methods refuse items while they are 0.
     */
    protected int mRows = 0;
    protected int mColumns = 0;
    protected int mMaxItems = 0;
    /**
     * Cell rectangles in row-major order, mMaxItems of them after computeCellRects, in page
     * coordinates with the top padding applied.
     */
    protected ArrayList mCellRects = new ArrayList();
    /**
     * Items in slot order, with each item's target rectangle at the same index in mItemRects;
     * layoutItems overwrites every target, so only the list sizes need to match when an entry is
     * added.
     */
    protected ArrayList mItems = new ArrayList();
    protected ArrayList mItemRects = new ArrayList();
    /**
     * Stamped into each item's X by layout and insert calls; -1 until setPageIndex.
     */
    private int mPageIndex = -1;
    /**
     * Index of a cell kept empty for a drop, or -1 for none; layoutItems shifts items at or after
     * it one cell on.
     */
    protected int mVacantPos = -1;
    private boolean mFolderIconMode = false;
    private int mCursorIndex = -1;
    protected int mIconWidth = 0;
    protected int mIconHeight = 0;
    protected int mScrollDuration = 1500;
    private final int mMoveDuration = 2000;
    private final int REFRASH_TIME = 60;
    private final int SCROLL_STEP_SIZE = 2;
    /**
     * Handler constructed with this page; requestRefresh posts message 2 to it.
     */
    private Handler mHandler = new ScrollHandler(this);
    /**
     * Touch-down point and whether the finger has since left the icon-gap slop; together they
     * decide whether ACTION_UP is a tap.
     */
    private float downX = 0.0f;
    private float downY = 0.0f;
    private boolean moved = false;

    /**
     * Moves each item's bounds toward its target in mItemRects by ratio1000/1000 of the distance
     * still left, keeping the target's size. At 1000 the whole remainder is covered, so items land
     * exactly and the animation flag clears. Example: bounds at left 0, target at 252, ratio 500
     * moves left to 126; a later call with 800 adds (126 * 800) / 1000 = 100, giving 226. Integer
     * division truncates, so small steps can round to zero.
     */
    final void stepAnimation(int ratio1000) {
        for (int i = 0; i < this.mItems.size(); i++) {
            DesktopItem item = (DesktopItem) this.mItems.get(i);
            Rect b = item.getBounds();
            Rect r = (Rect) this.mItemRects.get(i);
            // Items already at their target are left alone, so their width and height are not
            // reset.
            if (b.left != r.left || b.top != r.top) {
                int offset_x = r.left - b.left;
                int offset_y = r.top - b.top;
                b.left += (offset_x * ratio1000) / 1000;
                b.top += (offset_y * ratio1000) / 1000;
                b.right = b.left + r.width();
                b.bottom = b.top + r.height();
            }
        }
        if (ratio1000 == 1000) {
            this.mIsAnimating = false;
        }
    }

    /**
     * Uses the first cell containing the point and hands the click to the item with the same
     * index, so item i is taken to be the one in cell i; taps on empty cells or outside every cell
     * do nothing.
     */
    private void handleTap(int x, int y) {
        for (int i = 0; i < this.mCellRects.size(); i++) {
            Rect rect = (Rect) this.mCellRects.get(i);
            if (rect.contains(x, y)) {
                if (i < this.mItems.size()) {
                    DesktopItem item = (DesktopItem) this.mItems.get(i);
                    item.handleClick(x, y);
                    return;
                }
                return;
            }
        }
    }

    /**
     * Shared by all three constructors; the icon size feeds the cell spacing in computeCellRects,
     * and the scroller uses the ease-out-quint curve.
     */
    private void initView() {
        this.mIconWidth = getResources().getDimensionPixelSize(R.dimen.cell_img_width);
        this.mIconHeight = getResources().getDimensionPixelSize(R.dimen.cell_img_height);
        this.mScroller = new Scroller(getContext(), SCROLL_INTERPOLATOR);
    }

    public SlidePage(Context context) {
        super(context);
        initView();
    }

    public SlidePage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SlidePage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * True while the page's left edge is less than one page width from the scroll offset. Example:
     * width 1080, left 2160: an offset of 1200 gives 960 and counts as on screen, an offset of
     * 1080 gives exactly 1080 and does not.
     */
    final boolean isOnScreen() {
        return Math.abs(getLeft() - this.mScrollOffsetX) < getWidth();
    }

    /**
     * Returns the exit animation for slot i from the alternate table matching the grid height, or
     * 0 when i is past the table.
     */
    public int getScaleOutAnim(int i) {
        int[] anims = SCALE_OUT_4X4_ALT_ANIMS;
        if (this.mRows == 5) {
            anims = SCALE_OUT_4X5_ALT_ANIMS;
        }
        if (i >= anims.length) {
            return 0;
        }
        return anims[i];
    }

    /**
     * Returns the slot a point falls in, after removing the given padding. Occupied cells are
     * scanned in row-major order and the first whose icon rectangle spans the y and has its right
     * edge past x wins, so a point in the gap left of an icon maps to that icon. The first free
     * slot is returned as soon as the scan passes the item count, so on a page with 3 items any
     * unmatched point gives 3; -1 comes back only when every cell is filled and nothing matched.
     */
    public int findCellIndex(int touchX, int touchY, int paddingX, int paddingY) {
        int x = touchX - paddingX;
        int y = touchY - paddingY;
        int itemsCount = this.mItems.size();
        for (int i = 0; i < this.mCellRects.size(); i++) {
            if (i >= itemsCount) {
                return i;
            }
            Rect rect = (Rect) this.mCellRects.get(i);
            Rect r = DesktopItem.calcIconRect(getContext(), rect);
            if (x < r.right && y > r.top && y < r.bottom) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds the item subclass from the boost activity name or the item type, or returns null when
     * the page is full. An unplaced item, with page and position both -1, is stamped with this
     * page and the next index and appended. A placed one goes before the first item whose Y
     * exceeds its saved position, keeping the list ordered by slot: saved position 2 among Ys 0,
     * 1, 3 lands at index 2. The new target rectangle is appended, since layoutItems rewrites all
     * targets.
     */
    public DesktopItem addItem(ItemInfo appInfo) {
        DesktopItem desktopItem = null;
        boolean exists = false;
        if (this.mItems.size() < this.mMaxItems) {
            if (appInfo.activityName.equals(ItemInfo.BOOST_PACKAGE)) {
                desktopItem = new BoostItem(getContext(), appInfo);
            } else if (appInfo.itemType == ItemInfo.TYPE_CALENDAR) {
                desktopItem = new CalendarIcon(getContext(), appInfo);
            } else if (appInfo.itemType == ItemInfo.TYPE_CLOCK) {
                desktopItem = new ClockWidget(getContext(), appInfo);
            } else if (appInfo.itemType == ItemInfo.TYPE_WALLPAPER) {
                desktopItem = new WallpaperItem(getContext(), appInfo);
            } else {
                desktopItem = new DesktopItem(getContext(), appInfo);
            }
            desktopItem.setListener(this.mWorkspace);
            if (appInfo.page == -1 && appInfo.position == -1) {
                appInfo.page = this.mPageIndex;
                appInfo.position = this.mItems.size();
                this.mItems.add(desktopItem);
                desktopItem.setTouchHandler(this);
                exists = true;
            }
            if (!exists) {
                int i = 0;
                while (true) {
                    if (i >= this.mItems.size()) {
                        break;
                    }
                    int pos = appInfo.position;
                    if (pos < ((DesktopItem) this.mItems.get(i)).getY()) {
                        this.mItems.add(i, desktopItem);
                        desktopItem.setTouchHandler(this);
                        exists = true;
                        break;
                    }
                    i++;
                }
                if (!exists) {
                    this.mItems.add(desktopItem);
                    desktopItem.setTouchHandler(this);
                }
            }
            this.mItemRects.add(new Rect());
        }
        return desktopItem;
    }

    /**
     * Wraps a folder as a plain DesktopItem under the same capacity and unplaced-item rules as
     * addItem.
     */
    public DesktopItem addFolder(FolderInfo folderInfo) {
        DesktopItem desktopItem = null;
        if (this.mItems.size() < this.mMaxItems) {
            desktopItem = new DesktopItem(getContext(), folderInfo);
            desktopItem.setListener(this.mWorkspace);
            boolean exists = false;
            if (folderInfo.page == -1 && folderInfo.position == -1) {
                folderInfo.page = this.mPageIndex;
                folderInfo.position = this.mItems.size();
                this.mItems.add(desktopItem);
                exists = true;
            }
            if (!exists) {
                // A saved position inside the current list is used as a direct insert index,
                // otherwise the folder is appended.
                int pos = folderInfo.position;
                if (pos < this.mItems.size()) {
                    this.mItems.add(pos, desktopItem);
                } else {
                    this.mItems.add(desktopItem);
                }
            }
            desktopItem.setTouchHandler(this);
            this.mItemRects.add(new Rect());
        }
        return desktopItem;
    }

    /**
     * The item must be on this page: its index is read before removal so the matching target
     * rectangle goes with it, and an absent item gives index -1, which makes the rectangle removal
     * throw.
     */
    public DesktopItem removeItem(DesktopItem item) {
        int indexToRemove = this.mItems.indexOf(item);
        this.mItemRects.remove(indexToRemove);
        this.mItems.remove(item);
        item.setTouchHandler(null);
        return item;
    }

    /**
     * Takes the item off the page, then marks the slot still held in its Y as vacant so the next
     * layout leaves a gap there. App items lose their folder link, and the rectangles from
     * getBounds and getHitRect are shifted by (nx, ny).
     */
    public DesktopItem moveItem(DesktopItem item, int nx, int ny) {
        removeItem(item);
        setVacantPosition(item.getY());
        if (!item.isFolder()) {
            item.getAppInfo().folderId = -1L;
        }
        Rect bounds = item.getBounds();
        bounds.left += nx;
        bounds.right += nx;
        bounds.top += ny;
        bounds.bottom += ny;
        Rect buttonRect = item.getHitRect();
        buttonRect.left += nx;
        buttonRect.right += nx;
        buttonRect.top += ny;
        buttonRect.bottom += ny;
        return item;
    }

    public void applyAnimations() {
        // Picks per-slot animations by grid height: 5 rows use the 20-entry tables, anything
        // else the 16-entry ones. More items than entries overflows the array.
        int[] enter = APP_ENTER_4X4_ANIMS;
        int[] exit = SCALE_OUT_4X4_ANIMS;
        if (this.mRows == 5) {
            enter = APP_ENTER_4X5_ANIMS;
            exit = SCALE_OUT_4X5_ANIMS;
        }
        for (int i = 0; i < this.mItems.size(); i++) {
            DesktopItem item = (DesktopItem) this.mItems.get(i);
            // Slot i receives entry i of each table.
            item.setTransition(enter[i], exit[i]);
        }
    }

    /**
     * Must run before addItem, addFolder, addItemToVacant or appendItem can accept anything, as
     * all of them compare against mMaxItems.
     */
    public void setGrid(int rows, int columns) {
        this.mRows = rows;
        this.mColumns = columns;
        // The cell count is rows times columns, e.g. 5 by 4 gives 20 slots, matching the 4x5
        // animation tables.
        this.mMaxItems = this.mRows * this.mColumns;
        computeCellRects();
    }

    /**
     * Inserts inside the current list at index, or appends when index is past the list but under
     * capacity; otherwise the item is dropped without being wired to this page. An insert inside
     * the list does not check capacity. The stored Y is the requested index even after an append,
     * until the next layout renumbers it.
     */
    public void insertItem(DesktopItem item, int index) {
        if (index < this.mItems.size()) {
            this.mItems.add(index, item);
            item.setTouchHandler(this);
            this.mItemRects.add(new Rect());
        } else if (index < this.mMaxItems) {
            this.mItems.add(item);
            item.setTouchHandler(this);
            this.mItemRects.add(new Rect());
        } else {
            return;
        }
        item.setX(this.mPageIndex);
        item.setY(index);
        item.setListener(this.mWorkspace);
    }

    /**
     * With add false the dragging item is cleared whatever item is passed; either way the page is
     * redrawn, since dispatchDraw skips the dragging item.
     */
    public void setDraggingItem(DesktopItem item, boolean add) {
        if (add) {
            this.mDraggingItem = item;
        } else {
            this.mDraggingItem = null;
        }
        invalidate();
    }

    /**
     * Folders prune matching apps from their own contents; top-level matches are collected first
     * and removed in a second pass, because removing from mItems while iterating it would throw
     * ConcurrentModificationException.
     */
    public void removeItemsByPackage(String pkgName) {
        ArrayList items = new ArrayList();
        boolean layout = false;
        Iterator it = this.mItems.iterator();
        while (it.hasNext()) {
            DesktopItem item = (DesktopItem) it.next();
            if (item.isFolder()) {
                item.folderInfo.removeItemsByPackage(pkgName, getContext());
            } else if (item.getAppInfo().packageName.equals(pkgName)) {
                items.add(item);
                layout = true;
            }
        }
        // Each removed item has its touch handler cleared and its stored record deleted by page
        // (X), slot (Y) and folder id.
        Iterator removals = items.iterator();
        while (removals.hasNext()) {
            DesktopItem removed = (DesktopItem) removals.next();
            this.mItems.remove(removed);
            removed.setTouchHandler(null);
            ItemInfo.deleteItem(getContext(), removed.getX(), removed.getY(), removed.getAppInfo().folderId);
        }
        // Remaining items close the gaps with an animated layout, skipped when nothing matched.
        if (layout) {
            layoutItems(true);
        }
    }

    /**
     * Assigns every item a target cell, page and slot. With a vacant slot set and room on the
     * page, items at or after it move one cell on: vacant 1 with items A, B, C puts them in cells
     * 0, 2 and 3. Without animation the bounds jump to the targets; with animation and at least
     * one changed target, the Scroller runs from 0 to 1000 over mScrollDuration, the range
     * stepAnimation expects. mCellRects must already be filled.
     */
    public void layoutItems(boolean animated) {
        boolean changed = false;
        for (int i = 0; i < this.mItems.size(); i++) {
            int index = i;
            // The shift applies only below capacity, so i + 1 stays at most mMaxItems - 1 and the
            // cell lookup stays in range.
            if (this.mVacantPos >= 0 && this.mVacantPos <= i && this.mItems.size() < this.mMaxItems) {
                index++;
            }
            DesktopItem item = (DesktopItem) this.mItems.get(i);
            Rect r = (Rect) this.mItemRects.get(i);
            // A full page has no room for the vacant slot, so its items keep their own cells.
            Rect cell = (Rect) this.mCellRects.get(index);
            if (r.left != cell.left || r.top != cell.top) {
                changed = true;
            }
            r.left = cell.left;
            r.right = cell.right;
            r.top = cell.top;
            r.bottom = cell.bottom;
            item.setX(this.mPageIndex);
            item.setY(index);
            if (!animated) {
                // A copy is given so the item's bounds and its target are separate objects that
                // stepAnimation can move independently.
                item.setBounds(new Rect(r));
            }
            item.setY(index);
        }
        if (animated && changed) {
            this.mScroller.startScroll(0, 0, 1000, 0, this.mScrollDuration);
            this.mIsAnimating = true;
        }
    }

    /**
     * Returns the scale-in animation for slot i from the table matching the grid height, or 0 when
     * i is past the table.
     */
    public int getScaleInAnim(int i) {
        int[] anims = SCALE_IN_4X4_ANIMS;
        if (this.mRows == 5) {
            anims = SCALE_IN_4X5_ANIMS;
        }
        if (i >= anims.length) {
            return 0;
        }
        return anims[i];
    }

    /**
     * Puts the item in slot 0 and, if that overfills the page, evicts the item pushed to index
     * mMaxItems and returns it; otherwise returns null. Example: capacity 16 with 16 items, the
     * old last item moves to index 16 and is returned. The page is then laid out without
     * animation.
     */
    public DesktopItem pushItemToFront(DesktopItem item) {
        this.mItems.add(0, item);
        item.setTouchHandler(this);
        this.mItemRects.add(new Rect());
        DesktopItem out = null;
        if (this.mItems.size() > this.mMaxItems) {
            out = (DesktopItem) this.mItems.get(this.mMaxItems);
            this.mItems.remove(out);
            out.setTouchHandler(null);
            this.mItemRects.remove(this.mMaxItems);
        }
        item.setX(this.mPageIndex);
        layoutItems(false);
        return out;
    }

    /**
     * Recomputes the grid before laying out, for use after size, padding or grid changes.
     */
    public void relayout(boolean animated) {
        computeCellRects();
        layoutItems(animated);
    }

    /**
     * Removing pending copies first collapses repeated requests into a single queued message.
     */
    public void requestRefresh() {
        this.mHandler.removeMessages(2);
        this.mHandler.sendEmptyMessage(2);
    }

    /**
     * Only the top and bottom values are kept; they shape the cells from the next computeCellRects
     * call.
     */
    public void setPaddingTopBottom(int paddingLeft, int top, int paddingRight, int bottom) {
        this.mPaddingTop = top;
        this.mPaddingBottom = bottom;
    }

    /**
     * Lets a caller stop the current gesture from ending in a tap.
     */
    public void markMoved() {
        this.moved = true;
    }

    /**
     * Drops the vacant slot so items close back up into consecutive cells.
     */
    public void clearVacantAndLayout(boolean animated) {
        this.mVacantPos = -1;
        layoutItems(animated);
    }

    /**
     * Index must be in range; the item and its target rectangle are removed together and the
     * item's touch handler is cleared.
     */
    public DesktopItem removeItemAt(int index) {
        DesktopItem item = (DesktopItem) this.mItems.get(index);
        this.mItems.remove(item);
        item.setTouchHandler(null);
        this.mItemRects.remove(index);
        return item;
    }

    /**
     * Returns the first item in list order whose hit rectangle contains the point after removing
     * the padding, or null; lookupItemAt does the same test.
     */
    public DesktopItem findItemAt(int x, int y, int paddingX, int paddingY) {
        int xx = x - paddingX;
        int yy = y - paddingY;
        for (int i = 0; i < this.mItems.size(); i++) {
            DesktopItem item = (DesktopItem) this.mItems.get(i);
            if (item.getHitRect().contains(xx, yy)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Inserts at the vacant slot when it lies inside the list, otherwise appends; the target
     * rectangle goes in at the same index. The vacancy is then cleared and the page re-laid out at
     * once. Returns null, adding nothing, when the page is full.
     */
    public DesktopItem addItemToVacant(DesktopItem item) {
        int index;
        if (this.mItems.size() < this.mMaxItems) {
            if (this.mVacantPos != -1 && this.mVacantPos < this.mItems.size()) {
                index = this.mVacantPos;
            } else {
                index = this.mItems.size();
            }
            this.mItems.add(index, item);
            item.setTouchHandler(this);
            this.mItemRects.add(index, new Rect());
            item.setListener(this.mWorkspace);
            item.setX(this.mPageIndex);
            item.setY(index);
            this.mVacantPos = -1;
            relayout(false);
        } else {
            item = null;
        }
        return item;
    }

    public void computeCellRects() {
        // Returns early while the grid is unset, avoiding division by zero.
        if (this.mRows == 0 || this.mColumns == 0) {
            return;
        }
        // Horizontal spacing divides by mColumns and vertical by mRows. Example: width 1080, icon
        // 180, 4 across gives gap (1080 - 720) / 5 = 72 and slot width 252.
        int gap = (getWidth() - (this.mIconWidth * this.mColumns)) / (this.mColumns + 1);
        this.mSlotWidth = gap + this.mIconWidth;
        // Half a gap shifts the whole grid right: continuing the example, offset 36 puts column 0
        // at 36 to 288 and column 3 at 792 to 1044.
        int offset = gap / 2;
        // Rows split the height left after padding: height 1600 with 100 top and 100 bottom over 4
        // rows gives 350.
        this.mSlotHeight = (getHeight() - this.mPaddingTop - this.mPaddingBottom) / this.mRows;
        // Rebuilt from scratch; item targets keep the old cells until layoutItems runs again.
        this.mCellRects.clear();
        for (int i = 0; i < this.mMaxItems; i++) {
            Rect r = new Rect();
            // Row-major numbering: with 4 columns, index 5 is row 1, column 1.
            int row = i / this.mColumns;
            int col = i - (this.mColumns * row);
            r.left = offset + (this.mSlotWidth * col);
            r.right = r.left + this.mSlotWidth;
            r.top = (this.mSlotHeight * row) + this.mPaddingTop;
            r.bottom = r.top + this.mSlotHeight;
            this.mCellRects.add(r);
        }
    }

    /**
     * Does nothing when the slot is already vacant. Otherwise records it and, if the page is full,
     * evicts and returns the last item so the shifted layout fits: 16 items of 16 with vacant 3
     * returns the item at index 15. Returns null when nothing was evicted.
     */
    public DesktopItem setVacantPosition(int index) {
        DesktopItem last = null;
        if (this.mVacantPos != index) {
            this.mVacantPos = index;
            if (this.mItems.size() >= this.mMaxItems) {
                last = removeItemAt(this.mMaxItems - 1);
            }
        }
        return last;
    }

    public DesktopItem lookupItemAt(int x, int y, int paddingX, int paddingY) {
        int xx = x - paddingX;
        int yy = y - paddingY;
        for (int i = 0; i < this.mItems.size(); i++) {
            DesktopItem item = (DesktopItem) this.mItems.get(i);
            if (item.getHitRect().contains(xx, yy)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Appends at the end and numbers the item with its list index; ignored when the page is full.
     * No layout is run, so its target rectangle stays empty until layoutItems.
     */
    public void appendItem(DesktopItem item) {
        int index = this.mItems.size();
        if (this.mItems.size() < this.mMaxItems) {
            this.mItems.add(index, item);
            item.setTouchHandler(this);
            this.mItemRects.add(index, new Rect());
            item.setListener(this.mWorkspace);
            item.setX(this.mPageIndex);
            item.setY(index);
        }
    }

    /**
     * Children are drawn first, then the items on top of them with the draw filter applied.
     */
    @Override // android.view.ViewGroup
    protected void dispatchDraw(Canvas canvas) {
        if (this.mDF == null) {
            // Anti-aliasing and bitmap filtering are turned on for every child drawn.
            this.mDF = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        }
        canvas.setDrawFilter(this.mDF);
        super.dispatchDraw(canvas);
        // While shaking, a page scrolled out of view skips item drawing.
        if (!isOnScreen() && this.mShaking) {
            Log.e(this.TAG, "dispatchDraw  can not Reflesh left=" + getLeft() + ", scrollX=" + this.mScrollOffsetX);
            return;
        }
        for (int i = 0; i < this.mItems.size(); i++) {
            DesktopItem item = (DesktopItem) this.mItems.get(i);
            if (this.mDraggingItem == null || item != this.mDraggingItem) {
                Rect bounds = item.getBounds();
                // A null bounds ends the pass, leaving later items undrawn for this frame.
                if (bounds == null) {
                    return;
                }
                // Mode precedence: folder icon mode, then shaking, where removable items draw
                // their background and others their animated frame, then layout animation, then
                // the normal icon with label.
                if (this.mFolderIconMode) {
                    item.drawIcon(canvas, bounds);
                } else if (this.mShaking) {
                    if (item.isRemovable()) {
                        item.drawBackground(canvas, bounds);
                    } else {
                        item.drawAnimated(canvas, bounds);
                    }
                } else if (this.mIsAnimating) {
                    // While animating, a copy is passed so the draw call never receives the
                    // rectangle stepAnimation is moving.
                    item.drawWithLabel(canvas, new Rect(item.getBounds()));
                } else {
                    item.drawWithLabel(canvas, bounds);
                }
            }
        }
    }

    /**
     * Consumes every event and does not pass it to children. A press becomes a tap on release
     * unless the finger moved farther than ScreenMetrics.getIconGap() on either axis, or markMoved
     * was called. Example: with a gap of 20, a 15-pixel slide right and 25 down marks the gesture
     * as moved.
     */
    @Override // android.view.ViewGroup, android.view.View
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                this.moved = false;
                this.downX = event.getX();
                this.downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (!this.moved) {
                    handleTap((int) x, (int) y);
                    break;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int disX = (int) (x - this.downX);
                int disY = (int) (y - this.downY);
                if (Math.abs(disX) > ScreenMetrics.getIconGap() || Math.abs(disY) > ScreenMetrics.getIconGap()) {
                    Log.e(this.TAG, "dispatchTouchEvent  ACTION_DOWN  mHaveMove=true");
                    this.moved = true;
                    break;
                }
                break;
        }
        return true;
    }

    public void setAnimating(boolean animating) {
        this.mIsAnimating = animating;
    }

    public boolean isAnimating() {
        return this.mIsAnimating;
    }

    /**
     * Returns null on an empty page.
     */
    public DesktopItem getFirstItem() {
        if (this.mItems.size() == 0) {
            return null;
        }
        return (DesktopItem) this.mItems.get(0);
    }

    /**
     * Returns the vacant slot when it lies inside the list; on a full page the last cell, so 16 of
     * 16 gives 15; otherwise the next free slot, so 10 items give 10.
     */
    public int getInsertablePosition() {
        if (this.mVacantPos != -1 && this.mVacantPos < this.mItems.size()) {
            return this.mVacantPos;
        }
        if (this.mItems.size() == this.mCellRects.size()) {
            return this.mCellRects.size() - 1;
        }
        return this.mItems.size();
    }

    public int getItemCount() {
        return this.mItems.size();
    }

    /**
     * The field itself is returned, so changes made through it act on this page directly.
     */
    public ArrayList getItemList() {
        return this.mItems;
    }

    /**
     * A copy of the cell for the next free slot, clamped to the last cell on a full page; needs
     * the cells computed.
     */
    public Rect getLastCellRect() {
        int index = this.mItems.size();
        if (index >= this.mCellRects.size()) {
            index = this.mCellRects.size() - 1;
        }
        return new Rect((Rect) this.mCellRects.get(index));
    }

    public int getPageIndex() {
        return this.mPageIndex;
    }

    public int getVacantPos() {
        return this.mVacantPos;
    }

    /**
     * With a vacant slot the stored cell itself is returned, not a copy, so callers must not
     * change it; otherwise a copy from getLastCellRect.
     */
    public Rect getVacantRect() {
        return this.mVacantPos == -1 ? getLastCellRect() : (Rect) this.mCellRects.get(this.mVacantPos);
    }

    /**
     * Cell spacing depends on the view size, so the grid is rebuilt on every size change; items
     * move to the new cells only after a layout call.
     */
    @Override // android.view.View
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        computeCellRects();
    }

    public void setCustomLayout(boolean on) {
    }

    /**
     * In folder icon mode dispatchDraw draws bare icons, ahead of every other mode.
     */
    public void setFolderIconMode(boolean on) {
        this.mFolderIconMode = on;
    }

    /**
     * Takes effect on items at their next layout or insert.
     */
    public void setPageIndex(int pageIndex) {
        this.mPageIndex = pageIndex;
        Log.e(this.TAG, "setPageIndex mPageIndex=" + this.mPageIndex);
    }

    public void setScrollOffsetX(int offset) {
        this.mScrollOffsetX = offset;
    }

    /**
     * Entering shaking only sets the flag. Leaving it restores each slot's transitions, stops the
     * layout animation, posts a redraw and has every item release its animation frames.
     */
    public void setShakingMode(boolean on) {
        this.mShaking = on;
        if (!this.mShaking) {
            applyAnimations();
            this.mIsAnimating = false;
            postInvalidate();
            Iterator it = this.mItems.iterator();
            while (it.hasNext()) {
                DesktopItem item = (DesktopItem) it.next();
                item.recycleFrames();
            }
        }
    }

    /**
     * Items receive this listener when added; items already on the page keep the one they had.
     */
    public void setWorkspace(WidgetCallback panel) {
        this.mWorkspace = panel;
    }

    /**
     * Shared by every page's Scroller, created in initView.
     */
    private static final Interpolator SCROLL_INTERPOLATOR = new EaseOutQuintInterpolator();
}
