/*
 * Draws a desktop item whose icon is an analog clock face with hour and minute hands. The time is
 * held in hours, minutes and seconds, and needRedraw marks the icon as stale; initClock sets it,
 * and refreshTime sets it whenever the time changes. drawClockHands then repaints the face and
 * hands into the icon bitmap once before drawing it. drawItem, drawScaled, drawNormal and
 * renderFrame each place the icon above a label area in their target rect; drawItem draws the
 * label only when showLabel is set, and drawNormal never draws it.
 */
package com.lanvafen.v8launcher.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff.Mode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.lanvafen.v8launcher.data.AppLoader;
import com.lanvafen.v8launcher.data.ItemInfo;
import com.lanvafen.v8launcher.utils.ScreenMetrics;
import com.wenyue.ios.nine.launcher.R;

import java.util.Calendar;

public class ClockWidget extends DesktopItem 
{
	private int hours;
	private int minutes;
	private int seconds;
	/**
	 * Hand lengths in pixels from the centre, set in initClock from the mask width: a 100 px wide
	 * icon gives 20 for the hour hand and 28 for the minute hand.
	 */
	private float hourHandLength;
	private float minuteHandLength;
	private int handWidth;
	private float hubRadius;

	/**
	 * Face image drawn under the hands. It is stretched to the full icon size on every redraw.
	 */
	private Bitmap faceBitmap;
	/**
	 * True while the icon bitmap does not yet show the stored time. Only drawClockHands clears it,
	 * after repainting.
	 */
	private boolean needRedraw;
	
	public ClockWidget(Context context, ItemInfo info) 
	{
		super(context, info);
		
		initClock(context);
	}
	
	/**
	 * Built on the first redraw and reused for every later one.
	 */
	private DrawFilter drawFilter;
	// 需要时先把表盘和指针重绘到图标位图中，再把图标画到 rect
	private void drawClockHands(Canvas canvas, Rect rect, int alpha, float scale)
	{
		if (needRedraw)
		{			
			Canvas iconCanvas = new Canvas(icon);
			// Mode.CLEAR makes every pixel fully transparent, so the previous hands do not show
			// through under the new ones.
			iconCanvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
			
			if (drawFilter == null)
				drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			iconCanvas.setDrawFilter(drawFilter);
			
			// Covers the whole icon, which initClock creates at maskWidth by maskHeight.
			Rect r = new Rect(0, 0, maskWidth, maskHeight);
			Paint p = new Paint();
			
			p.setAntiAlias(true);
			Rect faceRect = new Rect(0, 0, faceBitmap.getWidth(), faceBitmap.getHeight());
			iconCanvas.drawBitmap(faceBitmap, faceRect, r, p);

			// Example: 3:30 gives (3 + 0.5) / 12 * 360 = 105 degrees, so the hour hand sits
			// halfway between 3 and 4.
			float hoursAngle = (hours + ((minutes / 60.0f)))/ 12.0f * 360.0f;
			// Seconds make the minute hand creep: 30 min 30 s gives 30.5 / 60 * 360 = 183 degrees.
			float minutesAngle = (minutes  + (seconds / 60.0f)) / 60.0f * 360.0f;
			
			int cx = r.left + r.width() / 2;
			int cy = r.top + r.height() / 2;
			p.setColor(Color.BLACK);
			p.setStyle(Style.FILL_AND_STROKE);
			p.setStrokeWidth(handWidth);
			p.setAntiAlias(true);
			// save/restore limits the rotation to this hand; without it the minute hand would be
			// rotated on top of the hour angle.
			iconCanvas.save();
			iconCanvas.rotate(hoursAngle, cx, cy);
			Path h = new Path();
			h.moveTo(cx, cy);
			// The hand points straight up from the centre, so angle 0 is twelve o'clock, and
			// positive canvas rotation turns it clockwise.
			h.lineTo(cx, cy - hourHandLength);
			iconCanvas.drawPath(h, p);
			iconCanvas.restore();
			
			// The stroke width set for the hour hand still applies, so both hands have the same
			// thickness.
			p.setColor(Color.BLACK);
			p.setStyle(Style.FILL_AND_STROKE);
			p.setAntiAlias(true);
			iconCanvas.save();
			iconCanvas.rotate(minutesAngle, cx, cy);
			Path m = new Path();
			m.moveTo(cx, cy);
			m.lineTo(cx, cy - minuteHandLength);
			iconCanvas.drawPath(m, p);
			iconCanvas.restore();			
			needRedraw = false;
		}
		
		// This blit runs on every call, cached or not, with the caller's alpha (255 for full
		// draws, 180 for the scaled and normal modes).
		Paint p = new Paint();
		p.setAlpha(alpha);
		p.setAntiAlias(true);
		Rect src = new Rect(0, 0, icon.getWidth(), icon.getHeight());
		canvas.drawBitmap(icon, src, rect, p);
	}
	
