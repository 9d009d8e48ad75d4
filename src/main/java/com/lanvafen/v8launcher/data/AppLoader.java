/*
 * Builds the launcher's home-screen item list from the activities that the package manager reports
 * for the launcher main intent, merging in saved item placements and folders and giving every item
 * an icon at the size of the app icon mask. loadApps drives the whole flow: it reads the mask
 * size, resets all per-load state, counts launcher activities per package, then classifies each
 * activity, places it and picks its icon. The mask size and packageManager are shared fields, set
 * by loadApps, and the icon helpers and activity lookups read them, so loadApps must run before
 * those helpers are used. The static icon map is seeded on the first getInstance call and grows
 * during loading. searchApps, getOtherApps and the counters report the state left by the most
 * recent loadApps.
 */
package com.lanvafen.v8launcher.data;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.util.Log;

import com.lanvafen.v8launcher.LaucherApplication;
import com.lanvafen.v8launcher.utils.ScreenMetrics;
import com.wenyue.ios.nine.launcher.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A single instance is created lazily by getInstance; all per-load collections live on that
 * instance, while the icon map, category groups and mask size are static.
 */
public class AppLoader {
	private static AppLoader instance;
	private final String tag = "AppLoader";

	/**
	 * Maps an activity name to a bundled drawable resource id. It is never cleared, so entries
	 * added while classifying apps stay in place across loads.
	 */
	private static HashMap iconResources = new HashMap();
	/**
	 * Category name to the list of new items grouped under it during a fresh load; cleared at the
	 * start of each loadApps.
	 */
	private static HashMap packageGroups = new HashMap();
	/**
	 * Size of the appicon_mask bitmap, set by loadApps. Until then both are zero, and
	 * Bitmap.createBitmap rejects a zero size, so the icon helpers need a prior loadApps.
	 */
	private static int maskWidth;
	private static int maskHeight;

	PackageManager packageManager;
	/**
	 * True only when neither saved folders nor saved items were found; only then are category
	 * folders built automatically.
	 */
	private boolean fresh;
	private ArrayList otherApps = new ArrayList();
	private ArrayList allApps = new ArrayList();
	/**
	 * Saved items keyed by activity name, filled from ItemInfo.loadAll.
	 */
	private HashMap activityMap = new HashMap();
	private HashMap folderMap = new HashMap();
	/**
	 * Number of launcher activities per package name; loadIconFor uses it to choose between the
	 * application icon and a per-activity icon.
	 */
	private HashMap packageCounts = new HashMap();
	/**
	 * Counts apps placed in folders, in category groups or left without a page position; items
	 * given a page position are not counted.
	 */
	private int appCount;
	private int folderCount;
	/**
	 * The first three are resolved lazily. Only messagingActivity is used as a once-per-loader
	 * marker; settings and browser cache a query result. loadApps resets none of them.
	 */
	private String messagingActivity;
	private String browserActivity;
	private String settingsActivity;
	/**
	 * markActivity tells arrays apart by reference, so these arrays must be passed as the fields
	 * themselves and not as copies.
	 */
	private String[] dialerActivities = { "com.android.dialer.DialtactsActivity", 
			"com.android.contacts.activities.DialtactsActivity",
			"com.android.contacts.activities.TwelveKeyDialer"};
	/**
	 * Each default is returned when its query finds nothing, and is preferred when it appears
	 * among several results.
	 */
	private String defaultBrowser = "com.android.browser.BrowserActivity";

	private String defaultMessaging = "com.android.mms.ui.ConversationList";

	private String defaultSettings = "com.android.settings.Settings";
	private String[] calculatorActivities = { "com.android.calculator.Calculator",
			"com.android.calculator2.Calculator" };
	private String[] calendarActivities = {"com.android.calendar.AllInOneActivity",
			"com.google.android.calendar.AllInOneActivity"};
	private String[] clockActivities = {"com.android.deskclock.DeskClock",
			"com.google.android.deskclock.DeskClock",
			"com.android.deskclock.DeskClockTabActivity" ,
			"com.android.deskclock.AlarmsMainActivity" };
	private String[] contactsActivities = { "com.android.contacts.activities.PeopleActivity" };
	private String[] gmailActivities = { "com.google.android.gm.ConversationListActivityGmail" };
	private String[] mapsActivities = { "com.google.android.maps.MapsActivity" };
	private String[] musicActivities = { "com.android.music.MusicBrowserActivity",
			"com.google.android.music.MusicBrowserActivity",
			"com.android.music.activitymanagement.TopLevelActivity",
			"com.android.mediacenter.PageActivity"};

