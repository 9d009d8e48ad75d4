/*
 * Represents one launcher icon, backed by either an app ItemInfo or a FolderInfo, that draws
 * itself into a Rect the caller supplies and turns taps into actions. Each draw style (plain,
 * labelled, enlarged and translucent, translucent, highlighted background, or wobbling) stores the
 * Rect in bounds and recomputes hitRect. handleClick and isInDeleteArea read hitRect, so a draw
 * call must come before any tap is handled. The wobble frames are rendered once into
 * rotatedBitmaps and reused until recycleFrames releases them. The delete, mask and shadow bitmaps
 * are static and loaded by whichever instance needs them first.
 */
package com.lanvafen.v8launcher.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.lanvafen.v8launcher.data.FolderInfo;
import com.lanvafen.v8launcher.data.ItemInfo;
import com.lanvafen.v8launcher.utils.ScreenMetrics;
import com.wenyue.ios.nine.launcher.R;

public class DesktopItem {
	
   /**
    * Loaded once by the first loadResources call and shared by every instance.
    */
   protected static Bitmap shadowBitmap;
	
	/**
	 * Values kept in itemType; the shown constructors assign only MODE_APP or MODE_FOLDER, and a
	 * copy keeps its source's value.
	 */
	protected static int MODE_APP      = 1;
	protected static int MODE_FOLDER   = 2;
	protected static int MODE_WIDGET   = 3;
	
	protected Bitmap icon;
	protected Rect bounds;
	/**
	 * Screen rectangle of the unrotated icon from the most recent draw call; it is empty until the
	 * first draw, so taps miss before then.
	 */
	protected Rect hitRect;
	protected int itemType;
	
	/**
	 * Cached label text, possibly ellipsized; setTitle sets it back to null so the next draw
	 * measures the title again.
	 */
	protected String displayTitle;
	protected String title;
	protected boolean highlighted;
	protected boolean removable;
	protected boolean pressed;
	protected boolean shadowEnabled;
	protected ItemInfo appInfo;
	protected FolderInfo folderInfo;
	
	protected int enterAnim;
	protected int exitAnim;
	protected WidgetCallback listener;
	protected Context context;
	protected SlidePage touchHandler;
	/**
	 * The default of 27 is replaced in loadResources by the item_text_height dimension in pixels.
	 */
	protected int textHeight = 27; 
	/**
	 * -1 means the wobble has not started; drawItem resets it so the next drawAnimated starts from
	 * a random frame.
	 */
	protected int animIndex = -1;
	/**
	 * Rotation in degrees for each wobble frame; the index into this array is also the slot in
	 * rotatedBitmaps.
	 */
	protected float[] rotationAngles = new float[] {2, 1, 0, -1, -2}; 
	/**
	 * Step of +1 or -1 that drawAnimated reverses at either end of rotationAngles.
	 */
	private int animDirection = 1;
	
	/**
	 * Size of the appicon_mask bitmap, read lazily by calcIconRect; a zero in either value
	 * triggers the load.
	 */
	static int maskWidth = 0;
	static int maskHeight = 0;
	
	/**
	 * Shared by all instances; its size also sets the diameter of the red badge circle in every
	 * draw method.
	 */
	protected static Bitmap deleteIcon;
	protected static int deleteIconWidth;
	protected static int deleteIconHeight; 
	
	/**
	 * A badge is drawn only when this is above zero.
	 */
	protected int badgeCount;
	
    /**
     * Released by recycleFrames, but only when rotatedBitmaps is non-null.
     */
    protected Bitmap buffer;
    
