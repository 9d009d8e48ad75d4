/*
 * Hosts a horizontal strip of SlidePage children and moves between them by scrolling itself; each
 * page is as wide as this view, with pageGap pixels between pages. Touches go through
 * dispatchTouchEvent. Once a move passes the icon-gap slop, the container drags its own scroll
 * position. On release, snapToFocusPage starts a Scroller that computeScroll replays frame by
 * frame. focusIndex is shared state written by onScrollChanged, getFocusPage, computeScroll and
 * the page add/remove methods, and it is mirrored to an optional PageIndicator.
 */
package com.lanvafen.v8launcher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.lanvafen.v8launcher.utils.AppConfig;
import com.lanvafen.v8launcher.utils.ScreenMetrics;

import java.util.ArrayList;
import java.util.List;

public class PageContainer extends FrameLayout{
	private final String TAG = "PageContainer";

	private static final Interpolator SCROLL_INTERPOLATOR = new PageScrollInterpolator();
	private float downX;
	private float downY;
	private float lastX;
	private float lastY;
	private int paddingLeft;
	private int paddingRight;
	private int paddingTop;
	private int paddingBottom;
	/**
	 * Pixels between neighbouring pages; a page stride is getWidth() + pageGap, and initScroller
	 * sets it to 1.
	 */
	private int pageGap;
	private int gridRows;
	private int gridColumns;
	private int contentWidth;
	private int focusIndex;
	private boolean isAnimating;
	/**
	 * Scroll X when the current snap began; the Scroller runs from 0, so computeScroll adds this
	 * back to get absolute positions.
	 */
	private int scrollStartX;
	private SlidePage focusPage;
	private boolean scrollEnabled = true;
	private Scroller scroller;

	private List<SlidePage> pages = new ArrayList<SlidePage>();
	private WidgetCallback workspace;
	PageIndicator indicator;
	/**
	 * While true, touch events are no longer passed to child views; set when a drag passes the
	 * slop or when a running snap is interrupted.
	 */
	private boolean touchIntercepted;	
	/**
	 * True once the gesture counts as a drag; on ACTION_UP it forces a snap instead of a plain
	 * indicator update.
	 */
	private boolean dragged;  
	private int animateDuration = 800;
	private final int TOUCH_NONE   = 0;
	private final int TOUCH_DRAG   = 1;
	private final int TOUCH_SETTLE = 2;
	private boolean dragStarted;
	int touchState;
	private boolean needBg;

	public PageContainer(Context context) {
		super(context);
		initScroller();
	}

