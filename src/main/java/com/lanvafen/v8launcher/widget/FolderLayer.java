/*
 * Shows an opened launcher folder as a full-size overlay: a title frame with a name editor and
 * clear button above a paged grid of app icons held in a PageContainer. setFolderInfo and
 * addAppItem place a FolderInfo's items onto SlidePage pages, creating pages on demand through
 * getPage; saveFolderInfo reads the order back from the pages into the FolderInfo, together with
 * the edited title and a rendered preview icon. openFolder and closeFolder scale and translate the
 * page container between the folder icon's spot and its full centered size. Shaking mode enables
 * renaming and draws a rounded backdrop behind the title, and an item dragged in from outside is
 * drawn above the children at bounds moved by updateDragRect.
 */
package com.lanvafen.v8launcher.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.lanvafen.v8launcher.data.FolderInfo;
import com.lanvafen.v8launcher.data.ItemInfo;
import com.lanvafen.v8launcher.utils.AppConfig;
import com.lanvafen.v8launcher.utils.ScreenMetrics;
import com.wenyue.ios.nine.launcher.R;

import java.util.ArrayList;

public class FolderLayer extends FrameLayout{
	/**
	 * Length in milliseconds of both the open and the close animation.
	 */
	int animDuration = 400;
	private final int columns = 3;
	private final int rows = 4;	
	/**
	 * Corner radius in pixels of the rounded backdrop drawn behind the title in shaking mode.
	 */
	int cornerRadius = 20;
	RectF backgroundRect;
	boolean shaking;
	WidgetCallback workspace;
	DesktopItem dragItemView;
	boolean dragActive;
	Scroller scroller;
	Handler handler;
	/**
	 * For a drag from outside, the end bounds: a copy of the container's last cell rect.
	 */
	Rect sourceRect;
	/**
	 * For a drag from outside, the start bounds: the dragged view's bounds shifted by the drag
	 * offset.
	 */
	Rect targetRect;
	View titleFrame;
	View clearButton;
	EditText folderNameEditor;
	PageIndicator pageIndicator;
	PageContainer pageContainer;
	/**
	 * Bounds of the centered folder background in this layer's coordinates, recomputed on every
	 * size change.
	 */
	RectF folderBounds;
	/**
	 * Subtracted from the vertical edges of the rect getVacantRect returns.
	 */
	private int topOffset;
	FolderInfo folderInfo;
	
	private static final Interpolator scrollInterpolator =
	        new FolderScrollInterpolator();	
	
	public FolderLayer(Context context, AttributeSet attrs, int defStyle){
		super(context,attrs,defStyle);
		// Child views are only created in onFinishInflate, so every view field stays null until
		// this layer has been inflated from XML.
		handler = new FolderHandler(this);
		initScroller();
	}
	
	public FolderLayer(Context context, AttributeSet attrs){
		super(context,attrs);
		handler = new FolderHandler(this);
		initScroller();
	}
	
	public FolderLayer(Context context){
		super(context);
		handler = new FolderHandler(this);
		initScroller();
	}
	
	/**
	 * Returns the page at the given index, first appending a new 3x3 page for each missing index
	 * up to it. For example, with one page, asking for page 2 creates pages 1 and 2 and then
	 * returns page 2.
	 */
	private SlidePage getPage(int page) {
		int pages = pageContainer.getTotalPages();
		if (page >= pages) {
			for (int i = pages; i <= page; i++) {
				SlidePage slidePage = new SlidePage(getContext());
				slidePage.setGrid(3, 3);
				slidePage.setPageIndex(i);
				slidePage.setWorkspace(workspace);
				pageContainer.addPage(slidePage);
				slidePage.computeCellRects();
			}			

			return pageContainer.getPage(page);			
		}else {			
			return pageContainer.getPage(page);
		}
	}

