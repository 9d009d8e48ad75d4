/*
 * A desktop item that draws the used percentage reported by TaskUtil as a circular gauge with a
 * percent label, and starts a TaskLoadThread when tapped. drawPercentBadge paints the gauge once
 * into the item's own icon bitmap while needsRedraw is set. Every draw path (drawNormal,
 * drawScaled, drawItem, renderFrame) then scales that cached bitmap into its own rect. A tap also
 * restarts the Scroller and posts messages to BoostHandler, and startRecoilAnimation reads a fresh
 * target from TaskUtil. The workspace idle refresh calls startLoader every few seconds.
 */
package com.lanvafen.v8launcher.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.lanvafen.v8launcher.data.AppLoader;
import com.lanvafen.v8launcher.data.ItemInfo;
import com.lanvafen.v8launcher.utils.BoostRecord;
import com.lanvafen.v8launcher.utils.ScreenMetrics;
import com.lanvafen.v8launcher.utils.StatisticHelper;
import com.lanvafen.v8launcher.utils.TaskUtil;
import com.wenyue.ios.nine.launcher.R;

public class BoostItem extends DesktopItem {

	private final static Interpolator SCROLL_INTERPOLATOR = new QuinticEaseOutInterpolator();

	private int fillColor = 0x90dd22;
	BoostRecord boostRecord;
	/**
	 * startProgress records percent when a tap animation begins. targetProgress is read fresh from
	 * TaskUtil when the recoil starts.
	 */
	int startProgress;
	int targetProgress;
	int percent;
	/**
	 * Both scroller runs use this distance with scrollDuration, so x goes from 0 to 1000 over 1000
	 * ms.
	 */
	int scrollDistance = 1000;
	private int scrollDuration = 1000;
	protected Scroller scroller;
	int gap = 50;
	private final int stateIdle = 1;
	private final int stateRunning = 2;
	private final int stateFinished = 3;
	private final int stateCancelled = 4;
	/**
	 * bigCircleSize and smallCircleSize are derived from the icon width on the first gauge paint,
	 * then kept for the item's lifetime.
	 */
	private int bigCircleSize;
	private int smallCircleSize;
	private Bitmap iconBitmap;
	/**
	 * While this is true, the next draw repaints the gauge into icon. drawPercentBadge clears it
	 * after each paint, so later draws reuse the cached image.
	 */
	boolean needsRedraw;
	int scrollOffset = 0;
	int readySignals = 0;

	public BoostItem(Context context, ItemInfo appInfo) {
		super(context, appInfo);
		initResources(context);
	}