	private void initClock(Context context)
	{
		maskWidth = ScreenMetrics.getIconWidth();
		maskHeight = ScreenMetrics.getIconHeight();

		faceBitmap = AppLoader.loadScaledIcon(R.drawable.app__clock);
		handWidth = context.getResources().getInteger(R.integer.clock_hand_width);
		
		Calendar calendar = Calendar.getInstance();
		// Calendar.HOUR runs 0 to 11, which fits the 12-hour dial without a modulo.
		hours = calendar.get(Calendar.HOUR);
		minutes = calendar.get(Calendar.MINUTE);
		seconds = calendar.get(Calendar.SECOND);

		hourHandLength = maskWidth * 20.0f / 100.0f;
		minuteHandLength = maskWidth * 28.0f / 100.0f;
		hubRadius = maskWidth * 25.0f / 100.0f;		
		
		// The old icon is recycled and replaced by a blank mask-sized bitmap, and appInfo.icon is
		// pointed at the same object so both refer to the drawn clock.
		if (icon!= null)
		{
			icon.recycle();
			icon = Bitmap.createBitmap(maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
			appInfo.icon = icon;			
		}

		// Forces the first draw to paint the face and hands.
		needRedraw = true;
	}
	
	@Override 
	protected Bitmap renderFrame(int index)
	{
		// Frames are cached per rotation angle and built lazily; recycleFrames in refreshTime is
		// what drops them when the time changes.
		if (rotatedBitmaps == null)
			rotatedBitmaps = new Bitmap[rotationAngles.length];
		if (rotatedBitmaps[index] == null)
		{			
			float a = rotationAngles[index];
			Rect r = new Rect(0, 0, bounds.width(), bounds.height());
			Bitmap bitmap = Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			// A pivot is picked once and kept for every later frame while it is nonzero; it lies
			// in the middle half of the frame. For a 200 px width, rx is 0 to 99, so pivotX is 50
			// to 149.
			if (pivotX == 0 && pivotY == 0)
			{
				int rx = (int)(r.width() * Math.random() / 2.0);
				int ry = (int)(r.height() * Math.random() / 2.0);
				pivotX = rx + r.width() / 4;
				pivotY = ry + r.height() / 4;
			}
			canvas.rotate(a, pivotX, pivotY);
			
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setTextAlign(Align.CENTER);
			p.setTextSize(textHeight);
			FontMetrics fm = p.getFontMetrics();
			int fontHeight = (int) Math.ceil(fm.descent - fm.ascent);
			p.setColor(Color.WHITE);

			int iw = icon.getWidth();
			int ih = icon.getHeight();			
			int left = r.width() / 2 - iw / 2;
			// The icon and one line of text are centred together vertically. For a height of 200,
			// an icon height of 100 and a font height of 30, top is 35.
			int top = (r.height() - ih - fontHeight) / 2;
			
			Rect iconRect = new Rect(left, top, left + iw, top + ih);
			drawClockHands(canvas, iconRect, 255, 1.0f);
			
			int cx = r.left + r.width() / 2;
			// Label baseline is the icon bottom plus half the font height plus 20. With the
			// numbers above that is 35 + 100 + 15 + 20 = 170.
			int cy = r.top + (r.height() - ih - fontHeight) / 2 + ih + fontHeight / 2 + 20;
			p.setStyle(Style.FILL_AND_STROKE);
			canvas.drawText(getEllipsizedTitle(p), cx, cy, p);
			
			// Cached until recycleFrames discards it.
			rotatedBitmaps[index] = bitmap;
		}
			
		return rotatedBitmaps[index];
	}	
	
	@Override
	public void drawScaled(Canvas canvas, Rect rect)
	{
		// The last rect is kept so that renderFrame sizes its frames to match it.
		bounds = rect;
		
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setTextAlign(Align.CENTER);
		p.setTextSize(textHeight * 1.1f);
		FontMetrics fm = p.getFontMetrics();
		int fontHeight = (int) Math.ceil(fm.descent - fm.ascent);

		// Icon, text and delete mark are all enlarged by 10 percent in this mode.
		int iw = (int) (icon.getWidth() * 1.1f);
		int ih = (int) (icon.getHeight() * 1.1f);		
		int cx = rect.left + rect.width() / 2;
		int cy = rect.top + (rect.height() - ih - fontHeight) / 2 + ih + fontHeight / 2 + 20;
		int left = rect.left + rect.width() / 2 - iw / 2;
		int top = rect.top + (rect.height() - ih - fontHeight) / 2;
		
		int mw = (int) (deleteIcon.getWidth() * 1.1f);
		int mh = (int) (deleteIcon.getHeight() * 1.1f);
		// The delete mark is centred on the icon's left edge and rises a third of its height above
		// the icon's top.
		int mx = left - mw / 2;
		int my = top - mh / 3;
		
		Rect iconRect = new Rect(left, top, left + iw, top + ih);
		drawClockHands(canvas, iconRect, 180, 1.1f);
		p.setColor(Color.WHITE);
		p.setAlpha(180);
		canvas.drawText(getEllipsizedTitle(p), cx, cy, p);
		
		// The delete mark appears only on non-folder items that are not system apps.
		if (itemType != MODE_FOLDER && appInfo.isSystem != 1)
		{
			Rect deleteSrc = new Rect(0, 0, deleteIcon.getWidth(), deleteIcon.getHeight());
			Rect deleteDst = new Rect(mx, my, mx + mw, my + mh);
			canvas.drawBitmap(deleteIcon, deleteSrc, deleteDst, null);
		}
		
		if (badgeCount > 0)
		{
			// The badge circle takes the unscaled delete icon size as its diameter and sits
			// centred on the icon's right edge.
			int bmw = deleteIcon.getWidth();
			int bmh = deleteIcon.getHeight();
			int bmx = left + iw - bmw / 2;
			int bmy = top - bmh / 3;

			Paint paint = new Paint();
			paint.setColor(Color.RED);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(bmx + bmw / 2, bmy + bmh / 2, bmw / 2, paint);

			Paint badgePaint = new Paint();
			badgePaint.setTextSize(12);
			badgePaint.setAntiAlias(true);
			badgePaint.setTextAlign(Align.CENTER);
			badgePaint.setColor(Color.WHITE);
			badgePaint.setStyle(Style.FILL_AND_STROKE);
			FontMetrics fontMetrics = badgePaint.getFontMetrics();
			float height = (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
			// Moving the baseline down by a third of the text height roughly centres the digits in
			// the circle.
			canvas.drawText(String.valueOf(badgeCount),
					bmx + bmw / 2, bmy + bmh / 2 + (height / 3), badgePaint);
		}
		
		// The hit area is the icon only; the label and the overhanging marks are outside it.
		hitRect.left = left;
		hitRect.top = top;
		hitRect.right = hitRect.left + iw;
		hitRect.bottom = hitRect.top + ih;
	}	
	
	@Override
	public void drawItem(Canvas canvas, Rect destRect, boolean showLabel)
	{		
		bounds = destRect;
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setTextAlign(Align.CENTER);
		p.setTextSize(textHeight);
		
		FontMetrics fm = p.getFontMetrics();
		int fontHeight = (int) Math.ceil(fm.descent - fm.ascent);
		p.setColor(Color.WHITE);		
		
		// Unlike the other modes, this one sizes the icon from ScreenMetrics, not from the icon
		// bitmap.
		int iw = ScreenMetrics.getIconWidth();
		int ih = ScreenMetrics.getIconHeight();		
		int cx = destRect.left + destRect.width() / 2;
		int cy = destRect.top + (destRect.height() - ih - fontHeight) / 2 + ih + fontHeight / 2 + 20;
		int left = destRect.left + destRect.width() / 2 - iw / 2;
		int top = destRect.top + (destRect.height() - ih - fontHeight) / 2;
		
		Rect iconRect = new Rect(left, top, left + iw, top + ih);
		drawClockHands(canvas, iconRect, 255, 1.0f);
		
		// The translucent black rounded rect is drawn after the clock, so it darkens the icon.
		if (shadowEnabled)
		{
			int rd = ScreenMetrics.getIconRound();
			Paint sp = new Paint();
			sp.setARGB(100, 0, 0, 0);
			RectF rf = new RectF(left, top, left + iw, top + ih);
			canvas.drawRoundRect(rf, rd, rd, sp);
		}
		
		if (badgeCount > 0)
		{
			int bmw = deleteIcon.getWidth();
			int bmh = deleteIcon.getHeight();
			int bmx = left + iw - bmw / 2;
			int bmy = top - bmh / 3;

			Paint paint = new Paint();
			paint.setColor(Color.RED);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(bmx + bmw / 2, bmy + bmh / 2, bmw / 2, paint);

			Paint badgePaint = new Paint();
			badgePaint.setTextSize(12);
			badgePaint.setAntiAlias(true);
			badgePaint.setTextAlign(Align.CENTER);
			badgePaint.setColor(Color.WHITE);
			badgePaint.setStyle(Style.FILL_AND_STROKE);
			FontMetrics fontMetrics = badgePaint.getFontMetrics();
			float height = (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
			canvas.drawText(String.valueOf(badgeCount),
					bmx + bmw / 2, bmy + bmh / 2 + (height / 3), badgePaint);
			
			if (shadowEnabled)
			{
				Paint sp = new Paint();
				sp.setARGB(100, 0, 0, 0);
				canvas.drawCircle(bmx + bmw / 2, bmy + bmh / 2, bmw / 2, sp);
			}
		}
				
		if (showLabel)
			canvas.drawText(getEllipsizedTitle(p), cx, cy, p);
		
		hitRect.left = left;
		hitRect.top = top;
		hitRect.right = hitRect.left + iw;
		hitRect.bottom = hitRect.top + ih;
		
		animIndex = -1;
	}
	
	@Override
	public void drawNormal(Canvas canvas, Rect r)
	{		
		bounds = r;
		
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setTextAlign(Align.CENTER);
		p.setTextSize(textHeight * 1.0f);
		
		FontMetrics fm = p.getFontMetrics();
		int fontHeight = (int) Math.ceil(fm.descent - fm.ascent);

		int iw = (int) (icon.getWidth() * 1.0f);
		int ih = (int) (icon.getHeight() * 1.0f);
		int left = r.left + r.width() / 2 - iw / 2;
		// Label height is still reserved, so the icon sits at the same height as in the modes that
		// draw a label.
		int top = r.top + (r.height() - ih - fontHeight) / 2;
		
		Rect iconRect = new Rect(left, top, left + iw, top + ih);
		drawClockHands(canvas, iconRect, 180, 1.0f);
		p.setColor(Color.WHITE);
		p.setAlpha(180);
		
		hitRect.left = left;
		hitRect.top = top;
		hitRect.right = hitRect.left + iw;
		hitRect.bottom = hitRect.top + ih;		
	}
	
	public void refreshTime()
	{
		boolean need = false;
		Calendar calendar = Calendar.getInstance();
		int h = calendar.get(Calendar.HOUR);
		int m = calendar.get(Calendar.MINUTE);
		int s = calendar.get(Calendar.SECOND);

		// Seconds are compared too, so when this is called at least once a second, the icon
		// redraws each second.
		if (hours != h || minutes != m || seconds != s)
			need = true;
		
		if (need)
		{
			needRedraw = true;
			this.recycleFrames();
			// postInvalidate only queues a redraw, so refreshTime can also run off the UI thread.
			touchHandler.postInvalidate();
		}
		
		hours = h;
		minutes = m;
		seconds = s;		
	}
}