	private String[] emailActivities = { "com.android.email.activity.Welcome",
			"com.google.android.email.activity.Welcome" };
	private String[] cameraActivities = { "com.android.camera.CameraActivity",
			"com.android.camera.CameraLauncher",
			"com.android.camera.Camera",
			"com.huawei.camera"};
	private String[] galleryActivities = { "com.android.gallery3d.app.GalleryActivity",
			"com.android.gallery3d.app.Gallery",
			"com.google.android.gallery3d.app.GalleryActivity",
			"com.miui.gallery.app.Gallery",
			"com.huawei.gallery.app.GalleryActivity" };

	/**
	 * 加载图标资源，尺寸与遮罩不同时缩放到遮罩尺寸。
	 * 
	 * @param iconRes
	 * @return
	 */
	public static Bitmap loadScaledIcon(int iconRes) {
		// The cast requires a bitmap resource. The resource is drawn at the current mask size, so
		// loadApps must have run.
		Bitmap avatar = ((BitmapDrawable) LaucherApplication.getInstance().getResources()
				.getDrawable(iconRes)).getBitmap();
		// Example: a 96x96 drawable with a 120x120 mask is drawn stretched into a new 120x120
		// bitmap; a drawable already at mask size is returned as is.
		if (avatar.getWidth() != maskWidth || avatar.getHeight() != maskHeight) {
			Bitmap scaledAvatar = Bitmap.createBitmap(maskWidth, maskHeight,
					Bitmap.Config.ARGB_8888);
			Canvas finalCanvas = new Canvas(scaledAvatar);
			finalCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			finalCanvas.drawBitmap(avatar,
					new Rect(0, 0, avatar.getWidth(), avatar.getHeight()),
					new Rect(0, 0, maskWidth, maskHeight), null);
			avatar = scaledAvatar;
		}
		return avatar;
	}

	/**
	 * The first call creates the loader and seeds the static icon map.
	 */
	public static AppLoader getInstance() {
		if (null == instance) {
			instance = new AppLoader();
			fillIconMap();
		}
		return instance;
	}

	/**
	 * Each known group takes a fixed slot on page 0, positions 0 to 9 in the order listed; for
	 * example DeskClock gets page 0, position 2 and the clock type. A saved placement applied
	 * later in loadApps overrides these slots.
	 */
	private void assignKnownActivities(ItemInfo itemInfo) {
		markActivity(calculatorActivities, R.drawable.app__calculator, 0, 0, itemInfo);
		markActivity(calendarActivities, R.drawable.calendar_sample, 0, 1, itemInfo);
		markActivity(clockActivities, R.drawable.app__clock, 0, 2, itemInfo);
		markActivity(contactsActivities, R.drawable.app__contacts, 0, 3, itemInfo);
		markActivity(gmailActivities, R.drawable.app_gmail, 0, 4, itemInfo);
		markActivity(mapsActivities, R.drawable.app__map, 0, 5, itemInfo);
		markActivity(musicActivities, R.drawable.app__music, 0, 6, itemInfo);
		markActivity(emailActivities, R.drawable.app__mail, 0, 7, itemInfo);
		markActivity(cameraActivities, R.drawable.app__camera, 0, 8, itemInfo);
		markActivity(galleryActivities, R.drawable.app__gallery, 0, 9, itemInfo);
	}

	/**
	 * The boost and wallpaper items appear only if they were saved before, because they are looked
	 * up in activityMap. They are added before any folder or app, so they lead the page list, and
	 * activityMap must already be filled.
	 */
	private void addSpecialApps(ArrayList destination) {
		ItemInfo boostItem = (ItemInfo) activityMap.get(ItemInfo.BOOST_PACKAGE);
		if (null != boostItem) {
			boostItem.itemType = ItemInfo.TYPE_BOOST;
			destination.add(boostItem);
		}

		ItemInfo wallpaperItem = (ItemInfo) activityMap
				.get(ItemInfo.WALLPAPER_PACKAGE);
		if (null != wallpaperItem) {
			wallpaperItem.itemType = ItemInfo.TYPE_WALLPAPER;
			destination.add(wallpaperItem);
		}
	}