	// progress runs from 0 to 1000 and moves the dragged item from targetRect towards sourceRect
	void updateDragRect(int progress) {
		// Linear interpolation in integer pixels. For example, with targetRect.left 100,
		// sourceRect.left 300 and progress 500, left = 100 + 200*500/1000 = 200. Width and height
		// always match sourceRect.
		if (dragItemView != null) {
			Rect rect = dragItemView.getBounds();
			int x = sourceRect.left - targetRect.left;
			int y = sourceRect.top - targetRect.top;
			
			rect.left = targetRect.left + (x * progress)/1000;
			rect.top = targetRect.top + (y * progress)/1000;
			
			rect.right = rect.left + sourceRect.width();
			rect.bottom = rect.top + sourceRect.height();
		}
	}
	
	private void initScroller() {
		scroller = new Scroller(getContext(), scrollInterpolator);
	}
	
	private void initViews() {
		// The layout is inflated without a parent and then added as a full-size child, so its root
		// takes these MATCH_PARENT params.
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rootView = inflater.inflate(R.layout.folder_layer, null);
		folderNameEditor = rootView.findViewById(R.id.folder_name_editor);
		folderNameEditor.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		// A title set before inflation is shown here; otherwise setFolderInfo fills it in later.
		if (folderInfo != null) {
			folderNameEditor.setText(folderInfo.title);
		}
		
		folderNameEditor.setOnEditorActionListener(new FolderEditorActionListener(this));
		
		clearButton = rootView.findViewById(R.id.clear_btn);
		clearButton.setOnClickListener(new FolderClearClickListener(this));
		
		pageContainer = rootView.findViewById(R.id.page_container);
		pageContainer.setNeedBg(true);
		pageContainer.setGrid(3, 3);
		
		pageIndicator = rootView.findViewById(R.id.page_indicator);
		pageContainer.setIndicator(pageIndicator);
		
		titleFrame = rootView.findViewById(R.id.title_frame);
		
		// Mirrors setShakingMode, so a layer inflated while shaking starts with the clear button
		// shown and the name editable.
		if (shaking) {
			clearButton.setVisibility(View.VISIBLE);
			folderNameEditor.setEnabled(true);
		}else {
			clearButton.setVisibility(View.INVISIBLE);
			folderNameEditor.setEnabled(false);
		}
		
		FrameLayout.LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(rootView, lp);
	}
	
