// Stand-in for the phone the launcher runs on: under Robolectric it installs a set of apps, each
// with its launcher activity and a plain one-colour bitmap icon, on a phone whose memory
// DeviceActivityManager keeps.
package com.lanvafen.v8launcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;

import org.robolectric.shadows.ShadowPackageManager;

public class Device {
  /** package, launcher activity, label, system app, icon colour, extra category or action. */
  static final Object[][] APPS = {
    {"com.android.calculator2", "com.android.calculator2.Calculator", "Calculator", true, 0xfff0a020, null},
    {"com.android.calendar", "com.android.calendar.AllInOneActivity", "Calendar", true, 0xfffafafa, null},
    {"com.android.deskclock", "com.android.deskclock.DeskClock", "Clock", true, 0xff303030, null},
    {"com.android.contacts", "com.android.contacts.activities.PeopleActivity", "Contacts", true, 0xff8a6440, null},
    {"com.android.camera2", "com.android.camera.CameraLauncher", "Camera", true, 0xff5a5a5a, null},
    {"com.android.gallery3d", "com.android.gallery3d.app.GalleryActivity", "Gallery", true, 0xfff0c828, null},
    {"com.android.music", "com.android.music.MusicBrowserActivity", "Music", true, 0xffe6325a, null},
    {"com.android.mms", "com.android.mms.ui.ConversationList", "Messaging", true, 0xff50d250, Intent.CATEGORY_APP_MESSAGING},
    {"com.android.dialer", "com.android.dialer.DialtactsActivity", "Phone", true, 0xff28b43c, null},
    {"com.android.settings", "com.android.settings.Settings", "Settings", true, 0xff9696a0, Settings.ACTION_SETTINGS},
    {"com.android.browser", "com.android.browser.BrowserActivity", "Browser", true, 0xff1e6ee6, Intent.CATEGORY_APP_BROWSER},
    {"com.whatsapp", "com.whatsapp.Main", "WhatsApp", false, 0xff25d366, null},
    {"com.facebook.katana", "com.facebook.katana.LoginActivity", "Facebook", false, 0xff3b5998, null},
    {"com.king.candycrushsaga", "com.king.candycrushsaga.CandyCrushSagaActivity", "Candy Crush", false, 0xffff7f00, null},
    {"com.spotify.music", "com.spotify.music.MainActivity", "Spotify", false, 0xff1db954, null},
    {"org.example.notes", "org.example.notes.NotesActivity", "Notes", false, 0xffffe066, null},
    {"org.example.weather", "org.example.weather.WeatherActivity", "Weather", false, 0xff4fc3f7, null},
  };

  public static void installApps(Context context) {
    DeviceActivityManager.boot();
    for (Object[] app : APPS) {
      install(context, (String) app[0], (String) app[1], (String) app[2], (Boolean) app[3], (Integer) app[4], (String) app[5]);
    }
  }

  /**
   * Installs an app with one launcher activity; extra is another category its launcher filter
   * has, or for the settings app the action of a second filter.
   */
  public static void install(Context context, String pkg, String activity, String label, boolean system, int color, String extra) {
    ShadowPackageManager pm = shadowOf(context.getPackageManager());
    ApplicationInfo app = new ApplicationInfo();
    app.packageName = pkg;
    app.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
    app.icon = 0x7f010000 + (pkg.hashCode() & 0xffff);
    app.nonLocalizedLabel = label;
    PackageInfo info = new PackageInfo();
    info.packageName = pkg;
    info.applicationInfo = app;
    pm.installPackage(info);
    ComponentName component = new ComponentName(pkg, activity);
    ActivityInfo activityInfo = pm.addActivityIfNotPresent(component);
    activityInfo.nonLocalizedLabel = label;
    activityInfo.applicationInfo = app;
    IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
    filter.addCategory(Intent.CATEGORY_LAUNCHER);
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    if (extra != null && extra.startsWith("android.intent.category")) {
      filter.addCategory(extra);
    } else if (extra != null) {
      IntentFilter action = new IntentFilter(extra);
      action.addCategory(Intent.CATEGORY_LAUNCHER);
      action.addCategory(Intent.CATEGORY_DEFAULT);
      pm.addIntentFilterForActivity(component, action);
    }
    pm.addIntentFilterForActivity(component, filter);
    // Every app gets a flat 96 × 96 one-colour bitmap as its icon, unlike real packages, which
    // ship drawn or adaptive icons.
    Bitmap icon = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
    icon.eraseColor(color);
    pm.addDrawableResolution(pkg, app.icon, new BitmapDrawable(context.getResources(), icon));
  }
}
