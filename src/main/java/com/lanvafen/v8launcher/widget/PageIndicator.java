/*
 * Shows one dot view per page in a row, highlighting the active one, with an optional icon at the
 * left. setPageCount rebuilds the dot views and setActiveIndex swaps their images, falling back to
 * the default indicator drawables when no custom resource ids are set. onMeasure sizes the row and
 * layoutDots positions it.
 */
package com.lanvafen.v8launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.wenyue.ios.nine.launcher.R;

import java.util.ArrayList;

public class PageIndicator extends FrameLayout {
	private int activeIndex;
	LayoutInflater inflater;
	private ArrayList dotViews = new ArrayList();
	/**
	 * Custom dot image resources; 0 means the default drawables are used.
	 */
	int inactiveIconRes;
	int activeIconRes;
	private View leftIconView;
	private int dotSpacing = 10;
	private int pageCount;
	
	public PageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflater = (LayoutInflater)context.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = (LayoutInflater)context.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Fewer than two dots are not positioned. Otherwise the row is centred: width 300 with 10 px
	 * dots, spacing 10 and 3 dots gives l = 150 - 15 - 10 = 125, so the dots sit at 125, 145 and
	 * 165. A left icon instead pins the dots just after it.
	 */
	private void layoutDots() {
		int len = dotViews.size();
		if(len<2)
			return;
		View dot = (View) dotViews.get(0);
		dot.measure(0, 0);
		int w = dot.getMeasuredWidth();
		int h = dot.getMeasuredHeight();
		int l = getWidth()/2 - w*len/2 - (dotSpacing*(len-1))/2;
		int t = getHeight()/2 - h/2;
		int r = l+w;
		int b = t + h;	

		if(leftIconView != null){
			int ipW = leftIconView.getMeasuredWidth();
			int ipH = leftIconView.getMeasuredHeight();
			leftIconView.layout(0, 0, ipW, ipH);
			l = ipW+dotSpacing;
			r = l + w;
		} 
		for(int i=0;i<len;i++){
			View d = (View)dotViews.get(i); 	
			d.layout(l, t, r, b);
			l+= w+dotSpacing;
			r = l + w;
		}    
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutDots();
	}

	/**
	 * Width is each view's width plus one spacing, and height is the last dot's height; the specs'
	 * modes are not applied to the result.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
		int measureWidth = 0;
		int measureHeight = 0;
		int gap = dotSpacing;    
		for(int i=0;i<dotViews.size();i++){
			View v = (View)dotViews.get(i);
			v.measure(widthMeasureSpec, heightMeasureSpec);    
			int w = v.getMeasuredWidth();
			int h = v.getMeasuredHeight();
			measureHeight = h;
			measureWidth+=w+gap;			
		}
		if(leftIconView != null){
			leftIconView.measure(widthMeasureSpec, heightMeasureSpec);
			int w = leftIconView.getMeasuredWidth();
			measureWidth += w+gap;			
		}
		setMeasuredDimension(measureWidth, measureHeight);
	}

	/**
	 * An index with no matching dot leaves every dot inactive.
	 */
	public void setActiveIndex(int index) {
		activeIndex = index;
		int len = dotViews.size();		
		for(int i=0;i<len;i++){
			ImageView image =(ImageView)dotViews.get(i);
			if(i == activeIndex){
				if(activeIconRes == 0)
					image.setImageResource(R.drawable.indicator_focus);    
				else
					image.setImageResource(activeIconRes);    
			}else {
				if(inactiveIconRes==0)
					image.setImageResource(R.drawable.indicator_normal);
				else
					image.setImageResource(inactiveIconRes);				
			}		
		}
		invalidate();
	}
	
	public void setLeftIcon(int rid){
		leftIconView = inflater.inflate(rid, this, false);
		addView(leftIconView);
	}    

	public void setPageCount(int count){        
		pageCount = count;
		// removeAllViews also drops the left icon, so it is added back before the new dots.
		removeAllViews();
		if(leftIconView != null)
			addView(leftIconView);
		dotViews.clear();
		int len = pageCount;	   	
		for(int i=0;i<len;i++){
			View v = inflater.inflate(R.layout.indicator, this,false);	
			addView(v);
			dotViews.add(v);	 
		}
		layoutDots();
	} 
}
