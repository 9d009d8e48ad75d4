/*
 * Draws a desktop icon that shows today's day name and day of month on a white rounded square. The
 * square is painted once into the icon bitmap and then copied into each layout. initResources sets
 * up sizes, colours, the font and the current date, and marks the bitmap for repaint. drawDateIcon
 * repaints it lazily while needsRedraw is set. The three draw methods place that bitmap, a title
 * and badges inside the given rect and store the icon area in hitRect. renderFrame caches rotated
 * copies per angle, and refreshDate updates the date later and clears that cache.
 */
package com.lanvafen.v8launcher.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.lanvafen.v8launcher.data.ItemInfo;
import com.lanvafen.v8launcher.utils.DeviceUtil;
import com.lanvafen.v8launcher.utils.ScreenMetrics;
import com.wenyue.ios.nine.launcher.R;

import java.util.Calendar;

public class CalendarIcon extends DesktopItem {
    /**
     * Font from the app's assets, used only for the date number; the day name keeps the default
     * font.
     */
    private Typeface typeface;
    /**
     * Created on the first repaint and reused for every later repaint of the icon bitmap.
     */
    private DrawFilter drawFilter;
    /**
     * Set by initResources and by a date change; drawDateIcon clears it once the bitmap is
     * repainted.
     */
    private boolean needsRedraw;
    /**
     * Placeholders until initResources reads the current date during construction.
     */
    private String dateText = "30";
    private String dayName = "Monday";
    /**
     * Red, used for the day name; dateColor below is black and used for the date number.
     */
    private int todayColor;
    /**
     * Text sizes and the date stroke width are read as integers from resources and used directly
     * as pixel values.
     */
    private int dayTextSize;
    private int dateTextSize;
    private int dateColor;
    private int dateStrokeWidth;

    public CalendarIcon(Context context, ItemInfo itemInfo) {
        super(context, itemInfo);
        initResources(context);
    }

