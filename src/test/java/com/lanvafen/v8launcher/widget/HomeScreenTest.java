/*
 * Checks the first layout of the home screen, that a tap launches the app under it, and that a
 * swipe changes the page and moves the indicator's focus dot. Each test starts a fresh launcher
 * through Home on a 360 by 640 dp xhdpi screen.
 */
package com.lanvafen.v8launcher.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.lanvafen.v8launcher.Device;
import com.wenyue.ios.nine.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeScreenTest {
  @Test
  public void firstStartPlacesKnownAppsDockAndTilesAndTheNextStartShowsTheSame() throws Exception {
    Home home = Home.start();
    String first = home.describe();
    // Known apps fill the first page slots in order and four go to the dock; a restart must
    // describe exactly the same screen.
    assertTrue(first, first.startsWith("page 0: [0] Calculator [1] Calendar [2] Clock [3] Contacts"));
    assertTrue(first, first.contains("Boost") && first.contains("Wallpaper"));
    assertTrue(first, first.contains("dock: [0] Messaging [1] Phone [2] Settings [3] Browser"));
    assertEquals(first, home.restart().describe());
  }

  @Test
  public void tapLaunchesTheApp() {
    Home home = Home.start();
    home.tap("Calculator");
    Intent started = shadowOf(home.launcher).getNextStartedActivity();
    // Tapping a page icon and a dock icon each starts the matching component.
    assertEquals("com.android.calculator2.Calculator", started.getComponent().getClassName());
    home.tap("Browser");
    assertEquals("com.android.browser", shadowOf(home.launcher).getNextStartedActivity().getComponent().getPackageName());
  }

  @Test
  public void swipeShowsTheNextPageAndTheIndicatorFollows() {
    for (int i = 0; i < 10; i++) {
      // Ten more apps overflow the first page, which gives two pages.
      Device.install(RuntimeEnvironment.getApplication(), "org.example.app" + i, "org.example.app" + i + ".Main", "App " + i, false, 0xff000000 + i * 0x1111, null);
    }
    Home home = Home.start();
    assertEquals(2, home.workspace.pageContainer.getTotalPages());
    int w = home.workspace.getWidth();
    home.down(new int[] {w * 3 / 4, 400});
    home.dragTo(new int[] {w * 3 / 4, 400}, new int[] {w / 8, 400});
    home.up(new int[] {w / 8, 400});
    assertEquals(1, home.workspace.pageContainer.getFocusIndex());
    // After the swipe, page 1 is focused and its scroll offset is checked as w + 1.
    assertEquals(w + 1, home.workspace.pageContainer.getScrollX());
    PageIndicator dots = (PageIndicator) home.launcher.findViewById(R.id.workspace_indicator);
    // The first dot is drawn from the normal drawable, and the second, now focused, from the focus
    // drawable.
    assertEquals(R.drawable.indicator_normal, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
    assertEquals(R.drawable.indicator_focus, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
  }
}