	/**
	 * Only the first exact name match counts. It sets page and position and records the bundled
	 * icon. The item type changes only for the dialer, calendar and clock arrays; other groups
	 * keep their current type.
	 */
	private void markActivity(String[] activityArray, int iconRes, int page,
			int position, ItemInfo itemInfo) {
		for (int i = 0; i < activityArray.length; i++) {
			if (activityArray[i].equals(itemInfo.activityName)) {
				itemInfo.page = page;
				itemInfo.position = position;
				iconResources.put(itemInfo.activityName, iconRes);
				if (dialerActivities == activityArray) {
					itemInfo.itemType = ItemInfo.TYPE_SHORTCUT;
				} else if (calendarActivities == activityArray) {
					itemInfo.itemType = ItemInfo.TYPE_CALENDAR;
				} else if (clockActivities == activityArray) {
					itemInfo.itemType = ItemInfo.TYPE_CLOCK;
				}
				break;
			}
		}
	}

	/**
	 * Some entries, such as the store and browser apps, have no fixed slot; they only swap in a
	 * bundled icon.
	 */
	public static void fillIconMap() {
		iconResources.put("com.android.calendar.AllInOneActivity", R.drawable.calendar_sample);
		iconResources.put("com.google.android.calendar.AllInOneActivity", R.drawable.calendar_sample);
		
		iconResources.put("com.android.gallery3d.app.GalleryActivity", R.drawable.app__gallery);
		iconResources.put("com.android.gallery3d.app.Gallery", R.drawable.app__gallery);
		iconResources.put("com.google.android.gallery3d.app.GalleryActivity", R.drawable.app__gallery);
		
		iconResources.put("com.android.camera.CameraActivity", R.drawable.app__camera);
		iconResources.put("com.android.camera.CameraLauncher", R.drawable.app__camera);
		iconResources.put("com.android.contacts.activities.PeopleActivity", R.drawable.app__contacts);
		
		iconResources.put("com.android.calculator2.Calculator", R.drawable.app__calculator);
		iconResources.put("com.android.calculator.Calculator", R.drawable.app__calculator);
		
		iconResources.put("com.android.email.activity.Welcome", R.drawable.app__mail);
		iconResources.put("com.google.android.email.activity.Welcome", R.drawable.app__mail);
		
		iconResources.put("com.android.music.MusicBrowserActivity", R.drawable.app__music);
		iconResources.put("com.google.android.music.MusicBrowserActivity", R.drawable.app__music);
		iconResources.put("com.android.music.activitymanagement.TopLevelActivity", R.drawable.app__music);
		
		iconResources.put("com.google.android.gm.ConversationListActivityGmail", R.drawable.app_gmail);
		iconResources.put("com.facebook.katana.LoginActivity", R.drawable.app_facebook);
		iconResources.put("com.google.android.apps.chrome.Main", R.drawable.app_chrome);
		iconResources.put("com.android.vending.AssetBrowserActivity", R.drawable.app_store);
		iconResources.put("com.google.android.gms.games.ui.destination.main.MainActivity", R.drawable.app_gamecenter);
		iconResources.put("com.google.android.youtube.app.honeycomb.Shell$HomeActivity", R.drawable.app_youtube);
		iconResources.put("com.google.android.apps.plus.phone.HomeActivity", R.drawable.app_googleplus);
		iconResources.put("com.google.android.googlequicksearchbox.SearchActivity", R.drawable.app_google);
		iconResources.put("com.google.android.gms.app.settings.GoogleSettingsActivity", R.drawable.app__gsettings);
		
		iconResources.put("com.android.music.VideoBrowserActivity", R.drawable.app__videos);
		iconResources.put("com.google.android.talk.SigningInActivity", R.drawable.app_com_google_android_talk);
		iconResources.put("com.google.android.maps.MapsActivity", R.drawable.app__map);
	}