	private void initResources(Context context) {
		maskWidth = ScreenMetrics.getIconWidth();
		maskHeight = ScreenMetrics.getIconHeight();
		scroller = new Scroller(context, SCROLL_INTERPOLATOR);
		// The gauge starts at whatever usedPercent TaskUtil holds at construction time.
		percent = TaskUtil.getInstance().usedPercent;
		// The inherited icon is recycled and replaced by a blank bitmap of the mask size, which
		// drawPercentBadge paints into. appInfo is pointed at the same bitmap so both show the
		// gauge.
		if (icon != null) {
			icon.recycle();
			icon = Bitmap.createBitmap(maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
			appInfo.icon = icon;
		}
		// The background drawable is loaded once and scaled into every gauge repaint.
		if (iconBitmap == null) {
			iconBitmap = AppLoader.loadScaledIcon(R.drawable.icon_bg);
		}
		needsRedraw = true;
	}

	@Override
	public void handleClick(final int x, int y) {
		// Ignored while an animation is running or the desktop is in edit mode, so repeated taps
		// cannot start overlapping boosts.
		if (!animating && !listener.isEditing()) {
			// The title is swapped for the boosting string, and the derived displayTitle is
			// dropped along with it.
			displayTitle = null;
			this.title = context.getResources().getString(R.string.item_boosting_title);
			this.startScrollAnimation();
			startBoostThread();
			StatisticHelper.reportEvent("BOOST_CLICK");
			listener.onItemLaunched(this);
		}
	}

	boolean animating;
	/**
	 * This is created during field initialisation, so it already exists when the constructor body
	 * and initResources run.
	 */
	Handler handler = new BoostHandler(this);

	public void startLoader() {
		// Each call starts a new thread. The workspace idle tick calls this every 5 s while
		// nothing is being dragged or animated.
		new ProgressUpdateThread(this).start();
	}

	/**
	 * Draws the icon at normal size without the title.
	 */
	@Override
	public void drawNormal(Canvas canvas, Rect bounds) {
		this.bounds = bounds;
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

		Paint appTextPaint = new Paint();
		appTextPaint.setAntiAlias(true);
		appTextPaint.setTextAlign(Paint.Align.CENTER);

		appTextPaint.setTextSize(textHeight * 1.00f);
		Paint.FontMetrics tempFontMetrics = appTextPaint.getFontMetrics();
		// This is the line height for one title row, rounded up. For example, ascent -15.2 and
		// descent 4.1 give 20.
		float textHeightFont = (float) Math.ceil(tempFontMetrics.descent - tempFontMetrics.ascent);
		int drawWidth = (int) (icon.getWidth() * 1.00f);
		int drawHeight = (int) (icon.getHeight() * 1.00f);

		int iconX = bounds.left + bounds.width() / 2 - drawWidth / 2;
		// The icon and one text row are centred together. For example, bounds height 200, icon 100
		// and text 20 put the icon top at bounds.top + 40.
		int iconY = bounds.top + (bounds.height() - drawHeight - (int) textHeightFont) / 2;

		// The gauge is drawn at alpha 180, dimmer than the full-opacity drawItem.
		drawPercentBadge(canvas, new Rect(iconX, iconY, iconX + drawWidth, iconY + drawHeight), 180, 1.00f);

		appTextPaint.setColor(Color.WHITE);
		appTextPaint.setAlpha(180);

		// Taps are hit-tested against the icon only, not the title row.
		hitRect.left = iconX;
		hitRect.top = iconY;
		hitRect.right = hitRect.left + drawWidth;
		hitRect.bottom = hitRect.top + drawHeight;
	}

	public void startRecoilAnimation() {
		targetProgress = TaskUtil.getInstance().usedPercent;
		// This restarts the same 0 to 1000 run, but announces it with message 2 instead of message
		// 1.
		scroller.startScroll(0, 0, scrollDistance, 0, scrollDuration);
		handler.sendEmptyMessage(2);
	}

	public void startBoostThread() {
		new TaskLoadThread(this).start();
	}

	public void startScrollAnimation() {
		// startProgress is only captured when no animation is already running.
		if (!animating) {
			startProgress = percent;
			scroller.startScroll(0, 0, scrollDistance, 0, scrollDuration);
			handler.sendEmptyMessage(1);
			animating = true;
		}
	}

	@Override
	protected Bitmap renderFrame(int animIndex) {
		// The frame cache is created lazily with one slot per entry in rotationAngles.
		if (rotatedBitmaps == null) {
			rotatedBitmaps = new Bitmap[rotationAngles.length];
		}
		// Each frame is built once. Later calls for the same index return the stored bitmap
		// without repainting the gauge.
		if (rotatedBitmaps[animIndex] == null) {
			float angle = rotationAngles[animIndex];
			Rect newBounds = new Rect(0, 0, bounds.width(), bounds.height());

			Bitmap bitmap = Bitmap.createBitmap(newBounds.width(), newBounds.height(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			// The pivot is chosen once at random inside the central half of the frame. For a width
			// of 200, randX lies in 0 to 99, so pivotX lies in 50 to 149.
			if (pivotX == 0 && pivotY == 0) {
				// First randomization
				int randX = (int) (newBounds.width() * Math.random() / 2);
				int randY = (int) (newBounds.height() * Math.random() / 2);
				pivotX = randX + newBounds.width() / 4;
				pivotY = randY + newBounds.height() / 4;
			}
			canvas.rotate(angle, pivotX, pivotY);

			Paint tempPaint = new Paint();
			tempPaint.setAntiAlias(true);
			tempPaint.setTextAlign(Paint.Align.CENTER);
			tempPaint.setTextSize(textHeight);
			Paint.FontMetrics tempFontMetrics = tempPaint.getFontMetrics();
			float textHeightFont = (float) Math.ceil(tempFontMetrics.descent - tempFontMetrics.ascent);
			tempPaint.setColor(Color.WHITE);
			int drawWidth = icon.getWidth();

			int drawHeight = icon.getHeight();

			int drawX = newBounds.width() / 2;
			// The title's baseline sits 20 px below the middle of the text line under the icon, with
			// the icon and one text line centred in the frame.
			int drawY = (newBounds.height() - drawHeight - (int) textHeightFont) / 2 + drawHeight + (int) textHeightFont / 2 + 20;

			int iconX = newBounds.width() / 2 - drawWidth / 2;
			int iconY = (newBounds.height() - drawHeight - (int) textHeightFont) / 2;

			// The gauge is drawn fully opaque inside the rotated frames.
			drawPercentBadge(canvas, new Rect(iconX, iconY, iconX + drawWidth, iconY + drawHeight), 255, 1.00f);

			tempPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			canvas.drawText(getEllipsizedTitle(tempPaint), drawX, drawY, tempPaint);

			rotatedBitmaps[animIndex] = bitmap;
		}
		return rotatedBitmaps[animIndex];
	}

	@Override
	public void drawScaled(Canvas canvas, Rect bounds) {

		this.bounds = bounds;

		Paint tempPaint = new Paint();
		tempPaint.setAntiAlias(true);
		tempPaint.setTextAlign(Paint.Align.CENTER);

		// The scale is fixed at 1.10, so this branch always runs. A 100 px icon is drawn at 110
		// px.
		float scaleIndex = 1.10f;
		if (scaleIndex >= 1) {

			tempPaint.setTextSize(textHeight * scaleIndex);
			Paint.FontMetrics tempFontMetrics = tempPaint.getFontMetrics();
			float textHeightFont = (float) Math.ceil(tempFontMetrics.descent - tempFontMetrics.ascent);
			int drawWidth = (int) (icon.getWidth() * scaleIndex);
			int drawHeight = (int) (icon.getHeight() * scaleIndex);
			int drawX = bounds.left + bounds.width() / 2;
			int drawY = bounds.top + (bounds.height() - drawHeight - (int) textHeightFont) / 2 + drawHeight + (int) textHeightFont / 2 + 20;

			int iconX = bounds.left + bounds.width() / 2 - drawWidth / 2;
			int iconY = bounds.top + (bounds.height() - drawHeight - (int) textHeightFont) / 2;

			int delW = (int) (deleteIcon.getWidth() * scaleIndex);
			int delH = (int) (deleteIcon.getHeight() * scaleIndex);
			// The delete mark is centred on the icon's left edge and sticks out one third of its
			// height above the icon's top.
			int delX = iconX - delW / 2;
			int delY = iconY - delH / 3;

			drawPercentBadge(canvas, new Rect(iconX, iconY, iconX + drawWidth, iconY + drawHeight), 180, scaleIndex);
			tempPaint.setColor(Color.WHITE);
			tempPaint.setAlpha(180);
			canvas.drawText(getEllipsizedTitle(tempPaint), drawX, drawY, tempPaint);

			// The delete mark is drawn only for items that are neither folders nor system
			// entries.
			if (itemType != MODE_FOLDER && appInfo.isSystem != 1) {
				canvas.drawBitmap(deleteIcon, new Rect(0, 0, deleteIcon.getWidth(), deleteIcon.getHeight()), new Rect(delX, delY, delX + delW, delY + delH), null);
			}

			// Show notification
			if (badgeCount > 0) {
				// The count badge uses the unscaled delete-icon size and is centred on the icon's
				// top-right corner.
				int delWN = deleteIcon.getWidth();
				int delHN = deleteIcon.getHeight();
				int delXN = iconX + drawWidth - delWN / 2;
				int delYN = iconY - delHN / 3;
				Paint paintIcon = new Paint();
				paintIcon.setColor(Color.RED);
				paintIcon.setStyle(Paint.Style.FILL);
				canvas.drawCircle(delWN / 2 + delXN, delHN / 2 + delYN, delWN / 2, paintIcon);
				Paint badgePaint = new Paint();
				badgePaint.setTextSize(12); // 文字大小
				badgePaint.setAntiAlias(true);
				badgePaint.setTextAlign(Paint.Align.CENTER);
				badgePaint.setColor(Color.WHITE);
				badgePaint.setStyle(Paint.Style.STROKE);

				tempFontMetrics = badgePaint.getFontMetrics();
				textHeightFont = (float) Math.ceil(tempFontMetrics.descent - tempFontMetrics.ascent);
				// A third of the text height moves the baseline down to centre it roughly.
				canvas.drawText(String.valueOf(badgeCount), delWN / 2 + delXN, delHN / 2 + delYN + textHeightFont / 3, badgePaint);
			}
			hitRect.left = iconX;
			hitRect.top = iconY;
			hitRect.right = hitRect.left + drawWidth;
			hitRect.bottom = hitRect.top + drawHeight;
		}
	}

	@Override
	public void drawItem(Canvas canvas, Rect bounds, boolean animate) {
		this.bounds = bounds;

		Paint tempPaint = new Paint();
		tempPaint.setAntiAlias(true);
		tempPaint.setTextAlign(Paint.Align.CENTER);
		tempPaint.setTextSize(textHeight);
		Paint.FontMetrics tempFontMetrics = tempPaint.getFontMetrics();
		float textHeightFont = (float) Math.ceil(tempFontMetrics.descent - tempFontMetrics.ascent);
		tempPaint.setColor(Color.WHITE);
		// This method sizes the icon from ScreenMetrics, not from the icon bitmap's own size.
		int drawWidth = ScreenMetrics.getIconWidth();
		int drawHeight = ScreenMetrics.getIconHeight();
		int drawX = bounds.left + bounds.width() / 2;
		int drawY = bounds.top + (bounds.height() - drawHeight - (int) textHeightFont) / 2 + drawHeight + (int) textHeightFont / 2 + 20;

		int iconX = bounds.left + bounds.width() / 2 - drawWidth / 2;
		int iconY = bounds.top + (bounds.height() - drawHeight - (int) textHeightFont) / 2;
		drawPercentBadge(canvas, new Rect(iconX, iconY, iconX + drawWidth, iconY + drawHeight), 255, 1.0f);
		// When the shadow is on, a black rounded rect at alpha 100 darkens the icon.
		// WorkSpaceHandler toggles this flag to blink a hovered item.
		if (this.shadowEnabled) {
			int round = ScreenMetrics.getIconRound();
			Paint paint = new Paint();
			paint.setARGB(100, 0, 0, 0);
			canvas.drawRoundRect(new RectF(iconX, iconY, iconX + drawWidth, iconY + drawHeight), round, round, paint);
		}

		// Show notification
		if (badgeCount > 0) {
			int delWN = deleteIcon.getWidth();
			int delHN = deleteIcon.getHeight();
			int delXN = iconX + drawWidth - delWN / 2;
			int delYN = iconY - delHN / 3;
			Paint paintIcon = new Paint();
			paintIcon.setColor(Color.RED);
			paintIcon.setStyle(Paint.Style.FILL);
			canvas.drawCircle(delWN / 2 + delXN, delHN / 2 + delYN, delWN / 2, paintIcon);
			Paint tempPaintN = new Paint();
			tempPaintN.setTextSize(12); // 文字大小
			tempPaintN.setAntiAlias(true);
			tempPaintN.setTextAlign(Paint.Align.CENTER);
			tempPaintN.setColor(Color.WHITE);
			tempPaintN.setStyle(Paint.Style.STROKE);

			tempFontMetrics = tempPaintN.getFontMetrics();
			textHeightFont = (float) Math.ceil(tempFontMetrics.descent - tempFontMetrics.ascent);
			canvas.drawText(String.valueOf(badgeCount), delWN / 2 + delXN, delHN / 2 + delYN + textHeightFont / 3, tempPaintN);
			// The same darkening is applied over the count badge so the whole item blinks
			// together.
			if (this.shadowEnabled) {
				Paint paintIconR = new Paint();
				paintIconR.setARGB(100, 0, 0, 0);
				canvas.drawCircle(delWN / 2 + delXN, delHN / 2 + delYN, delWN / 2, paintIconR);
			}
		}

		// The title is drawn only when animate is true.
		if (animate) {
			canvas.drawText(getEllipsizedTitle(tempPaint), drawX, drawY, tempPaint);
		}
		hitRect.left = iconX;
		hitRect.top = iconY;
		hitRect.right = hitRect.left + drawWidth;
		hitRect.bottom = hitRect.top + drawHeight;
		animIndex = -1;
	}

	/**
	 * Renders the boost percent icon into the cached icon bitmap when a redraw
	 * is pending, then draws the cached bitmap into rect.
	 */
	private void drawPercentBadge(Canvas canvas, Rect rect, int drawAlpha, float drawScale) {

		// Cache bitmap after rendering, at full size and opacity on a cleared bitmap; the caller's
		// alpha and scale apply only when it is drawn into rect.
		if (needsRedraw) {
			// The gauge is always cached at full size and opacity. The caller's alpha and scale
			// are applied only when the cached bitmap is copied into rect.
			int alpha = 255;
			float scale = 1.0f;
			Canvas c = new Canvas(icon);
			c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			Rect bounds = new Rect(0, 0, maskWidth, maskHeight);
			int percentTextSize = (int) (ScreenMetrics.getBoostPercentTextSize() * scale);
			// Draw scaled
			int iconW = (int) (maskWidth * scale);
			int iconH = (int) (maskHeight * scale);
			// Because bounds matches the mask size, drawX and drawY both work out to 0.
			int drawX = bounds.left + bounds.width() / 2 - maskWidth / 2;
			int drawY = bounds.top + bounds.height() / 2 - maskHeight / 2;
			Paint tempPaint = new Paint();
			tempPaint.setAntiAlias(true);
			tempPaint.setColor(Color.argb(alpha, 255, 255, 255));

			Rect src = new Rect(0, 0, iconBitmap.getWidth(), iconBitmap.getHeight());
			Rect dst = new Rect(drawX, drawY, drawX + iconW, drawY + iconH);
			c.drawBitmap(iconBitmap, src, dst, tempPaint);

			if (bigCircleSize == 0) {
				// The outer disc is 100/144 of the icon width. For example, a 144 px icon gives
				// 100 px.
				bigCircleSize = iconW * 100 / 144;
			}
			int circleSize = (int) (bigCircleSize * scale);
			tempPaint.setColor(Color.argb(alpha, 172, 172, 172));
			tempPaint.setStyle(Paint.Style.FILL);
			c.drawCircle(drawX + iconW / 2, drawY + iconH / 2, circleSize / 2, tempPaint);

			int topLeftX = drawX + iconW / 2 - circleSize / 2;
			int topLeftY = drawY + iconH / 2 - circleSize / 2;
			// The fill rises from the bottom in proportion to percent. With circleSize 100 and
			// percent 60, top is topLeftY + 40, so only the lower 60 px of the coloured disc
			// survive the clip.
			int top = topLeftY + circleSize - (percent * circleSize) / 100;

			tempPaint.setColor(pickProgressColor(alpha));
			tempPaint.setStyle(Paint.Style.FILL);
			c.save();
			c.clipRect(topLeftX, top, topLeftX + circleSize, topLeftY + circleSize);
			c.drawCircle(drawX + iconW / 2, drawY + iconH / 2, circleSize / 2, tempPaint);
			c.restore();

			// Draw inner for text
			if (smallCircleSize == 0) {
				// The white inner disc is 84/144 of the icon width and covers the centre. On a 144
				// px icon this leaves an 8 px coloured ring around it.
				smallCircleSize = iconW * 84 / 144;
			}
			int innerCircle = (int) (smallCircleSize * scale);
			tempPaint.setColor(Color.argb(alpha, 255, 255, 255));
			c.drawCircle(drawX + iconW / 2, drawY + iconH / 2, innerCircle / 2, tempPaint);

			// Draw text
			tempPaint.setTextSize(percentTextSize);
			tempPaint.setAntiAlias(true);
			tempPaint.setTextAlign(Paint.Align.CENTER);

			tempPaint.setColor(Color.argb(alpha, 0, 0, 0));
			tempPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			Paint.FontMetrics tempFontMetrics = tempPaint.getFontMetrics();
			float textHeightFont = (float) Math.ceil(tempFontMetrics.descent - tempFontMetrics.ascent);
			// Adding a third of the text height lowers the baseline so the label sits roughly
			// centred in the disc.
			c.drawText(percent + "%", drawX + iconW / 2, drawY + iconH / 2 + textHeightFont / 3, tempPaint);
			needsRedraw = false;
		}
		// Draw icon
		Paint iconPaint = new Paint();
		// The caller's alpha and scale take effect only here, when the cached bitmap is stretched
		// into rect.
		iconPaint.setAlpha(drawAlpha);
		iconPaint.setAntiAlias(true);
		Rect src = new Rect(0, 0, icon.getWidth(), icon.getHeight());
		canvas.drawBitmap(icon, src, rect, iconPaint);
	}

	private int pickProgressColor(int alpha) {
		int color = 0;
		// The threshold is strict. A value of 70 uses the green-tinted (144, 221, 34) colour, and
		// 71 switches to (232, 93, 0).
		if (percent > 70) {
			color = Color.argb(alpha, 232, 93, 0);
		} else {
			color = Color.argb(alpha, 144, 221, 34);
		}
		return color;
	}

}