	/**
	 * App item: title and icon are read from the ItemInfo, and folderInfo stays null.
	 */
	public DesktopItem(Context context, ItemInfo appInfo) {
		this.context = context;
		loadResources(context);
		
		this.appInfo = appInfo;
		title = appInfo.title;
		icon = appInfo.icon;
		itemType = MODE_APP;
		if(deleteIcon == null) {
			deleteIcon = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.delete)).getBitmap();
			deleteIconWidth = deleteIcon.getWidth();
			deleteIconHeight = deleteIcon.getHeight();
		}
		hitRect = new Rect();
	}
	
	
	/**
	 * Folder item: appInfo stays null, so the draw methods test itemType before they read
	 * appInfo.isSystem.
	 */
	public DesktopItem(Context context, FolderInfo folderInfo) {
		this.context = context;
		loadResources(context);
		
		this.folderInfo = folderInfo;
		title = folderInfo.title;
		icon = folderInfo.icon;
		itemType = MODE_FOLDER;
		if(deleteIcon == null) {
			deleteIcon = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.delete)).getBitmap();
			deleteIconWidth = deleteIcon.getWidth();
			deleteIconHeight = deleteIcon.getHeight();
		}
		hitRect = new Rect();
	}
	
	/**
	 * Copies appInfo or folderInfo, title, icon and the frame cache array.
	 */
	public DesktopItem(DesktopItem other) {
		this.context = other.context;
		loadResources(context);
		
		this.appInfo = other.appInfo;
		this.folderInfo = other.folderInfo;
		title = other.title;
		icon = other.icon;
		itemType = other.itemType;
		if(deleteIcon == null) {
			deleteIcon = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.delete)).getBitmap();
			deleteIconWidth = deleteIcon.getWidth();
			deleteIconHeight = deleteIcon.getHeight();
		}
		// pivotX and pivotY are not copied, so frames already cached keep the source's pivot,
		// while frames rendered later by this copy use a new random pivot.
		hitRect = new Rect();
		// The array is shared with the source item, so recycleFrames on either one clears frames for
		// both.
		rotatedBitmaps = other.rotatedBitmaps;
	}
	
	/**
	 * One slot per rotationAngles entry, filled on demand by renderFrame.
	 */
	protected Bitmap[] rotatedBitmaps;
	
	/**
	 * Static helper that places a mask-sized icon inside bounds, centred horizontally and centred
	 * vertically together with one label line below it; for bounds (0,0,160,200), a 120x120 mask
	 * and a 14 px font line, it returns (20,33,140,153).
	 */
	public static Rect calcIconRect(Context context, Rect bounds) {
		Rect icon = new Rect();
		
		// 只执行一次
		if(maskWidth == 0 || maskHeight == 0){
			Bitmap mask = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.appicon_mask)).getBitmap();
			maskWidth = mask.getWidth();
			maskHeight = mask.getHeight();
		}

		Paint titlePaint = new Paint(); 
		Paint.FontMetrics fm = titlePaint.getFontMetrics();
		// The label height comes from a Paint with no text size set, not from textHeight, so it
		// can differ from the height the draw methods reserve.
		float fontHeight = (float) Math.ceil(fm.descent - fm.ascent);
		
		// Get bitmap locations
		int bitmapWidth = maskWidth;
		int bitmapHeight = maskHeight;
		int fontH = (int) fontHeight;	
		
		// Center bitmap in caller's rectangle
		int iconLeft = bounds.left + (bounds.width()) / 2 - bitmapWidth / 2;
		int iconTop =  bounds.top + (bounds.height() - bitmapHeight - fontH) / 2;
		icon.left = iconLeft;
		icon.top = iconTop;
		icon.right = icon.left + bitmapWidth;
		icon.bottom = icon.top + bitmapHeight;
		
		return icon;
	}
	
	/**
	 * Tests the delete badge's box, placed exactly as the draw methods place it: half its width
	 * left of the icon and a third of its height above it, so it covers the icon's top-left
	 * corner. For hitRect (20,33) and a 30x30 badge the box is (5,23) to (35,53), and points on
	 * the edges do not count.
	 */
	private boolean isInDeleteArea(int x, int y){
		int width = deleteIconWidth;
		int height = deleteIconHeight;
		
		int deleteLeft = hitRect.left - width / 2;
		int deleteTop = hitRect.top  - height / 3;
		int deleteRight = deleteLeft + width;
		int deleteBottom = deleteTop + height;
		
		if((x > deleteLeft) && (x < deleteRight) && (y > deleteTop) && (y < deleteBottom)){
			return true;
		}
		
		return false;
	}
		
	// Renders (and caches) the item rotated by the angle at the given index
	protected Bitmap renderFrame(int index) {
		
		// The array is created on the first frame request and sized to the number of angles.
		if(rotatedBitmaps == null) {
			rotatedBitmaps = new Bitmap[rotationAngles.length];
		}
		
		if(rotatedBitmaps[index] == null) {
			float degrees = rotationAngles[index];
			// The frame is the size of bounds and is laid out in its own coordinates, without
			// bounds.left or bounds.top; drawAnimated places it on screen.
			Rect bitmapRect = new Rect(0, 0, bounds.width(), bounds.height());
			Bitmap rotatedImage = Bitmap.createBitmap(bitmapRect.width(), bitmapRect.height(), Bitmap.Config.ARGB_8888);
			Canvas tempCanvas = new Canvas(rotatedImage);
			tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			tempCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			
			// The pivot is chosen once per item and reused, so every frame turns about the same
			// point. It falls in the middle half of the frame: for a 160 px width and a random
			// 0.5, pivotX = 40 + 40 = 80.
			if(pivotX == 0 && pivotY == 0) {
				int pivotOffsetX = (int) ((bitmapRect.width() * Math.random()) / 2);
				int pivotOffsetY = (int) ((bitmapRect.height() * Math.random()) / 2);
				pivotX = pivotOffsetX + bitmapRect.width() / 4;
				pivotY = pivotOffsetY + bitmapRect.height() / 4;
			}
			
			// The canvas is rotated before anything is drawn, so the icon, label and badges all
			// tilt together.
			tempCanvas.rotate(degrees, pivotX, pivotY);
			
			Paint titlePaint = new Paint(); 
			titlePaint.setAntiAlias(true);
			titlePaint.setTextAlign(Align.CENTER);
			titlePaint.setTextSize(textHeight);
			Paint.FontMetrics fm = titlePaint.getFontMetrics();
			float imageHeight = (float) Math.ceil(fm.descent - fm.ascent);
			titlePaint.setColor(Color.WHITE);
			
			// Get bitmap locations
			int bitmapWidth = icon.getWidth();
			int bitmapHeight = icon.getHeight();
			int fontHeight = (int) imageHeight;	
			
			// Center bitmap in caller's rectangle
			int centerX = bitmapRect.width() / 2; // center x
			// The label baseline sits below the icon by half the text height plus 20 px.
			int bottomY = (bitmapRect.height() - bitmapHeight - fontHeight) / 2 + bitmapHeight + fontHeight / 2 + 20; // bottom y
			
			int iconLeft = bitmapRect.width() / 2 - bitmapWidth / 2;
			int iconTop =  (bitmapRect.height() - bitmapHeight - fontHeight) / 2;
			
			// delete button 
			int deleteWidth = deleteIcon.getWidth();
			int deleteHeight = deleteIcon.getHeight();
			int deleteIconX = iconLeft - deleteWidth / 2;
			int deleteIconY = iconTop  - deleteHeight / 3;
			
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			
			tempCanvas.drawBitmap(icon, new Rect(0, 0, bitmapWidth, bitmapHeight),
					new Rect(iconLeft, iconTop, iconLeft + bitmapWidth, iconTop + bitmapHeight), paint);
			
			tempCanvas.drawText(getEllipsizedTitle(titlePaint), centerX, bottomY, titlePaint);
			
			// System apps and folders get no delete badge; otherwise it appears in every wobble
			// frame.
			if(itemType != MODE_FOLDER && appInfo.isSystem != 1){
				tempCanvas.drawBitmap(deleteIcon, new Rect(0, 0, deleteWidth, deleteHeight), new Rect(deleteIconX, deleteIconY, deleteIconX + deleteWidth , deleteIconY + deleteHeight), null);
			}
			
			// The badge circle takes its diameter from the delete bitmap and sits on the icon's
			// top-right corner, mirroring the delete badge.
			if(badgeCount > 0) {
				int badgeWidth = deleteIcon.getWidth();
				int badgeHeight = deleteIcon.getHeight();
				int badgeIconX = iconLeft + bitmapWidth - badgeWidth / 2;
				int badgeIconY = iconTop - badgeHeight / 3;
				
				// draw red circle
			    Paint redCirclePaint = new Paint();
			    redCirclePaint.setColor(Color.RED);
			    redCirclePaint.setStyle(Paint.Style.FILL);
			    tempCanvas.drawCircle(badgeIconX + badgeWidth / 2, badgeIconY + badgeHeight / 2, badgeWidth / 2, redCirclePaint);
			    
			    Paint badgeNumberPaint = new Paint(); 
			    badgeNumberPaint.setTextSize(12);
			    badgeNumberPaint.setAntiAlias(true);
			    badgeNumberPaint.setTextAlign(Align.CENTER);
			    badgeNumberPaint.setColor(Color.WHITE);
			    badgeNumberPaint.setStyle(Style.STROKE);
			    
			    Paint.FontMetrics badgeFm = badgeNumberPaint.getFontMetrics();
			    float badgeImageHeight = (float) Math.ceil(badgeFm.descent - badgeFm.ascent);
			    
				// Shifting the baseline down by a third of the text height roughly centres the
				// digits in the circle.
				tempCanvas.drawText(String.valueOf(badgeCount), badgeIconX + badgeWidth / 2, badgeIconY + badgeHeight / 2 + badgeImageHeight / 3, badgeNumberPaint);
			}
			
			// The frame is cached against the bounds size at first render; later bound changes do
			// not redraw it until recycleFrames clears the cache.
			rotatedBitmaps[index] = rotatedImage;
		}
		
		// Later changes to icon, title or badgeCount do not appear in a cached frame until
		// recycleFrames clears it.
		return rotatedBitmaps[index];
	}
	
	/**
	 * Returns the cached displayTitle when set. Otherwise it keeps a share of the title's
	 * characters in proportion to how much of the measured width fits bounds, drops one more and
	 * appends "...": a 20-character title measuring 200 px in 100 px bounds gives ankX 10, so 9
	 * characters plus "...". bounds must be set first, and the first caller's paint size decides
	 * the cached text.
	 */
	public String getEllipsizedTitle(Paint titlePaint) {
		String need = "";
		if(displayTitle != null) {
			need = displayTitle;
		}else {
			need = title;
			Rect bounds2 = new Rect();
			titlePaint.getTextBounds(need, 0, need.length(), bounds2);
			if(bounds.width() < bounds2.width()) {
				int ankX = bounds.width() * need.length() / bounds2.width();
				// When ankX is 0 the full title is returned without being cached, so it is
				// measured again on the next call.
				if(ankX != 0) {
					String lump = need.substring(0, ankX - 1);
					need = lump + "...";
					displayTitle = need;
				}
			}else {
				displayTitle = need;
			}
		}
		return need;
	}
	
	/**
	 * Rotation pivot in frame coordinates; (0,0) means not yet chosen.
	 */
	int pivotX, pivotY;

	/**
	 * A folder tap only notifies the listener. An app tap in edit mode starts an uninstall
	 * request, but only inside the delete box of a non-system app. Outside edit mode, a tap inside
	 * hitRect launches the app's activity.
	 */
	public void handleClick(int x, int y) {
		if(itemType == MODE_FOLDER){
			if (listener != null) {
				if(folderInfo != null){
					listener.setSelectedItem(this);
					listener.onFolderClicked(this);
				}
			}
			return;
		}else {
			// For app items the listener must already be set, because it is used here without a
			// null check.
			if(listener.isEditing() && itemType == MODE_APP){
				if(isInDeleteArea(x,y) && appInfo.isSystem != 1){
					// ACTION_DELETE with a package: URI asks the system to uninstall that package.
					Uri packageURI = Uri.parse("package:" + appInfo.packageName);
					Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
					context.startActivity(uninstallIntent);
					listener.onItemSelected(this);
				}
			}else {
				if(appInfo != null && hitRect.contains(x, y)){
					Intent launch = new Intent();
					launch.setClassName(appInfo.packageName, appInfo.activityName);				
					launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					if(launch != null){				
						context.startActivity(launch);
						// A custom transition is used only when both animations are non-zero, and
						// it requires the context to be an Activity.
						if(enterAnim != 0 && exitAnim != 0)
							((Activity)context).overridePendingTransition(enterAnim, exitAnim);
						listener.onItemLaunched(this);
					}
				}
			}
		}
	}

	/**
	 * shadowBitmap is loaded through the context field rather than the parameter, so the
	 * constructors set that field before calling this.
	 */
	public void loadResources(Context context) {
		textHeight = (int) context.getResources().getDimension(R.dimen.item_text_height);
		if(shadowBitmap==null){
	        shadowBitmap  = ((BitmapDrawable) this.context.getResources().getDrawable(R.drawable.wallpaper_icon_shadow)).getBitmap();
		}
	}

	public void setIcon(Bitmap bitmap) {
		// Cached wobble frames still show the old icon until recycleFrames runs.
		icon = bitmap;
	}

	/**
	 * Draws the item 10% larger at alpha 180, with a larger label and a larger delete badge, and
	 * sizes hitRect to the enlarged icon. A 100 px icon becomes 110 px, so in a 160 px rect
	 * iconLeft = left + 80 - 55 = left + 25.
	 */
	public void drawScaled(Canvas canvas, Rect rect) {
		bounds = rect;
		Paint titlePaint = new Paint(); 
		titlePaint.setAntiAlias(true);
		titlePaint.setTextAlign(Align.CENTER);
		titlePaint.setTextSize(textHeight * 1.1f);
		Paint.FontMetrics fm = titlePaint.getFontMetrics();
		float imageHeight = (float) Math.ceil(fm.descent - fm.ascent);
		
		// Get bitmap locations
		int bitmapWidth = (int) (icon.getWidth() * 1.1f);
		int bitmapHeight = (int) (icon.getHeight() * 1.1f);
		int fontHeight = (int) imageHeight;	
		
		// Center bitmap in caller's rectangle
		int centerX = rect.left + (rect.width()) / 2; // center x
		int bottomY = rect.top + (rect.height() - bitmapHeight - fontHeight) / 2 + bitmapHeight + fontHeight / 2  + 20; // bottom y
		
		int iconLeft = rect.left + (rect.width()) / 2 - bitmapWidth / 2;
		int iconTop =  rect.top + (rect.height() - bitmapHeight - fontHeight) / 2;
		
		// delete button 
		int deleteWidth = (int) (deleteIcon.getWidth() * 1.1f);
		int deleteHeight = (int) (deleteIcon.getHeight() * 1.1f);
		int deleteIconX = iconLeft - deleteWidth / 2;
		int deleteIconY = iconTop  - deleteHeight / 3;
		
		Matrix matrix = new Matrix();
		
		// Scaling comes before translation so that the offset itself is not scaled.
		matrix.postScale(1.1f, 1.1f);
		matrix.postTranslate(iconLeft, iconTop);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setAlpha(180);
		
		canvas.drawBitmap(icon, matrix, paint);
		
		titlePaint.setColor(Color.WHITE);
		titlePaint.setAlpha(180);
		canvas.drawText(getEllipsizedTitle(titlePaint), centerX, bottomY, titlePaint);
		
		// The whole delete bitmap is scaled into the enlarged rectangle.
		if(itemType != MODE_FOLDER && appInfo.isSystem != 1){
			// The source rectangle is the whole delete bitmap, and the destination rectangle is
			// 10% larger.
			canvas.drawBitmap(deleteIcon, new Rect(0, 0, deleteIcon.getWidth(), deleteIcon.getHeight()), new Rect(deleteIconX, deleteIconY, deleteIconX + deleteWidth , deleteIconY + deleteHeight), null);
		}
		
		if(badgeCount > 0) {
			int badgeWidth = deleteIcon.getWidth();
			int badgeHeight = deleteIcon.getHeight();
			// The badge keeps the unscaled delete-bitmap size but is anchored to the corner of the
			// enlarged icon.
			int badgeIconX = iconLeft + bitmapWidth - badgeWidth / 2;
			int badgeIconY = iconTop - badgeHeight / 3;
			
			
			// draw red circle
		    Paint redCirclePaint = new Paint();
		    redCirclePaint.setColor(Color.RED);
		    redCirclePaint.setStyle(Paint.Style.FILL);
		    canvas.drawCircle(badgeIconX + badgeWidth / 2, badgeIconY + badgeHeight / 2, badgeWidth / 2, redCirclePaint);
		    
		    Paint badgeNumberPaint = new Paint(); 
		    badgeNumberPaint.setTextSize(12);
		    badgeNumberPaint.setAntiAlias(true);
		    badgeNumberPaint.setTextAlign(Align.CENTER);
		    badgeNumberPaint.setColor(Color.WHITE);
		    badgeNumberPaint.setStyle(Style.STROKE);
		    
		    Paint.FontMetrics badgeFm = badgeNumberPaint.getFontMetrics();
		    float badgeImageHeight = (float) Math.ceil(badgeFm.descent - badgeFm.ascent);
		    
			canvas.drawText(String.valueOf(badgeCount), badgeIconX + badgeWidth / 2, badgeIconY + badgeHeight / 2 + badgeImageHeight / 3, badgeNumberPaint);
		}
		
		hitRect.left = iconLeft;
		hitRect.top = iconTop;
		hitRect.right = hitRect.left + bitmapWidth;
		hitRect.bottom = hitRect.top + bitmapHeight;
	}

	/**
	 * Plain opaque draw with no delete badge; it draws the label only when text is true and leaves
	 * hitRect matching the icon's unscaled size.
	 */
	public void drawItem(Canvas canvas, Rect bounds, boolean text) {
		this.bounds = bounds;
		Paint titlePaint = new Paint(); 
		titlePaint.setAntiAlias(true);
		titlePaint.setTextAlign(Align.CENTER);
		titlePaint.setTextSize(textHeight);
		Paint.FontMetrics fm = titlePaint.getFontMetrics();
		float imageHeight = (float) Math.ceil(fm.descent - fm.ascent);
		titlePaint.setColor(Color.WHITE);
		
		// Get bitmap locations
		int bitmapWidth = icon.getWidth();
		int bitmapHeight = icon.getHeight();
		int fontHeight = (int) imageHeight;	
		
		// Center bitmap in caller's rectangle
		int centerX = bounds.left + (bounds.width()) / 2; // center x
		int bottomY = bounds.top + (bounds.height() - bitmapHeight - fontHeight) / 2 + bitmapHeight + fontHeight / 2  + 20; // bottom y
		
		int iconLeft = bounds.left + (bounds.width()) / 2 - bitmapWidth / 2;
		int iconTop =  bounds.top + (bounds.height() - bitmapHeight - fontHeight) / 2;
		
		canvas.drawBitmap(icon, new Rect(0, 0, bitmapWidth, bitmapHeight),
				new Rect(iconLeft, iconTop, iconLeft + bitmapWidth, iconTop + bitmapHeight), null);
		
		if(shadowEnabled){
			  // The shadow is a translucent black rounded rectangle drawn on top of the icon,
			  // which darkens it; its corner radius comes from ScreenMetrics.
			  int round = ScreenMetrics.getIconRound();
			  Paint shadow = new Paint();
			  shadow.setARGB(100,0, 0, 0);
			  canvas.drawRoundRect(new RectF(iconLeft, iconTop, iconLeft + bitmapWidth, iconTop + bitmapHeight), round, round, shadow);
		}
				
		if(badgeCount > 0) {
			int badgeWidth = deleteIcon.getWidth();
			int badgeHeight = deleteIcon.getHeight();
			int badgeIconX = iconLeft + bitmapWidth - badgeWidth / 2;
			int badgeIconY = iconTop - badgeHeight / 3;
			
			// draw red circle
		    Paint redCirclePaint = new Paint();
		    redCirclePaint.setColor(Color.RED);
		    redCirclePaint.setStyle(Paint.Style.FILL);
		    canvas.drawCircle(badgeIconX + badgeWidth / 2, badgeIconY + badgeHeight / 2, badgeWidth / 2, redCirclePaint);
		    
		    Paint badgeNumberPaint = new Paint(); 
		    badgeNumberPaint.setTextSize(12);
		    badgeNumberPaint.setAntiAlias(true);
		    badgeNumberPaint.setTextAlign(Align.CENTER);
		    badgeNumberPaint.setColor(Color.WHITE);
		    badgeNumberPaint.setStyle(Style.STROKE);
		    
		    Paint.FontMetrics badgeFm = badgeNumberPaint.getFontMetrics();
		    float badgeImageHeight = (float) Math.ceil(badgeFm.descent - badgeFm.ascent);
		    
			canvas.drawText(String.valueOf(badgeCount), badgeIconX + badgeWidth / 2, badgeIconY + badgeHeight / 2 + badgeImageHeight / 3, badgeNumberPaint);
			// With the shadow enabled, the badge circle is darkened the same way.
			if(shadowEnabled){
				  Paint shadow = new Paint();
				  shadow.setARGB(100,0, 0, 0);
				  canvas.drawCircle( badgeIconX +badgeWidth/2, badgeIconY +badgeHeight/2 , badgeWidth/2, shadow);
			}
		}
		
		if(text){
			canvas.drawText(getEllipsizedTitle(titlePaint), centerX, bottomY, titlePaint);
		}
		
		hitRect.left = iconLeft;
		hitRect.top = iconTop;
		hitRect.right = hitRect.left + bitmapWidth;
		hitRect.bottom = hitRect.top + bitmapHeight;
		
		// Drawing statically ends the wobble, so the next drawAnimated call picks a new random
		// starting frame.
		this.animIndex = -1;
	}

	public void setBounds(Rect rect) {
		this.bounds = rect;
	}

	public void setListener(WidgetCallback listener) {
		this.listener = listener;
	}

	public void setTouchHandler(SlidePage touchHandler) {
		this.touchHandler = touchHandler;
	}

	public void setTitle(String title) {
		this.title = title;
		displayTitle = null;
	}

	public void setRemovable(boolean removable) {
		this.removable = removable;
	}

	public void setY(int y) {
		if(isFolder()){
			folderInfo.position = y;
		}else{
			appInfo.position = y;
		}
	}

	public void setTransition(int enter, int exit) {
		this.enterAnim = enter;
		this.exitAnim = exit;
	}

	public void setHighlighted(boolean b) {
		this.highlighted = b;
	}

	/**
	 * Draws only the icon at alpha 180 and normal size. The draw filter it sets stays on the
	 * caller's canvas after this returns.
	 */
	public void drawNormal(Canvas canvas, Rect bounds) {
		this.bounds = bounds;
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		Paint titlePaint = new Paint(); 
		titlePaint.setAntiAlias(true);
		titlePaint.setTextAlign(Align.CENTER);
		titlePaint.setTextSize(textHeight * (1.0f));
		Paint.FontMetrics fm = titlePaint.getFontMetrics();
		float imageHeight = (float) Math.ceil(fm.descent - fm.ascent);
		
		// Get bitmap locations
		int bitmapWidth = (int) (icon.getWidth() * (1.0f));
		int bitmapHeight = (int) (icon.getHeight() * (1.0f));
		int fontHeight = (int) imageHeight;	
		
		// Center bitmap in caller's rectangle
		int iconLeft = bounds.left + (bounds.width()) / 2 - bitmapWidth / 2;
		int iconTop =  bounds.top + (bounds.height() - bitmapHeight - fontHeight) / 2;
		
		Matrix matrix = new Matrix();
		
		// A scale of 1.0 leaves the icon at its own size, so the matrix only moves it to iconLeft
		// and iconTop.
		matrix.postScale(1.0f, 1.0f);
		matrix.postTranslate(iconLeft, iconTop);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setAlpha(180);
		
		canvas.drawBitmap(icon, matrix, paint);
		
		titlePaint.setColor(Color.WHITE);
		titlePaint.setAlpha(180);
		hitRect.left = iconLeft;
		hitRect.top = iconTop;
		hitRect.right = hitRect.left + bitmapWidth;
		hitRect.bottom = hitRect.top + bitmapHeight;
	}

	public void drawIcon(Canvas canvas, Rect rect) {
		drawItem(canvas, rect, false);
	}

	public void setPressed(boolean b) {
		this.pressed = b;
	}

	public void setX(int x) {
		if(isFolder()){
			folderInfo.page = x;
		}else{
			appInfo.page = x;
		}
	}

	public void drawWithLabel(Canvas canvas, Rect rect) {
		drawItem(canvas, rect, true);
	}

	public void setShadowEnabled(boolean b) {
		this.shadowEnabled = b;
	}

	public void setBadgeCount(int count) {
		this.badgeCount = count;
	}

	public boolean isFolder() {
		return itemType == MODE_FOLDER;
	}
	
	/**
	 * Each call shows the next wobble frame. The first index is random in 0..3 for five angles,
	 * because the product is truncated, and the index then bounces between the ends, for example
	 * 2,3,4,3,2,1,0,1.
	 */
	public void drawAnimated(Canvas canvas, Rect bounds) {
		this.bounds = bounds;
		// step back and forth through the rotation frames
		if(animIndex == -1) {
			animIndex = (int) (Math.random() * (rotationAngles.length - 1));
		}else {
			if(animIndex + animDirection >= rotationAngles.length) {
				animDirection = -animDirection;
			}else if(animIndex + animDirection < 0) {
				animDirection = -animDirection;
			}
			
			animIndex += animDirection;
		}
		
		Bitmap anim = renderFrame(animIndex);
		Paint titlePaint = new Paint(); 
		titlePaint.setTextAlign(Align.CENTER);
		titlePaint.setTextSize(textHeight);
		Paint.FontMetrics fm = titlePaint.getFontMetrics();
		float imageHeight = (float) Math.ceil(fm.descent - fm.ascent);
		
		// Get bitmap locations
		int bitmapWidth = icon.getWidth();
		int bitmapHeight = icon.getHeight();
		int fontHeight = (int) imageHeight;	
		
		// Center bitmap in caller's rectangle
		int iconLeft = bounds.width() / 2 - bitmapWidth / 2;
		int iconTop =  (bounds.height() - bitmapHeight - fontHeight) / 2;
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		
		// The cached frame is centred in bounds; while bounds keeps the size it had when the frame
		// was rendered, this places the frame at bounds.left and bounds.top.
		int newLeft = bounds.left + bounds.width() /2 - anim.getWidth() / 2;
		int newTop = bounds.top + bounds.height() / 2 - anim.getHeight() / 2;
		canvas.drawBitmap(anim, new Rect(0, 0, anim.getWidth(), anim.getHeight()), new Rect(newLeft, newTop, newLeft + anim.getWidth(), newTop + anim.getHeight()), paint);
		
		// hitRect follows the unrotated icon, so taps are tested without the tilt.
		hitRect.left = iconLeft + bounds.left;
		hitRect.top = iconTop + bounds.top;
		hitRect.right = hitRect.left + bitmapWidth;
		hitRect.bottom = hitRect.top + bitmapHeight;
	}

	/**
	 * Draws a white rounded rectangle 1.2 times the icon size, centred on the hitRect left by an
	 * earlier draw, then draws the icon over it. For a 100 px icon the rectangle is 120 px and
	 * starts 10 px left of and above hitRect. Alpha is 180 when pressed and 100 otherwise.
	 */
	public void drawBackground(Canvas canvas, Rect bounds) {
		this.bounds = bounds;
		int iconWidth = (int) (icon.getWidth() * 1.2f);
		int iconHeight = (int) (icon.getHeight() * 1.2f);
		
		int diffX = (iconWidth - hitRect.width()) / 2;
		int diffY = (iconHeight - hitRect.height()) / 2; 
		
		int left = hitRect.left - diffX;
		int top = hitRect.top - diffY;
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		if(pressed) {
			paint.setAlpha(180);
		}else {
			paint.setAlpha(100);
		}
		
		canvas.drawRoundRect(new RectF(left, top, iconWidth + left, iconHeight + top), 30, 30, paint);
		
		// drawItem recomputes hitRect after the background has used the old value.
		drawItem(canvas, bounds, false);
	}

	public SlidePage getTouchHandler() {
		return touchHandler;
	}

	public Rect getHitRect() {
		// Returns the live Rect, which the next draw call overwrites.
		return hitRect;
	}

	public Rect getBounds() {
		return bounds;
	}

	public boolean isRemovable() {
		return removable;
	}

	public boolean isHighlighted() {
		return highlighted;
	}
	
	public boolean isPressed(){
		return pressed;
	}
	
	public int getY() {
		// Y maps to the info's position and X, below, to its page; setY and setX write the same
		// fields.
		return isFolder() ? folderInfo.position : appInfo.position;
	}
	
	public int getX() {
		return isFolder() ? folderInfo.page : appInfo.page;
	}
	
	public ItemInfo getAppInfo() {
		return appInfo;
	}
	
	/**
	 * Recycles and clears every cached wobble frame. Because a copy shares this array, the frames
	 * are cleared for the source item too.
	 */
	public void recycleFrames() {
		if(rotatedBitmaps != null) {
			for(int i = 0; i < rotatedBitmaps.length; i++){
				if(rotatedBitmaps[i] != null){
					rotatedBitmaps[i].recycle();
					rotatedBitmaps[i] = null;
				}
			}
			
			if(buffer != null){
				buffer.recycle();
				buffer = null;
			}
		}
	}

	public FolderInfo getFolderInfo() {
		return folderInfo;
	}
	
}