	/**
	 * 应用的分类。短信、手机、设置、浏览器 放到固定位置 (page -2)；
	 * 
	 * @param itemInfo
	 */
	private void classifyApp(ItemInfo itemInfo) {
		// The messaging activity is placed only once per loader: after the first match sets
		// messagingActivity, later matches are skipped. A match on the launcher query wins over
		// BootActivity because it is checked first.
		String messagingAppActivity = findMessagingActivity();
		// The messaging query runs again for every item passed in, since its result is not cached.
		if(messagingActivity==null && itemInfo.activityName.equals(messagingAppActivity)){
			itemInfo.page = -2;
			itemInfo.position = 0;
			itemInfo.itemType = ItemInfo.TYPE_APP;
			iconResources.put(itemInfo.activityName,R.drawable.app__text);
			messagingActivity = itemInfo.activityName;
		}
		// com.android.mms.ui.BootActivity 也作为短信程序
		if(messagingActivity==null && itemInfo.activityName.equals("com.android.mms.ui.BootActivity") ){
			itemInfo.page = -2;
			itemInfo.position = 0;
			itemInfo.itemType = ItemInfo.TYPE_APP;
			iconResources.put(itemInfo.activityName,R.drawable.app__text);
			messagingActivity = itemInfo.activityName;
		}
		
		// Fixed slots on page -2 are messaging 0, dialer 1, settings 2 and browser 3.
		markActivity(dialerActivities, R.drawable.app__dialer, -2, 1, itemInfo);

		// 设置
		if (null == settingsActivity) {
			settingsActivity = findSettingsActivity();
		}
		if (itemInfo.activityName.equals(settingsActivity)) {
			itemInfo.page = -2;
			itemInfo.position = 2;
			iconResources.put(itemInfo.activityName,R.drawable.app__settings);
		}

		// 浏览器
		if (null == browserActivity) {
			browserActivity = findBrowserActivity();
		}
		if (itemInfo.activityName.equals(browserActivity)) {
			itemInfo.page = -2;
			itemInfo.position = 3;
			iconResources.put(itemInfo.activityName,R.drawable.app__browser);
		}
	}

	private String findMessagingActivity() {
		String activity = defaultMessaging;
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addCategory(Intent.CATEGORY_APP_MESSAGING);
		List<ResolveInfo> matches = packageManager.queryIntentActivities(
				intent, 0);
		// The last match wins unless the default appears, which stops the loop. Example: [A, B]
		// gives B, [A, default, B] gives the default, and no matches give the default.
		for (ResolveInfo info : matches) {
			String candidate = info.activityInfo.name;
			activity = candidate;
			if (defaultMessaging.equals(candidate))
				break;
		}
		return activity;
	}

	private String findSettingsActivity() {
		String activity = defaultSettings;
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// setAction replaces ACTION_MAIN, so this query is for the settings action together with
		// the launcher category.
		intent.setAction(Settings.ACTION_SETTINGS);
		List<ResolveInfo> matches = packageManager.queryIntentActivities(
				intent, 0);
		for (ResolveInfo info : matches) {
			String candidate = info.activityInfo.name;
			activity = candidate;
			if (defaultSettings.equals(candidate))
				break;
		}
		return activity;
	}

	private String findBrowserActivity() {
		String activity = defaultBrowser;
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		// The browser query keeps ACTION_MAIN and uses only the browser category, without the
		// launcher category.
		intent.addCategory(Intent.CATEGORY_APP_BROWSER);
		List<ResolveInfo> matches = packageManager.queryIntentActivities(
				intent, 0);
		for (ResolveInfo info : matches) {
			String candidate = info.activityInfo.name;
			activity = candidate;
			if (defaultBrowser.equals(candidate))
				break;
		}
		return activity;
	}