	public PageContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScroller();
	}

	public PageContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initScroller();
	}

	private void initScroller() {     
		scroller = new Scroller(getContext(), SCROLL_INTERPOLATOR);    
		pageGap = 1;
	}

	/**
	 * Once total horizontal travel exceeds the icon gap, the gesture is taken over for the rest of
	 * the touch and every page is marked as moved; below that nothing changes until the threshold
	 * is crossed.
	 */
	private void checkTouchSlop(int dx) {     
		if(!touchIntercepted){
			if(Math.abs(dx) > ScreenMetrics.getIconGap()){
			touchIntercepted = true;  
			for(int index =0;index< pages.size();index++){
				pages.get(index).markMoved();
			}
			}else {
				touchIntercepted = false;
			}
		}    
	}

	/**
	 * Left edge of the focused page in scroll coordinates; with width 480 and focus 2 it is 480*2
	 * + 1*2 = 962.
	 */
	public int getFocusPageScrollX() {
		return getWidth() * focusIndex + pageGap * focusIndex;  
	}

	/**
	 * Floors scrollX by the page stride, so 500 with a 481 stride gives page 1, then mirrors the
	 * result to the indicator.
	 */
	private void updateFocusIndex(){
		int page = getWidth() + pageGap;
		focusIndex = getScrollX()/page;
		if(indicator != null)
			indicator.setActiveIndex(focusIndex);
	}

	/**
	 * Only x is used and the vertical scroll is kept; each page then receives the new offset.
	 */
	private void moveScrollX(int x, int y) {
		scrollTo(x, getScrollY());
		syncPageOffsets();
	}  

	private void syncPageOffsets() {
		int scrollX = getScrollX();
		for(int i=0;i<pages.size();i++){
			pages.get(i).setScrollOffsetX(scrollX);
		}
	}
	
	/**
	 * The caller's offsets are shifted by this container's left and top within its parent before
	 * the focused page does the lookup.
	 */
	public DesktopItem findItemAt(int x, int y,int offsetX,int offsetY){
		SlidePage page = getFocusPage();
		offsetX = offsetX + getLeft();
		offsetY = offsetY + getTop();
		return page.findItemAt(x, y, offsetX, offsetY);
	}
	
	/**
	 * Indices at or past the end give null instead of throwing.
	 */
	public SlidePage getPage(int index){
		 if(index>= pages.size())
			 return null;
		return pages.get(index);
	}
	/**
	 * The first page added becomes focusPage; all pages are laid out again without moving focus,
	 * and the indicator gets the new count.
	 */
	public SlidePage addPage(SlidePage cv){
		pages.add(cv);
		addView(cv);	   
		if(pages.size() == 1)
			focusPage = pages.get(0);
		layoutPages(false);    
		if(indicator!= null){
			indicator.setPageCount(pages.size());
			indicator.setActiveIndex(focusIndex);
		}
		return cv;
	}
	
	/**
	 * Like reloadPages, but focus is reset to the first page before each page reapplies its
	 * animations and relayouts.
	 */
	public void refreshPages(){		
		layoutPages(true);
		for(int i=0;i<pages.size();i++){
		pages.get(i).applyAnimations();
		pages.get(i).relayout(false); 
		}
		
	}
	
	public void setGrid(int rows, int columns) {
		this.gridRows = rows;
		this.gridColumns = columns;   
	}  
	
	/**
	 * Without smoothScroll only the indicator changes; the scroll position stays where it is.
	 */
	public void setFocusIndex(int page, boolean smoothScroll) {
		focusIndex = page;
		if(smoothScroll)
			snapToFocusPage();
		else 
		{
			if(indicator != null)
				indicator.setActiveIndex(focusIndex);
													
		}   
	}
	
	
	public void removeItemsByPackage(String pkg){
		for(int i=0;i<pages.size();i++){		
			pages.get(i).removeItemsByPackage(pkg);
		}
	}
	/**
	 * Places page i at left i*(width+pageGap), e.g. 0 and 481 for width 480, both through layout()
	 * and in its margins so a later layout pass keeps it there, and pushes the stored padding.
	 * With focus true, focus returns to page 0.
	 */
	public void layoutPages(boolean focus) {
		int w = getWidth();
		int h = getHeight();
		contentWidth = 0;
		int wt = 0;
		for(int i=0;i<pages.size();i++){
			SlidePage  cv  = pages.get(i);	  
			cv.layout(wt, 0, wt + w, h);
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)cv.getLayoutParams();
			lp.width = w;
			lp.height = h;
			lp.leftMargin = wt;
			cv.setLayoutParams(lp);
			wt += w + pageGap;
			contentWidth += w;
			cv.setPaddingTopBottom(paddingLeft,paddingTop,paddingRight,paddingBottom);			
		}    
		if(focus){
			focusIndex = 0;
			if(indicator != null)
				indicator.setActiveIndex(focusIndex);
		}		  
	}
	/**
	 * Uses the same coordinate shift as findItemAt and returns the focused page's cell index.
	 */
	public int findCellIndexAt(int x, int y,int offsetX,int offsetY){
		SlidePage page = getFocusPage();
		offsetX = offsetX + getLeft();
		offsetY = offsetY + getTop();
	return	page.findCellIndex(x, y,offsetX,offsetY);
	}
	
	/**
	 * When the removed page was at or before the focused one, focus shifts left so it stays on the
	 * same page, and the scroll moves to the focused page. With no pages left, it returns before
	 * focusPage is touched.
	 */
	public SlidePage removePage(SlidePage cv){
		int index = pages.indexOf(cv);
		pages.remove(cv);
		removeView(cv);
		layoutPages(false);
		if(pages.size() ==0)
			return cv;
		if(indicator != null)
			indicator.setPageCount(pages.size());
		if(index <= focusIndex){
			if(focusIndex >0)
				focusIndex--;
		}		
		moveScrollX(getFocusPageScrollX(), 0);
		if(indicator != null)
			indicator.setActiveIndex(focusIndex);
		focusPage = pages.get(focusIndex);
		return cv;
	}

	/**
	 * Lays out the pages again while keeping the current focus, then has each page reapply its
	 * animations and relayout.
	 */
	public void reloadPages() {
		layoutPages(false);
		for(int i=0;i<pages.size();i++){		
			pages.get(i).applyAnimations();  
			pages.get(i).relayout(false);
		}
	}

	public DesktopItem findItemNear(int x, int y,int offsetX,int offsetY){
		SlidePage page = getFocusPage();
		offsetX = offsetX + getLeft();
		offsetY = offsetY + getTop();
		return page.lookupItemAt(x, y,offsetX,offsetY);
	}

	/**
	 * Animated; does nothing on the first page.
	 */
	public void goToPreviousPage(){    
		if(focusIndex>0)
			setFocusIndex(focusIndex-1, true);
	}
	
	/**
	 * Scroller values start at 0, so adding scrollStartX gives the absolute x: snapping from 300
	 * to 481 runs currX from 0 to 181, giving 300 to 481. When the scroll finishes, the
	 * isAnimating flag makes the focus recompute and indicator update happen once.
	 */
	public void computeScroll() {
		if(!scroller.isFinished()) {
			if(scroller.computeScrollOffset()) {				
				int oldX = scrollStartX;
				int oldY = scroller.getStartY();
				int x = oldX + scroller.getCurrX();
				int y = oldY + scroller.getCurrY();					
				moveScrollX(x, y);    
				invalidate();    
			}    
		}     
		else if(isAnimating) {			
			isAnimating = false;
			updateFocusIndex();
		}
	}

	/**
	 * Animated; does nothing on the last page.
	 */
	public void goToNextPage(){
		if(focusIndex<pages.size()-1)
			setFocusIndex(focusIndex+1, true);
	}

	/**
	 * Stored so that pages laid out later get the same padding.
	 */
	public void setPageInsets(int l, int t, int r, int b){    
		paddingTop = t;
		paddingBottom = b;
		paddingLeft = l;
		paddingRight = r;
		for(int i=0;i<pages.size();i++){
			pages.get(i).setPaddingTopBottom(l,t,r,b);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The rectangle starts at scrollX, so the rounded background covers the visible viewport
		// rather than the first page; it is drawn before the children.
		if(needBg){
			int l = getScrollX();
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setColor(Color.WHITE);
			p.setAlpha(AppConfig.getPaintAlpha());
			RectF r = new RectF(l, 0, l + getWidth(), getHeight());
			int round = ScreenMetrics.getFolderBgRound();
			canvas.drawRoundRect(r, round, round, p);
		}
		super.dispatchDraw(canvas);  
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {    
		int act = event.getAction();   
		float x = event.getX();
		float y = event.getY();
		switch(act&MotionEvent.ACTION_MASK){     
		case MotionEvent.ACTION_DOWN:
			// A touch during a snap stops the scroll where it is and keeps this gesture from
			// reaching children.
			if(scroller!=null&&!scroller.isFinished()){
				scroller.abortAnimation();
				touchIntercepted = true; 
			}else
				touchIntercepted = false;    
			dragged = false;   
			if(dragStarted)
				dragged = true;
			downX = event.getX();
			downY = event.getY();           
			lastX = event.getX();
			lastY = event.getY();
			touchState = TOUCH_NONE;
			break;   
		case MotionEvent.ACTION_UP:        
			// Remainder within one page stride; zero means the scroll rests exactly on a page
			// edge.
			int offsetInStride = getScrollX() % (getWidth() + pageGap);
			if(!dragged && offsetInStride == 0){                
				if(indicator != null)
					indicator.setActiveIndex(focusIndex);
			}else			
			{				
				// Snaps to focusIndex, which onScrollChanged moved toward the drag direction.
				snapToFocusPage();			
			} 			
			break;
		case MotionEvent.ACTION_MOVE:
			// dx is travel since the last move event and drives the scroll; dxTotal is travel
			// since the down event and decides the drag and slop.
			int dx = (int) (x - lastX);
			int dxTotal = (int) (x - downX);
			checkTouchSlop(dxTotal);
			if(Math.abs(dxTotal)>ScreenMetrics.getIconGap())
				dragged=true;
			if(dragged&&scrollEnabled){         
				int offset  =0;      
				int currentScrollX = getScrollX();
				// scroll at a third of the finger speed when past either edge
				if(currentScrollX<0||currentScrollX>(getContentWidth()-getWidth()))            
					offset = dx/3;
				else
					offset = dx ;
				int dest = getScrollX() - offset;				
				// Scrolling is clamped at the first page's left edge, so only the right end can be
				// overscrolled.
				if(dest<0)
					dest = 0;                
				moveScrollX(dest, 0);   
			}       
			lastX = x;       
			lastY = y;    
			break;
		}
		// Children see events only until the gesture is intercepted; returning true keeps the
		// whole gesture in this container.
		if(!touchIntercepted)        	
			super.dispatchTouchEvent(event);
		return true;
	}

	/**
	 * Scroll returns to 0 before the pages are dropped, and the indicator is set to show no dots.
	 */
	public void removeAllPages() {
		scrollTo(0, getScrollY());
		pages.clear();
		if(indicator!=null){
			indicator.setPageCount(0);
			indicator.setActiveIndex(0);
		}
		focusPage = null;
		this.removeAllViews();
	}

	public boolean isAnimating() {
		return isAnimating;
	}

	public void refreshPageItems() {
		for(int i=0;i<pages.size();i++){
			pages.get(i).requestRefresh();
		}		
	}

	/**
	 * n*width plus the gaps between pages: 3 pages of 480 give 1442, and zero pages give -pageGap.
	 */
	public int getContentWidth() {
		return getWidth()*pages.size()+pageGap*pages.size()-pageGap;
	}

	/**
	 * The earliest page holding an item wins; the result is null if no page has one.
	 */
	public DesktopItem getFirstItem(){
		DesktopItem item = null;
		for(int i=0;i<pages.size();i++){
			item = pages.get(i).getFirstItem();
			if(item!=null)
				break;
		}
		return item;
	}

	/**
	 * True only when every page has reached mMaxItems; with no pages it is also true.
	 */
	public boolean isFull() {
		for(int i=0;i<pages.size();i++){
			if(pages.get(i).getItemCount() < pages.get(i).mMaxItems)
				return false;
		}
		return true;
	}

	public int getFocusIndex() {
		return focusIndex;
	}

	/**
	 * Recomputes focusIndex by flooring scrollX over the stride and clamps it to the last page,
	 * overwriting whatever onScrollChanged set. With no pages the index becomes -1, so at least
	 * one page is needed.
	 */
	public SlidePage getFocusPage() {	
		int currentScrollX = getScrollX();
		int pagewidth = getWidth() + pageGap;
		focusIndex = currentScrollX/pagewidth;
		if(focusIndex>=pages.size())
			focusIndex = pages.size()-1;
		return pages.get(focusIndex);
	}

	public int getFocusPageIndex() {
		return 0;
	}

	public int getInsertablePosition() {
		return getFocusPage().getInsertablePosition();
	}

	public int getItemCount() {
		int currentCount = 0;
		for(int i=0;i<pages.size();i++){
			currentCount += pages.get(i).getItemCount();
		}
		return currentCount;
	}

	public ArrayList getItemList(){
		ArrayList list = new ArrayList();
		for(int i=0;i<pages.size();i++){
			list.addAll(pages.get(i).getItemList());
		}
		return list;
	}

	/**
	 * Returns a new Rect shifted by this view's left and top; the page's own rect is not modified.
	 */
	public Rect getLastCellRect() {
		Rect r = getFocusPage().getLastCellRect();
		if(r==null)
			return null;
		return new Rect(r.left+getLeft(), r.top+getTop(), 
				r.right +getLeft(), r.bottom+getTop());
	}

	public int getNextFocusIndex(){
		return focusIndex;
	}

	public int getTotalPages() {
		return pages.size();
	}

	/**
	 * Applies the same shift as getLastCellRect, for the focused page's vacant cell.
	 */
	public Rect getVacantRect() {
		Rect r = getFocusPage().getVacantRect();
		if(r==null)
			return null;
		return new Rect(r.left+getLeft(), r.top+getTop(), 
				r.right +getLeft(), r.bottom+getTop());
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	/**
	 * getScrollX()-dx is the old x, so newFocus is one past the page holding the old position.
	 * Moving right picks that next page, and moving left picks the page itself: from 300 with a
	 * 481 stride, right gives 1 and left gives 0. The result is then clamped to the last page.
	 */
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		int dx = l - oldl;
		int page = getWidth() + pageGap;

		int newFocus = (getScrollX()-dx)/page +1;

		if(dx>0){
			focusIndex = newFocus;
		}else if(dx<0){
			focusIndex = newFocus-1;
		}   

		if(focusIndex>=pages.size())
			focusIndex = pages.size()-1;
	}

	/**
	 * A size change alters the stride, so pages are laid out again and focus goes back to page 0.
	 */
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutPages(true);
	}

	public void setAnimateDuration(int time) {
		animateDuration = time;
	}

	/**
	 * The background is drawn only when not in folder icon mode.
	 */
	public void setFolderIconMode(boolean b) {
		setNeedBg(!b);
		for(int i=0;i<pages.size();i++){
			pages.get(i).setFolderIconMode(b);
		}
	}

	/**
	 * Only the page count is pushed here; the active dot is not set.
	 */
	public void setIndicator(PageIndicator indicator) {
		this.indicator = indicator;
		if(this.indicator!=null)
			this.indicator.setPageCount(pages.size());
	}

	public void setNeedBg(boolean b) {
		needBg = b;
	}

	/**
	 * Starts a scroll from 0 by the distance to the focused page: from 300 to 481 it scrolls 181,
	 * which computeScroll offsets by scrollStartX.
	 */
	private void snapToFocusPage() { 
		final int dest = getFocusPageScrollX();    
		scrollStartX = getScrollX();     
		scroller.startScroll(0, 0, dest-scrollStartX, 0, animateDuration);    
		isAnimating = true; 
		invalidate();
	}

	/**
	 * Entering the mode appends an empty page after the last one, and leaving it removes every
	 * empty page. Empty pages are collected first because removePage changes the list being
	 * scanned.
	 */
	public void setShakingMode(boolean b) {
		for(int i =0;i<pages.size();i++)
			pages.get(i).setShakingMode(b);	 
		if(!b){	 
			ArrayList list = new ArrayList();
			for(int i=0;i<pages.size();i++){	
				if(pages.get(i).getItemCount()==0){
					list.add(pages.get(i));
				}	
			}	 
			for(int i=0;i<list.size();i++)
				removePage((SlidePage)list.get(i));   
		}else{
			SlidePage sp = new SlidePage(getContext());
			sp.setGrid(gridRows, gridColumns);
			sp.setPageIndex(pages.size());
			sp.setWorkspace(workspace);
			sp.setShakingMode(true);
			addPage(sp);
			sp.relayout(false);
			
		}
	}  

	public void setWorkspace(WidgetCallback workspaceCallback) {  
		workspace = workspaceCallback;
	}

	
}