	final void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(
            Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}			
	}
	
	/**
	 * Runs from onSizeChanged, so getWidth and getHeight already hold the new size.
	 */
	private void layoutViews() {
		int width = ScreenMetrics.getFolderPageWidth();
		int height = ScreenMetrics.getFolderPageHeight();
		int bgWidth = ScreenMetrics.getFolderBgWidth();
		int bgHeight = ScreenMetrics.getFolderBgHeight();
		int titleWidth = getResources().getDimensionPixelSize(R.dimen.folder_title_frame_width);
		int titleHeight = getResources().getDimensionPixelSize(R.dimen.folder_title_frame_height);
		
		FrameLayout.LayoutParams lp = (LayoutParams)pageContainer.getLayoutParams();
		
		lp.width = bgWidth;
		lp.height = bgHeight;
		lp.gravity = Gravity.CENTER;
		pageContainer.setLayoutParams(lp);
		// Centers the page grid vertically inside the background. For example, bgHeight 900 and
		// page height 800 give 50 px of inset above and below.
		int margin = (bgHeight - height) / 2;
		
		pageContainer.setPageInsets(0, margin, 0, margin);
		
        int left = getWidth()/2 - bgWidth/2;
        int top = getHeight()/2 - bgHeight/2;
        
        int right = left + bgWidth;
        int bottom = top + bgHeight;
        
        folderBounds = new RectF(left, top, right, bottom);
        
        lp = (LayoutParams)titleFrame.getLayoutParams();
        lp.width = titleWidth;
        lp.height = titleHeight;
        
        // Splits the space left after the background and two title heights into quarters. For
        // example, height 1800, bgHeight 900 and titleHeight 100 give (1800 - 900 - 200) / 4 =
        // 175.
        lp.topMargin = (getHeight() - bgHeight - titleHeight - titleHeight) / 4;
        titleFrame.setLayoutParams(lp);
        
        left = getWidth()/2 - titleWidth/2;
        top = lp.topMargin;
        right = left + titleWidth;
        bottom = top + titleHeight;
        // Horizontally centered at the title's top margin; dispatchDraw fills this rect as the
        // shaking backdrop.
        backgroundRect = new RectF(left, top, right, bottom);
	}
	
	public DesktopItem pickItemAt(int x, int y, int left, int top) {
		// The container receives this layer's own position plus the caller's offset.
		int offsetX = getLeft() + left;
		int offsetY = getTop() + top;
		return pageContainer.findItemAt(x, y, offsetX, offsetY);
	}
	
	public void createFolder() {
		FolderInfo info = new FolderInfo();
		info.title = "New Folder";
		// The list starts empty, so setFolderInfo places nothing and creates no page; getPage(0)
		// then guarantees one empty page.
		info.items = new ArrayList<ItemInfo>();
		info.folderId = System.currentTimeMillis();
		
		folderInfo = info;
		setFolderInfo(folderInfo);

		getPage(0);
	}

	public void addAppItem(ItemInfo item) {
        // Requires folderInfo to be set, since its id is read here and the item is added to its
        // list.
        Log.e("FolderLayer", "addNewApp item=" + item.title + ", folderid=" + folderInfo.folderId);
		item.folderId = folderInfo.folderId;

		int pages = pageContainer.getTotalPages();
		SlidePage page = null;
		if (pages == 0) {
			page = getPage(0);
		}else {
			page = pageContainer.getPage(pages - 1);
		}
		// The -1 values mark the item as unplaced before it goes to the last page. If that page's
		// addItem returns null, the item goes onto the page at index pages instead.
		item.page = -1;
		item.position = -1;
		if (page.addItem(item) == null) {
			page = getPage(pages);
			page.addItem(item);
		}
		
		folderInfo.items.add(item);
	}

	public void startItemDrag(DesktopItem view, int x, int y, boolean fromOutside) {
		// A drag from outside is animated: a copy of the view is drawn from targetRect toward the
		// last cell, and a FolderScrollRunnable is posted after 200 ms. Otherwise the view goes
		// straight into the focus page's vacant cell and its info is appended to the folder.
		if (fromOutside) {
			Rect rect = pageContainer.getLastCellRect();
			sourceRect = new Rect(rect);
			
			int left = view.getBounds().left + x;
			int top = view.getBounds().top + y;
			int right = view.getBounds().right + x;
			int bottom = view.getBounds().bottom + y;
			
			targetRect = new Rect(left, top, right, bottom);

			handler.postDelayed(new FolderScrollRunnable(this), 200);
			
			dragItemView = new DesktopItem(view);
			dragItemView.setBounds(targetRect);
			dragActive = true;
		}else {
			pageContainer.getFocusPage().addItemToVacant(view);
			folderInfo.addItem(view.getAppInfo());
		}
	}
	
	public void fadeOutTitle(boolean animated) {
		if (animated) {
			Animation anim = AnimationUtils.loadAnimation(getContext(),
					R.anim.folder_title_fade_out);
			titleFrame.startAnimation(anim);			
		}
	}

	public void closeFolder(boolean animated, int left, int top) {
        Log.e("FolderLayer", "closeFolder  itemX=" + left + ", itemY=" + top);
		// Rebuilds the item list from the pages first, so the loop below stamps the folder id on
		// the items in their current order.
		saveFolderInfo();
		for (int i = 0; i < folderInfo.items.size(); i++) {
			folderInfo.items.get(i).folderId = folderInfo.folderId;
		}	
				
		pageIndicator.setVisibility(View.INVISIBLE);
		
		AnimationSet animSet = new AnimationSet(true);
		
        float iconWidth = ScreenMetrics.getIconWidth();
        // Shrinks the container to icon size. For example, an icon width of 150 and a background
        // width of 900 give a factor of 1/6.
        float xscale = iconWidth / ScreenMetrics.getFolderBgWidth();
        float yscale = iconWidth / ScreenMetrics.getFolderBgWidth();
        
        Animation animation = new ScaleAnimation(1.0f, xscale, 1.0f, yscale);
		animation.setDuration(animDuration);
		animSet.addAnimation(animation);		
		
		// Keeps the shrunken, shifted state once the animation ends instead of snapping back to
		// full size.
		animSet.setFillAfter(true);

        // Moves by the distance between the icon's position and the container's top-left corner,
        // both taken in this layer's coordinates.
        float dx = left - pageContainer.getLeft();
        float dy = top - pageContainer.getTop();
        
		animation = new TranslateAnimation(0.0f, dx, 0.0f, dy);
		animation.setDuration(animDuration);
		animSet.addAnimation(animation);
		
		pageContainer.startAnimation(animSet);
		animSet.setAnimationListener(new FolderReleaseListener(this));
		
		// The title fades out only in shaking mode, while openFolder always fades it in.
		if (shaking) {
			fadeOutTitle(true);
		}
	}
	
	public boolean isOutsideFolder(int x, int y) {
		// Strict comparisons, so a point exactly on a container or title edge counts as outside.
		boolean hitPages = x > pageContainer.getLeft() && x < pageContainer.getRight()
                && y > pageContainer.getTop() && y < pageContainer.getBottom();
		boolean hitTitle = x > titleFrame.getLeft() && x < titleFrame.getRight()
                && y > titleFrame.getTop() && y < titleFrame.getBottom();

		return !(hitPages || hitTitle);
	}

	public int findItemAt(int x, int y, int left, int top) {
        int offsetX = getLeft() + left;
        int offsetY = getTop() + top;
        
        // Inclusive bounds, unlike isOutsideFolder. Returns -1 for any point outside the page
        // container.
        if (x >= pageContainer.getLeft() && x <= pageContainer.getRight()
                && y >= pageContainer.getTop() && y <= pageContainer.getBottom()) {
                return pageContainer.findCellIndexAt(x, y, offsetX, offsetY);
            }else {
            	return -1;
            }
	}

	public FolderInfo saveFolderInfo() {
		folderInfo.title = folderNameEditor.getText().toString();
		// A new list replaces the old one, so the item order afterwards is the container's order
		// and items no longer on any page are dropped.
		folderInfo.items = new ArrayList<ItemInfo>();
		
		ArrayList<DesktopItem> view = pageContainer.getItemList();
		for (int i = 0; i < view.size(); i++) {
			folderInfo.items.add(view.get(i).getAppInfo());
		}
		
		pageContainer.getFocusPage().clearVacantAndLayout(false);
		// The preview is rendered after the list is rebuilt, so it shows the saved contents.
		folderInfo.icon = createIcon();
		
		return folderInfo;
	}
	
	public void fadeInTitle(boolean animated) {
		if (animated) {
			Animation anim = AnimationUtils.loadAnimation(getContext(),
					R.anim.folder_title_fade_in);
			titleFrame.startAnimation(anim);			
		}
	}
	
	public void openFolder(boolean animated, int left, int top) {
        Log.e("FolderLayer", "openFolder  itemX=" + left + ", itemY=" + top);
		setVisibility(View.VISIBLE);		
		pageIndicator.setVisibility(View.INVISIBLE);
		
		AnimationSet animSet = new AnimationSet(true);
        float iconWidth = ScreenMetrics.getIconWidth();
        float xscale = iconWidth / ScreenMetrics.getFolderBgWidth();
        float yscale = iconWidth / ScreenMetrics.getFolderBgWidth();
        
        // The reverse of closeFolder: it starts at icon scale, offset to the icon's position, and
        // animates to full size in place.
        Animation animation = new ScaleAnimation(xscale, 1.0f, xscale, 1.0f);
		animation.setDuration(animDuration);
		animSet.addAnimation(animation);		
		
		animSet.setFillAfter(true);
		
        float dx = left - pageContainer.getLeft();
        float dy = top - pageContainer.getTop();
		animation = new TranslateAnimation(dx, 0.0f, dy, 0.0f);
		animation.setDuration(animDuration);
		animSet.addAnimation(animation);
		
		pageContainer.startAnimation(animSet);
		animSet.setAnimationListener(new FolderOpenListener(this));
		
		fadeInTitle(true);
	}
	
    public Bitmap createIcon() {
        return folderInfo.renderPreview(getContext());
    }
    
    //Getter	
	public boolean isDragActive() {
		return dragActive;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The backdrop is drawn before the children so it sits behind the title, and the dragged
		// item is drawn after them so it shows above every page.
		if (shaking && backgroundRect != null) {
			Paint mPaint = new Paint();
			mPaint.setAntiAlias(true);
	        mPaint.setColor(Color.BLACK);
	        mPaint.setAlpha(AppConfig.getPaintAlpha());
			
			canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, mPaint);
		}	

		super.dispatchDraw(canvas);

		if (dragActive && dragItemView != null) {			
			Rect rect = dragItemView.getBounds();
			dragItemView.drawAnimated(canvas, rect);
		}
	}	

	public void resetPages() {
		pageContainer.removeAllPages();
	}

	public boolean isFull() {
		return pageContainer.isFull();
	}

	public void relayoutPages() {
		pageContainer.reloadPages();
	}

	public DesktopItem getFirstItem() {
		return pageContainer.getFirstItem();
	}

	public SlidePage getFocusPage() {
		return pageContainer == null ? null : pageContainer.getFocusPage();
	}

	public FolderInfo getFolderInfo() {
		return folderInfo;
	}
	
    public int getFolderPostion(){
        return folderInfo.position;
    }

	public int getInsertablePosition() {
		return pageContainer.getInsertablePosition();
	}

	public int getItemCount() {
		return pageContainer.getItemCount();
	}

	public Rect getLastCellRect() {
		Rect rect = pageContainer.getLastCellRect();
		// Converts the container's cell rect to the parent's coordinates by adding this layer's
		// position.
		return new Rect(rect.left + getLeft(), rect.top + getTop(), rect.right
                + getLeft(), rect.bottom + getTop());
	}

	public Rect getVacantRect(){
		Rect rect = pageContainer.getVacantRect();
		// Null when the container reports no vacant cell.
		if (rect == null) {
			return null;
		}else {
			return new Rect(rect.left + getLeft(), rect.top + getTop() - topOffset, rect.right + getLeft(),
					rect.bottom + getTop() - topOffset);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// layoutViews reads pageContainer and titleFrame, which exist only after onFinishInflate.
		layoutViews();
	}
	
	public void setFolderInfo(FolderInfo info) {
		folderInfo = info;
		ArrayList<ItemInfo> list = new ArrayList<ItemInfo>();
		// First pass: items with a stored page and position go onto that page, which is created if
		// needed. Items with any negative value are gathered and appended afterwards, so stored
		// placements take their cells first.
		for (ItemInfo item : folderInfo.items) {
			if (item.page < 0 || item.position < 0) {
				list.add(item);
			}else {
				SlidePage page = getPage(item.page);
				page.addItem(item);
			} 
		}
		
		for (ItemInfo item : list) {
			// addAppItem appends the item to the list again.
			folderInfo.items.remove(item);
			addAppItem(item);
		}
		
		pageContainer.refreshPages();
		
		if (folderNameEditor != null) {
			folderNameEditor.setText(folderInfo.title);
		}
	}
	
	public void setShakingMode(boolean shaking) {
		this.shaking = shaking;
		// Every view is null-checked because this can run before inflation; the flag is still kept
		// for initViews and dispatchDraw.
		if (pageContainer != null) {
			pageContainer.setShakingMode(shaking);
		}
		
		if (shaking) {
			if (clearButton != null) {
				clearButton.setVisibility(View.VISIBLE);
			}
			if (folderNameEditor != null) {
				folderNameEditor.setEnabled(true);
			}
		} else {
			if (clearButton != null) {				
				clearButton.setVisibility(View.INVISIBLE);
			}
			if (folderNameEditor != null) {
				folderNameEditor.setEnabled(false);
			}
		}
		// Redraws so the backdrop in dispatchDraw appears or disappears.
		invalidate();
	}
		
	public void setTopOffset(int top) {
		topOffset = top;
	}

	public void setWorkspace(WidgetCallback workspace) {
		this.workspace = workspace;
	}
}