	/**
	 * Works in two passes: the source is stretched to mask size, then that bitmap serves as a
	 * shader to fill a rounded rectangle whose corner radius comes from
	 * ScreenMetrics.getIconRound. Pixels outside the rounded corners stay transparent.
	 */
	public Bitmap makeRoundIcon(Bitmap source) {
		Bitmap textureIcon = Bitmap.createBitmap(maskWidth, maskHeight,
				Bitmap.Config.ARGB_8888);
		Canvas finalCanvas = new Canvas(textureIcon);
		finalCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

		// 								l、t、r、b
		final Rect rect = new Rect(0, 		0, maskWidth, maskHeight);

		finalCanvas.drawBitmap(
				source,
				new Rect(0, 0, source.getWidth(), source.getHeight()),
				rect, null);

		// CLAMP has no visible effect because the rounded rectangle covers exactly the texture's
		// bounds.
		BitmapShader s = new BitmapShader(textureIcon, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		final Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setShader(s);

		Bitmap scaledAvatar = Bitmap.createBitmap(maskWidth, maskHeight,
				Bitmap.Config.ARGB_8888);
		Canvas mCanvas = new Canvas(scaledAvatar);
		int iconRounding = ScreenMetrics.getIconRound();
		mCanvas.drawRoundRect(new RectF(0, 0, maskWidth, maskHeight),
				iconRounding, iconRounding, mPaint);

		return scaledAvatar;
	}

	/**
	 * A bitmap drawable gives its own bitmap; any other icon, such as an adaptive or vector one, is
	 * drawn at mask size.
	 */
	private static Bitmap toBitmap(Drawable icon) {
		if (icon instanceof BitmapDrawable) {
			return ((BitmapDrawable) icon).getBitmap();
		}
		Bitmap bitmap = Bitmap.createBitmap(maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
		icon.setBounds(0, 0, maskWidth, maskHeight);
		icon.draw(new Canvas(bitmap));
		return bitmap;
	}

	public Drawable loadIconFor(ActivityInfo info) {
		Drawable icon = null;
		Resources resources = null;
		// A package with one launcher activity, or one not counted by loadApps, uses its
		// application icon. With several activities each one uses its own icon resource, so
		// activities of the same package can show different icons.
		Integer count = (Integer) packageCounts.get(info.packageName); // 查找包名出现的次数
		if (count == null || count == 1) {
			try {
				// If the package cannot be found, the platform default icon is used.
				icon = packageManager.getApplicationInfo(info.packageName, 0).loadIcon(packageManager);
			}catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				icon = getDefaultIcon();
			}
		} else {
			try {
				resources = packageManager.getResourcesForApplication(info.applicationInfo);
			} catch (PackageManager.NameNotFoundException e) {}
			// 同一包名下存在不同的icon情况
			if (resources != null) {
				// getIconResource falls back to the application's icon when the activity has none;
				// it is zero only when neither has one, and then the default icon is used.
				int iconId = info.getIconResource();
				if (iconId != 0) {
					return loadDrawable(resources, iconId);
				}
			}
			icon = getDefaultIcon();
		}
		return icon;
	}

	public Drawable loadDrawable(Resources resources, int iconId) {
		Drawable icon = null;
		try {
			// A missing resource gives the default icon instead of an exception.
			icon = resources.getDrawable(iconId);
		} catch (Resources.NotFoundException e) {}
		if (icon == null) {
			// 默认图标
			icon = getDefaultIcon();
		}
		return icon;
	}

	@SuppressWarnings("unchecked")
	public ArrayList loadApps(Context ctx) {
		// Starts as fresh and is cleared below as soon as saved folders or items come back
		// non-null, even an empty list.
		fresh = true;
		Bitmap mask = ((BitmapDrawable) ctx.getResources()
				.getDrawable(R.drawable.appicon_mask)).getBitmap();

		// Every scaled and rounded icon made later uses these dimensions.
		maskWidth = mask.getWidth();
		maskHeight = mask.getHeight();

		ArrayList pageApps = new ArrayList();

		// Counters, lists and folders are reset on each load.
		appCount = 0;
		folderCount = 0;
		folderMap.clear();
		allApps.clear();
		otherApps.clear();
		activityMap.clear();
		packageGroups.clear();
		packageCounts.clear();


		// Folders are keyed by folderId so that saved items can be attached to them below.
		ArrayList folders = FolderInfo.loadFolders(ctx); // 查找文件夹
		if (null != folders) {
			for (Iterator iterator = folders.iterator(); iterator.hasNext();) {
				FolderInfo folderInfo = (FolderInfo) iterator.next();
				folderMap.put(folderInfo.folderId, folderInfo);
			}
			fresh = false;
		}

		ArrayList itemInfos = ItemInfo.loadAll(ctx);
		if (null != itemInfos) {
			for (Iterator iterator = itemInfos.iterator(); iterator.hasNext();) {
				ItemInfo itemInfo = (ItemInfo) iterator.next();
				activityMap.put(itemInfo.activityName, itemInfo);
			}
			fresh = false;
		}

		packageManager = ctx.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// The counting pass must finish before any icon is loaded, because loadIconFor reads
		// packageCounts.
		List<ResolveInfo> resolves = packageManager.queryIntentActivities(mainIntent, 0);
		for (int iCount = 0; iCount < resolves.size(); iCount++) {
			ResolveInfo resolveInfo = resolves.get(iCount);	// 应用
			Integer count = (Integer) packageCounts.get(resolveInfo.activityInfo.packageName); 
			
			if (count == null) 
				packageCounts.put(resolveInfo.activityInfo.packageName, Integer.valueOf(1)); 
			else { 
				count =	Integer.valueOf(count.intValue() + 1); 
				packageCounts.put(resolveInfo.activityInfo.packageName, count); 
			}
			
		}

		// AppCategory.init opens the category data read by findByAppId; it is closed after the
		// loop.
		AppCategory.init(ctx);
		ArrayList systemApps = new ArrayList();
		ArrayList downloadApps = new ArrayList();

		addSpecialApps(pageApps);

		for (int iCount = 0; iCount < resolves.size(); iCount++) {
			ResolveInfo resolveInfo = resolves.get(iCount);
			ApplicationInfo applicationInfo = resolveInfo.activityInfo.applicationInfo;

			// The launcher's own activities are left out of every list.
			if (!ctx.getPackageName().equals(applicationInfo.packageName)) { // 如果不是
																	// 本桌面
				ItemInfo self = new ItemInfo();
				self.title = resolveInfo.loadLabel(packageManager).toString();
				self.packageName = applicationInfo.packageName;
				self.activityName = resolveInfo.activityInfo.name;
				self.isSystem = ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) ? 1: 0;
				self.page = -1;
				self.position = -1;
				self.folderId = -1;
				self.lastPage = -1;
				self.lastPosition = -1;

				allApps.add(self);
				Log.e(tag, "loadApps allApps "+"name="+self.title+", package="+self.packageName+", activity="+self.activityName);
				
				// Order matters: fixed page 0 slots first, then the page -2 slots, which override
				// them, then any saved placement below, which overrides both.
				assignKnownActivities(self);
				classifyApp(self);

				// A saved item keeps its saved position and icon, so no icon is generated for it.
				ItemInfo savedItem = (ItemInfo) activityMap.get(self.activityName);
				if (savedItem != null) {
					self.page = savedItem.page;
					self.position = savedItem.position;
					self.lastPage = savedItem.page;
					self.lastPosition = savedItem.position;
					self.icon = savedItem.icon;

					self.folderId = savedItem.folderId;
					// With a positive folder id the item never reaches the system, download or
					// other lists; it goes into the folder and is counted only if that folder
					// exists.
					if (self.folderId > 0) {
						FolderInfo folder = (FolderInfo) folderMap
								.get(self.folderId);
						if (folder != null) {
							if (folder.items == null)
								folder.items = new ArrayList();
							folder.items.add(self);
							appCount++;
						}
						continue;
					}
				} else {
					// A new item gets its bundled icon, scaled to the mask, if its activity is in
					// the map; otherwise its own icon is rounded.
					int iconRes=0;
					if(iconResources.get(self.activityName) != null){
						iconRes = (Integer) iconResources.get(self.activityName);
					}
				
					if (iconRes > 0) {
						self.icon = loadScaledIcon(iconRes);
					} else {
						self.icon = makeRoundIcon(toBitmap(loadIconFor(resolveInfo.activityInfo)));
					}

					// Only on a fresh load are items still without any placement grouped by
					// category; items given a fixed slot have a page set and stay out of the
					// groups.
					if (fresh && self.page == -1 && self.position == -1
							&& self.folderId == -1) {
						AppCategory cate = AppCategory
								.findByAppId(self.packageName);
						if (cate != null) {
							ArrayList pack = (ArrayList) packageGroups
									.get(cate.category);
							if (pack == null) {
								pack = new ArrayList();
								packageGroups.put(cate.category, pack);
							}
							pack.add(self);
							appCount++;
							continue;
						}
					}
				}

				// 按系统应用和下载应用分开
				if (self.isSystem == 1) {
					systemApps.add(self);
				} else {
					downloadApps.add(self);
				}
				// Items still without a page position are also listed in otherApps and counted.
				if (self.page == -1 && self.position == -1) {
					otherApps.add(self);
					appCount++;
				}
			}

		}
		AppCategory.closeDatabase();
		if (fresh) {
			// HashMap iteration order decides the folder order, so it is not defined.
			for (Iterator iterator = packageGroups.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry entry = (Map.Entry) iterator.next();
				String category = (String) entry.getKey();
				ArrayList apps = (ArrayList) entry.getValue();
				FolderInfo folder = new FolderInfo();

				// The folder id comes from the clock in milliseconds, plus the folders made before
				// it, so folders made in the same millisecond get ids of their own.
				folder.folderId = System.currentTimeMillis() + folderCount;
				folder.title = category;
				folder.page = -1;
				folder.savedPosition = -1;
				folder.position = -1;
				folder.savedPage = -1;
				folder.items = apps;
				folder.icon = folder.renderPreview(ctx);

				// Members take the new folder's id so they are tied to it.
				for (Iterator j = apps.iterator(); j.hasNext();) {
					ItemInfo member = (ItemInfo) j.next();
					member.folderId = folder.folderId;

				}
				pageApps.add(folder);
				folderCount++;
			}
		} else {
			// Without a fresh load, only saved folders holding at least one item are shown and
			// counted.
			for (Iterator iterator = folderMap.entrySet().iterator(); iterator
					.hasNext();) {
				Map.Entry entry = (Map.Entry) iterator.next();
				FolderInfo folder = (FolderInfo) entry.getValue();
				if (folder.items != null && folder.items.size() > 0) {
					pageApps.add(folder);
					folderCount++;
				}
			}
		}

		// Final order: special items, folders, system apps, then downloaded apps.
		pageApps.addAll(systemApps);
		pageApps.addAll(downloadApps);

		return pageApps;
	}