    /**
     * Runs after super() because it overwrites maskWidth, maskHeight and, when one exists, the
     * icon bitmap.
     */
    private void initResources(Context context) {
        maskWidth = ScreenMetrics.getIconWidth();
        maskHeight = ScreenMetrics.getIconHeight();
        dayTextSize = context.getResources().getInteger(R.integer.calendar_day_text_size);
        dateTextSize = context.getResources().getInteger(R.integer.calendar_date_text_size);
        dateStrokeWidth = context.getResources().getInteger(R.integer.calendar_date_width);
        todayColor = Color.argb(255, 255, 0, 0);
        dateColor = Color.argb(255, 0, 0, 0);
        typeface = Typeface.createFromAsset(context.getAssets(), "hnul.ttf");
        Calendar calendar = Calendar.getInstance();
        dateText = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        dayName = DeviceUtil.getDayName(calendar.get(Calendar.DAY_OF_WEEK));
        // An existing icon is recycled and replaced by a blank bitmap of the mask size, and
        // appInfo.icon is pointed at the new one so both refer to the bitmap drawDateIcon paints;
        // with no icon nothing is allocated here.
        if (icon != null) {
            icon.recycle();
            icon = Bitmap.createBitmap(maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
            appInfo.icon = icon;
        }
        needsRedraw = true;
    }

    // Repaints the cached icon bitmap (day name and date) when needed, then draws it into rect.
    private void drawDateIcon(Canvas canvas, Rect rect, int alpha, float scale) {
        // The bitmap is repainted only after construction or a date change, at full size and
        // opacity; the caller's alpha and scale apply only when it is drawn into rect.
        if (needsRedraw) {
            // Paints directly into the icon bitmap, so the result stays across draws until the
            // next repaint.
            Canvas iconCanvas = new Canvas(icon);
            if (drawFilter == null) {
                drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            }
            iconCanvas.setDrawFilter(drawFilter);
            Rect iconRect = new Rect(0, 0, maskWidth, maskHeight);
            int width = maskWidth;
            int height = maskHeight;
            // With iconRect at the origin and the same size as the mask, this centring gives 0:
            // for maskWidth 120, 0 + 60 - 60 = 0, and the same holds for top.
            int left = (iconRect.left + (iconRect.width() / 2)) - (maskWidth / 2);
            int top = (iconRect.top + (iconRect.height() / 2)) - (maskHeight / 2);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.argb(255, 255, 255, 255));
            int round = ScreenMetrics.getIconRound();
            iconCanvas.drawRoundRect(new RectF(left, top, left + width, height + top), round, round, paint);
            Paint dayPaint = new Paint();
            dayPaint.setTextSize(dayTextSize);
            dayPaint.setAntiAlias(true);
            dayPaint.setTextAlign(Paint.Align.CENTER);
            dayPaint.setColor(todayColor);
            dayPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            dayPaint.setStrokeWidth(0.4f);
            Paint.FontMetrics fontMetrics = dayPaint.getFontMetrics();
            // ascent is negative, so descent minus ascent is the full line height, rounded up to
            // whole pixels.
            float dayHeight = (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
            Paint datePaint = new Paint();
            datePaint.setTextSize(dateTextSize);
            datePaint.setAntiAlias(true);
            datePaint.setTextAlign(Paint.Align.CENTER);
            datePaint.setColor(dateColor);
            datePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            datePaint.setStrokeWidth(dateStrokeWidth);
            datePaint.setTypeface(typeface);
            Paint.FontMetrics dateMetrics = datePaint.getFontMetrics();
            float dateHeight = (float) Math.ceil(dateMetrics.descent - dateMetrics.ascent);
            // Splits the height left over after both text lines evenly above and below them:
            // maskHeight 120, dateHeight 60 and dayHeight 20 give padding 20.
            int padding = (int) (((maskHeight - dateHeight) - dayHeight) / 2.0f);
            // The day baseline sits at padding + dayHeight (40 in that example), and the date
            // baseline a further three quarters of dateHeight below (40 + 45 = 85); both are
            // centred horizontally.
            iconCanvas.drawText(dayName, (width / 2) + left, top + padding + dayHeight, dayPaint);
            iconCanvas.drawText(dateText, (width / 2) + left, top + padding + dayHeight + ((dateHeight * 3.0f) / 4.0f), datePaint);
            needsRedraw = false;
        }
        Paint bitmapPaint = new Paint();
        bitmapPaint.setAlpha(alpha);
        bitmapPaint.setAntiAlias(true);
        canvas.drawBitmap(icon, new Rect(0, 0, icon.getWidth(), icon.getHeight()), rect, bitmapPaint);
    }

    @Override
    protected Bitmap renderFrame(int index) {
        // The frame array is sized lazily to rotationAngles, and each slot is built once and then
        // reused until recycleFrames clears it.
        if (rotatedBitmaps == null) {
            rotatedBitmaps = new Bitmap[rotationAngles.length];
        }
        if (rotatedBitmaps[index] == null) {
            float angle = rotationAngles[index];
            // Frame size comes from bounds, which every draw method here stores, so one of them
            // must have run first.
            Rect frameRect = new Rect(0, 0, bounds.width(), bounds.height());
            Bitmap frame = Bitmap.createBitmap(frameRect.width(), frameRect.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(frame);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas.setDrawFilter(
                new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            // A pivot of (0, 0) means none has been chosen yet. The new one lands at a random
            // point in the middle half of the frame: width 200 gives pivotX from 50 to 149. Later
            // frames reuse it while it stays non-zero.
            if (pivotX == 0 && pivotY == 0) {
                int offsetX = (int) ((frameRect.width() * Math.random()) / 2.0d);
                int offsetY = (int) ((frameRect.height() * Math.random()) / 2.0d);
                pivotX = offsetX + (frameRect.width() / 4);
                pivotY = (frameRect.height() / 4) + offsetY;
            }
            canvas.rotate(angle, pivotX, pivotY);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(textHeight);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float fontHeight = (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
            paint.setColor(Color.WHITE);
            int iconWidth = icon.getWidth();
            int iconHeight = icon.getHeight();
            int titleHeight = (int) fontHeight;
            int titleX = frameRect.width() / 2;
            // Icon and title are centred vertically as a block, with the title pushed 20 px
            // further down: frame height 200, icon 120 and title 30 give iconTop 25 and titleY 25
            // + 120 + 15 + 20 = 180.
            int titleY = ((frameRect.height() - iconHeight - titleHeight) / 2) + iconHeight + (titleHeight / 2) + 20;
            int iconLeft = (frameRect.width() / 2) - (iconWidth / 2);
            int iconTop = (frameRect.height() - iconHeight - titleHeight) / 2;
            // The icon is drawn unrotated; only the canvas rotation around the pivot turns it.
            drawDateIcon(canvas,
                new Rect(iconLeft, iconTop, iconLeft + iconWidth, iconTop + iconHeight), 255,
                1.0f);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawText(getEllipsizedTitle(paint), titleX, titleY, paint);
            rotatedBitmaps[index] = frame;
        }
        return rotatedBitmaps[index];
    }

    /**
     * Compares the current day and date strings with the displayed ones, so repeated calls on the
     * same day do nothing.
     */
    public void refreshDate() {
        Calendar calendar = Calendar.getInstance();
        String date = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        String day = DeviceUtil.getDayName(calendar.get(Calendar.DAY_OF_WEEK));
        if (date.equals(dateText) && day.equals(dayName)) {
            return;
        }
        dateText = date;
        dayName = day;
        // needsRedraw makes the next drawDateIcon repaint the bitmap, and recycling the frames
        // makes renderFrame rebuild its rotated copies from the new bitmap.
        needsRedraw = true;
        recycleFrames();
        touchHandler.postInvalidate();
    }

    @Override
    public void drawScaled(Canvas canvas, Rect rect) {
        // Enlarged layout: the icon and title text are scaled by 1.1 and the icon is drawn at
        // alpha 180; hitRect then covers the enlarged icon.
        float scale = 1.1f;
        bounds = rect;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textHeight * scale);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float fontHeight = (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
        // Scaled sizes are truncated to whole pixels: a 120 px icon becomes 132.
        int iconWidth = (int) (icon.getWidth() * scale);
        int iconHeight = (int) (icon.getHeight() * scale);
        int titleHeight = (int) fontHeight;
        int titleX = rect.left + (rect.width() / 2);
        int titleY = rect.top + ((rect.height() - iconHeight - titleHeight) / 2) + iconHeight + (titleHeight / 2) + 20;
        int iconLeft = (rect.left + (rect.width() / 2)) - (iconWidth / 2);
        int iconTop = ((rect.height() - iconHeight - titleHeight) / 2) + rect.top;
        int deleteWidth = (int) (deleteIcon.getWidth() * scale);
        int deleteHeight = (int) (deleteIcon.getHeight() * scale);
        // The delete badge straddles the icon's top-left corner, with half its width to the left
        // and a third of its height above.
        int deleteLeft = iconLeft - (deleteWidth / 2);
        int deleteTop = iconTop - (deleteHeight / 3);
        drawDateIcon(canvas,
            new Rect(iconLeft, iconTop, iconLeft + iconWidth, iconTop + iconHeight), 180, 1.1f);
        paint.setColor(Color.WHITE);
        paint.setAlpha(180);
        canvas.drawText(getEllipsizedTitle(paint), titleX, titleY, paint);
        // The delete badge appears only for non-folder, non-system items.
        if (itemType != MODE_FOLDER && appInfo.isSystem != 1) {
            canvas.drawBitmap(deleteIcon,
                new Rect(0, 0, deleteIcon.getWidth(), deleteIcon.getHeight()), new Rect(deleteLeft, deleteTop,
                    deleteLeft + deleteWidth,
                    deleteTop + deleteHeight),
                null);
        }
        if (badgeCount > 0) {
            // The count badge reuses the delete icon's unscaled size and straddles the top-right
            // corner in the same way.
            int badgeWidth = deleteIcon.getWidth();
            int badgeHeight = deleteIcon.getHeight();
            int badgeLeft = (iconLeft + iconWidth) - (badgeWidth / 2);
            int badgeTop = iconTop - (badgeHeight / 3);
            Paint circlePaint = new Paint();
            circlePaint.setColor(Color.RED);
            circlePaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle((badgeWidth / 2) + badgeLeft, (badgeHeight / 2) + badgeTop, badgeWidth / 2, circlePaint);
            Paint badgePaint = new Paint();
            badgePaint.setTextSize(12);
            badgePaint.setAntiAlias(true);
            badgePaint.setTextAlign(Paint.Align.CENTER);
            badgePaint.setColor(Color.WHITE);
            badgePaint.setStyle(Paint.Style.STROKE);
            Paint.FontMetrics badgeMetrics = badgePaint.getFontMetrics();
            float badgeTextHeight = (float) Math.ceil(badgeMetrics.descent - badgeMetrics.ascent);
            // The text is centred on the circle, shifted down by a third of the line height.
            canvas.drawText(String.valueOf(badgeCount), (badgeWidth / 2) + badgeLeft, (badgeHeight / 2) + badgeTop + (badgeTextHeight / 3.0f), badgePaint);
        }
        hitRect.left = iconLeft;
        hitRect.top = iconTop;
        hitRect.right = hitRect.left + iconWidth;
        hitRect.bottom = hitRect.top + iconHeight;
    }

    @Override
    public void drawItem(Canvas canvas, Rect rect, boolean entered) {
        bounds = rect;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textHeight);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float fontHeight = (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
        paint.setColor(Color.WHITE);
        int iconWidth = ScreenMetrics.getIconWidth();
        int iconHeight = ScreenMetrics.getIconHeight();
        int titleHeight = (int) fontHeight;
        int titleX = rect.left + (rect.width() / 2);
        int titleY = rect.top + ((rect.height() - iconHeight - titleHeight) / 2) + iconHeight + (titleHeight / 2) + 20;
        int iconLeft = (rect.left + (rect.width() / 2)) - (iconWidth / 2);
        int iconTop = ((rect.height() - iconHeight - titleHeight) / 2) + rect.top;
        drawDateIcon(canvas, new Rect(iconLeft, iconTop, iconLeft + iconWidth, iconTop + iconHeight), 255, 1.0f);
        // A pressed item gets a translucent black rounded square over the icon, and further down a
        // matching circle over the badge.
        if (pressed) {
            int round = ScreenMetrics.getIconRound();
            Paint shadePaint = new Paint();
            shadePaint.setARGB(100, 0, 0, 0);
            canvas.drawRoundRect(new RectF(iconLeft, iconTop, iconLeft + iconWidth, iconTop + iconHeight), round, round, shadePaint);
        }
        if (badgeCount > 0) {
            int badgeWidth = deleteIcon.getWidth();
            int badgeHeight = deleteIcon.getHeight();
            int badgeLeft = (iconLeft + iconWidth) - (badgeWidth / 2);
            int badgeTop = iconTop - (badgeHeight / 3);
            Paint circlePaint = new Paint();
            circlePaint.setColor(Color.RED);
            circlePaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle((badgeWidth / 2) + badgeLeft, (badgeHeight / 2) + badgeTop, badgeWidth / 2, circlePaint);
            Paint badgePaint = new Paint();
            badgePaint.setTextSize(12);
            badgePaint.setAntiAlias(true);
            badgePaint.setTextAlign(Paint.Align.CENTER);
            badgePaint.setColor(Color.WHITE);
            badgePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            Paint.FontMetrics badgeMetrics = badgePaint.getFontMetrics();
            float badgeTextHeight = (float) Math.ceil(badgeMetrics.descent - badgeMetrics.ascent);
            canvas.drawText(String.valueOf(badgeCount), (badgeWidth / 2) + badgeLeft, badgeTextHeight / 3.0f + ((badgeHeight / 2) + badgeTop), badgePaint);
            if (pressed) {
                Paint shadePaint = new Paint();
                shadePaint.setARGB(100, 0, 0, 0);
                canvas.drawCircle(badgeLeft + (badgeWidth / 2), (badgeHeight / 2) + badgeTop, badgeWidth / 2, shadePaint);
            }
        }
        // The title is drawn only when entered is true; the layout above still reserves its
        // height.
        if (entered) {
            canvas.drawText(getEllipsizedTitle(paint), titleX, titleY, paint);
        }
        hitRect.left = iconLeft;
        hitRect.top = iconTop;
        hitRect.right = hitRect.left + iconWidth;
        hitRect.bottom = hitRect.top + iconHeight;
        animIndex = -1;
    }

    @Override
    public void drawNormal(Canvas canvas, Rect rect) {
        bounds = rect;
        // The filter is set on the caller's canvas and stays on it after this method returns.
        canvas.setDrawFilter(
            new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textHeight * 1.0f);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float fontHeight = (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
        int iconWidth = (int) (icon.getWidth() * 1.0f);
        int iconHeight = (int) (icon.getHeight() * 1.0f);
        int titleHeight = (int) fontHeight;
        int iconLeft = (rect.left + (rect.width() / 2)) - (iconWidth / 2);
        int iconTop = ((rect.height() - iconHeight - titleHeight) / 2) + rect.top;
        drawDateIcon(canvas,
            new Rect(iconLeft, iconTop, iconLeft + iconWidth, iconTop + iconHeight), 180, 1.0f);
        paint.setColor(Color.WHITE);
        paint.setAlpha(180);
        hitRect.left = iconLeft;
        hitRect.top = iconTop;
        hitRect.right = hitRect.left + iconWidth;
        hitRect.bottom = hitRect.top + iconHeight;
    }
}
