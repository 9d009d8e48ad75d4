package com.lanvafen.v8launcher.widget;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.lanvafen.v8launcher.Device;
import com.lanvafen.v8launcher.Launcher;
import com.lanvafen.v8launcher.data.AppLoader;
import com.lanvafen.v8launcher.Screen;
import com.wenyue.ios.nine.launcher.R;

import java.time.Duration;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The launcher on the device stand-in, and a finger on its home screen. */
public class Home {
  public ActivityController<Launcher> controller;
  public Launcher launcher;
  public WorkSpace workspace;
  /**
   * The time of the last ACTION_DOWN. Every later event of the gesture carries it.
   */
  private long downTime;

  /** A new process: the loader singleton of an earlier test is dropped. */
  public static Home start() {
    try {
      // The field is private, so it is cleared by reflection. A missing field fails the test.
      java.lang.reflect.Field loader = AppLoader.class.getDeclaredField("instance");
      loader.setAccessible(true);
      loader.set(null, null);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
    // Apps are installed before the launcher is built, so its first load sees them.
    Device.installApps(RuntimeEnvironment.getApplication());
    return new Home().open();
  }

  public Home open() {
    controller = Robolectric.buildActivity(Launcher.class).setup();
    launcher = controller.get();
    workspace = (WorkSpace) launcher.findViewById(R.id.workspace);
    // The start's own saves are waited for: one left running would write into the next test's
    // storage.
    settle();
    return this;
  }

  /** Waits for the saves, closes the launcher and starts it again. */
  public Home restart() throws Exception {
    // Saves are finished before destroy, so the next open loads what they wrote.
    settle();
    controller.pause().stop().destroy();
    return open();
  }

  /**
   * Runs the main looper for a second, then blocks until an empty task sent to workspace.saves has
   * run.
   */
  public void settle() {
    idle(1000);
    try {
      workspace.saves.submit(() -> { }).get();
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  public void idle(long ms) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    draw();
    draw();
  }

  /** Draws the window, as a frame would, so every icon knows where it is on screen. */
  public void draw() {
    Screen.frame(workspace, 0);
  }

  public String describe() {
    return Screen.describe(launcher);
  }

  public DesktopItem find(String title) {
    ArrayList all = workspace.pageContainer.getItemList();
    all.addAll(workspace.bottomBar.getItemList());
    if (workspace.inFolder) {
      all.addAll(workspace.folderLayer.pageContainer.getItemList());
    }
    for (Object o : all) {
      DesktopItem item = (DesktopItem) o;
      // A folder matches by its folder title, an app by its app title. The first match wins, and
      // null means none.
      String name = item.isFolder() ? item.getFolderInfo().title : item.getAppInfo().title;
      if (name.equals(title)) {
        return item;
      }
    }
    return null;
  }

  /** The centre of an item's icon in the workspace. */
  public int[] at(String title) {
    DesktopItem item = find(title);
    // The hit rect is relative to the item's touch handler. The origin moves it into workspace
    // coordinates.
    Rect origin = workspace.origin(item.getTouchHandler());
    return new int[] {origin.left + item.getHitRect().centerX(), origin.top + item.getHitRect().centerY()};
  }

  public void down(int[] p) {
    downTime = SystemClock.uptimeMillis();
    touch(MotionEvent.ACTION_DOWN, p);
  }

  public void move(int[] p) {
    touch(MotionEvent.ACTION_MOVE, p);
    // 50 ms after each move lets posted work run, such as a page turn at the edge.
    idle(50);
  }

  /** Lifts the finger and lets a second pass, as it would for a person: saves are done by then. */
  public void up(int[] p) {
    touch(MotionEvent.ACTION_UP, p);
    settle();
  }

  public void tap(int[] p) {
    down(p);
    up(p);
  }

  public void tap(String title) {
    tap(at(title));
  }

  /** Holds the finger on an item until edit mode starts and the item is lifted. */
  public void longPress(String title) {
    down(at(title));
    // 800 ms is longer than the hold that starts edit mode.
    idle(800);
  }

  /** Moves the finger in steps from where it is to p. */
  public void dragTo(int[] from, int[] p) {
    // Eight equal steps with integer division, so the last one lands exactly on p. From 0 to 100
    // the points are 12, 25, 37 … 100.
    for (int i = 1; i <= 8; i++) {
      move(new int[] {from[0] + (p[0] - from[0]) * i / 8, from[1] + (p[1] - from[1]) * i / 8});
    }
  }

  void touch(int action, int[] p) {
    // Metastate 0. The event is recycled once dispatched.
    MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, p[0], p[1], 0);
    workspace.dispatchTouchEvent(event);
    event.recycle();
  }
}
