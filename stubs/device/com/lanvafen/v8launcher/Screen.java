// Part of the device stand-in: reads back what the home screen shows, page by page and slot by
// slot, and saves a picture of it.
package com.lanvafen.v8launcher;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.View;

import com.lanvafen.v8launcher.widget.DesktopItem;
import com.lanvafen.v8launcher.widget.PageContainer;
import com.lanvafen.v8launcher.widget.SlidePage;
import com.wenyue.ios.nine.launcher.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class Screen {
  public static String describe(Activity launcher) {
    StringBuilder out = new StringBuilder();
    PageContainer pages = (PageContainer) launcher.findViewById(R.id.workspace_pages);
    for (int i = 0; i < pages.getTotalPages(); i++) {
      out.append("page ").append(i).append(':').append(slots(pages.getPage(i))).append('\n');
    }
    out.append("dock:").append(slots((SlidePage) launcher.findViewById(R.id.dock))).append('\n');
    return out.toString();
  }

  static String slots(SlidePage page) {
    StringBuilder out = new StringBuilder();
    ArrayList items = page.getItemList();
    for (Object o : items) {
      DesktopItem item = (DesktopItem) o;
      out.append(" [").append(item.getY()).append("] ");
      if (item.isFolder()) {
        out.append("folder ").append(item.getFolderInfo().title).append(" (");
        for (int j = 0; j < item.getFolderInfo().items.size(); j++) {
          out.append(j == 0 ? "" : ", ").append(item.getFolderInfo().items.get(j).title);
        }
        out.append(')');
      } else {
        out.append(item.getAppInfo().title);
      }
    }
    return out.toString();
  }

  /**
   * Draws a view as a frame now would: the window's drawing time, which animations read, is set
   * to the current time first, as the window does before each frame.
   */
  public static Bitmap frame(View view, int background) {
    try {
      Field attachInfo = View.class.getDeclaredField("mAttachInfo");
      attachInfo.setAccessible(true);
      Object info = attachInfo.get(view);
      Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
      drawingTime.setAccessible(true);
      drawingTime.setLong(info, SystemClock.uptimeMillis());
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    canvas.drawColor(background);
    view.draw(canvas);
    return bitmap;
  }

  /** Draws the whole window on a dark background and writes it as a PNG. */
  public static void save(Activity launcher, String path) throws IOException {
    Bitmap bitmap = frame(launcher.getWindow().getDecorView(), Color.rgb(24, 40, 64));
    try (FileOutputStream file = new FileOutputStream(path)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
    }
  }
}