	/**
	 * Builds unplaced items for one package without reading saved placements, folders or
	 * categories; the rounding path uses the mask size left by an earlier loadApps.
	 */
	public List loadAppsForPackage(Context ctx, String targetPackage) {
		List packageApps = new ArrayList();

		packageManager = ctx.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		/* 这里指定要加载应用的包名 */
		mainIntent.setPackage(targetPackage);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> resolves = packageManager.queryIntentActivities(
				mainIntent, 0);
		for (int iCount = 0; iCount < resolves.size(); iCount++) {
			ResolveInfo resolveInfo = resolves.get(iCount);
			ApplicationInfo applicationInfo = resolveInfo.activityInfo.applicationInfo;

			ItemInfo self = new ItemInfo();
			self.title = resolveInfo.loadLabel(packageManager).toString();
			self.packageName = applicationInfo.packageName;
			self.activityName = resolveInfo.activityInfo.name;
			self.isSystem = ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) ? 1
					: 0;
			self.page = -1;
			self.position = -1;
			self.folderId = -1;
			self.lastPage = -1;
			self.lastPosition = -1;

			// The map is keyed by activity name, as loadApps looks it up. The bundled icon is used
			// here without scaling to the mask size.
			int iconRes = (null == iconResources.get(self.activityName)) ? 0
					: (Integer) iconResources.get(self.activityName);
			if (iconRes > 0) {
				self.icon = ((BitmapDrawable) ctx.getResources().getDrawable(
						iconRes)).getBitmap();
			} else {
				self.icon = makeRoundIcon(toBitmap(loadIconFor(resolveInfo.activityInfo)));
			}

			packageApps.add(self);
		}

		return packageApps;
	}

	/**
	 * Matches a case-insensitive substring of each title from the last loadApps, skipping boost
	 * items. allApps is created with the object, so a list is always returned; an empty result
	 * means no match.
	 */
	public List searchApps(String keyWord) {
		if (null != allApps) {
			List searchResult = new ArrayList();
			// The keyword must not be null. Lowercasing uses the default locale for both sides.
			final String key = keyWord.toLowerCase();

			for (int i = 0; i < allApps.size(); i++) {
				ItemInfo item = (ItemInfo) allApps.get(i);
				if (item.itemType != ItemInfo.TYPE_BOOST
						&& item.title.toLowerCase().contains(key)) {
					searchResult.add(item);
				}
			}

			return searchResult;
		}

		return null;
	}

	/**
	 * Checks the saved items, not the installed apps, so an activity with no saved item gives
	 * false.
	 */
	public boolean isPackageForActivity(String packageName, String activityName) {
		ItemInfo app = (ItemInfo) activityMap.get(activityName);
		return (null != app) ? app.packageName.equals(packageName) : false;
	}

	public boolean isFresh() {
		return fresh;
	}

	/**
	 * Uses the platform's generic app icon from the system resources.
	 */
	public Drawable getDefaultIcon() {
		 Drawable icon = loadDrawable(Resources.getSystem(),
				android.R.mipmap.sym_def_app_icon);
		return icon;
	}

	/**
	 * Returns the live list, which loadApps clears and refills.
	 */
	public ArrayList getOtherApps() {
		return otherApps;
	}

	public int getAppCount() {
		return appCount;
	}

	public int getFolderCount() {
		return folderCount;
	}

}
