/*
 * Drives the launcher's search page with real view calls and reads back what it shows.
 * openSearch() must run first in each test, since it starts the launcher, fills the home, page and
 * field fields and opens the page with a downward swipe. results() turns the result grid into a
 * string of titles, and reported() checks the analytics stub's log for an event. The web-search
 * test checks which intent the web row starts, depending on whether any activity handles
 * ACTION_WEB_SEARCH.
 */
package com.lanvafen.v8launcher.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import com.wenyue.ios.nine.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchTest {
  /**
   * Null until openSearch() sets these three; every test calls it first.
   */
  private Home home;
  private View page;
  private EditText field;

  private void openSearch() {
    home = Home.start();
    page = home.launcher.findViewById(R.id.search_page);
    field = (EditText) page.findViewById(R.id.search_text);
    assertEquals(View.GONE, page.getVisibility());
    // The screen is 360 dp wide at xhdpi, which is 720 px, so x = 360 is the horizontal centre;
    // the drag moves 400 px (200 dp) down.
    home.down(new int[] {360, 300});
    home.dragTo(new int[] {360, 300}, new int[] {360, 700});
    home.up(new int[] {360, 700});
    assertEquals(View.VISIBLE, page.getVisibility());
  }

  private String results() {
    GridLayout grid = (GridLayout) page.findViewById(R.id.app_grid);
    StringBuilder titles = new StringBuilder();
    for (int i = 0; i < grid.getChildCount(); i++) {
      // Each grid cell has a title view; every title is followed by ';', so two results read
      // "Calculator;Calendar;".
      titles.append(((TextView) grid.getChildAt(i).findViewById(R.id.title)).getText()).append(';');
    }
    return titles.toString();
  }

  private boolean reported(String event) {
    // The analytics stub logs "event <id> ..." under the tag AnalyticsAgent; because the match is
    // a prefix match, a longer id that starts with the same text would also count.
    return ShadowLog.getLogsForTag("AnalyticsAgent").stream().anyMatch(l -> l.msg.startsWith("event " + event));
  }

  @Test
  public void swipeDownOpensSearchAndBackClosesIt() {
    openSearch();
    home.launcher.onBackPressed();
    assertEquals(View.GONE, page.getVisibility());
  }

  @Test
  public void typingShowsMatchingAppsAndTheWebRowAndAnEmptyFieldHidesThem() {
    openSearch();
    field.setText("CA");
    // "CA" must match case-insensitively, listing these four apps in this order.
    assertEquals("Calculator;Calendar;Camera;Candy Crush;", results());
    assertEquals(View.VISIBLE, page.findViewById(R.id.search_content).getVisibility());
    assertEquals("CA", ((TextView) page.findViewById(R.id.web_search_text)).getText().toString());
    assertEquals(View.VISIBLE, page.findViewById(R.id.btn_clear).getVisibility());
    field.setText("zzz");
    // A query with no match hides the app label and grid as INVISIBLE, not GONE, while the web row
    // stays.
    assertEquals(View.INVISIBLE, page.findViewById(R.id.app_search_label).getVisibility());
    assertEquals(View.INVISIBLE, page.findViewById(R.id.app_grid_frame).getVisibility());
    field.setText("");
    // An empty field hides the whole content block and the clear button.
    assertEquals(View.INVISIBLE, page.findViewById(R.id.search_content).getVisibility());
    assertEquals(View.INVISIBLE, page.findViewById(R.id.btn_clear).getVisibility());
  }

  /** Robolectric's keyboard never says it is active; this one does while it shows. */
  @Implements(InputMethodManager.class)
  public static class ShownKeyboard extends ShadowInputMethodManager {
    @Implementation
    @Override
    protected boolean isActive() {
      return isSoftInputVisible();
    }
  }

  @Test
  @Config(shadows = ShownKeyboard.class)
  public void clearEmptiesTheFieldAndHidesTheKeyboard() {
    openSearch();
    InputMethodManager keyboard = (InputMethodManager) home.launcher.getSystemService(Context.INPUT_METHOD_SERVICE);
    field.setText("no");
    // The keyboard is shown by hand, because setText alone does not show it, so the clear tap has
    // a visible keyboard to hide.
    keyboard.showSoftInput(field, 0);
    TextView clear = (TextView) page.findViewById(R.id.btn_clear);
    assertEquals("Clear", clear.getText().toString());
    clear.performClick();
    assertEquals("", field.getText().toString());
    assertFalse(shadowOf(keyboard).isSoftInputVisible());
  }

  @Test
  public void tappingAResultLaunchesItAndTheWebRowSearchesTheWeb() {
    openSearch();
    field.setText("note");
    GridLayout grid = (GridLayout) page.findViewById(R.id.app_grid);
    // The click goes to the first cell's icon view, which for "note" must be Notes.
    grid.getChildAt(0).findViewById(R.id.icon).performClick();
    // The started intent must name Notes' launcher activity, as Device.APPS lists it.
    assertEquals("org.example.notes.NotesActivity", shadowOf(home.launcher).getNextStartedActivity().getComponent().getClassName());
    assertTrue(reported("APP_SEARCH"));
    field.setText("weather today");
    // With no activity yet filtering ACTION_WEB_SEARCH, the tap must fall back to ACTION_SEARCH,
    // still carrying the query.
    page.findViewById(R.id.web_search_bar).performClick();
    Intent search = shadowOf(home.launcher).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEARCH, search.getAction());
    assertEquals("weather today", search.getStringExtra(SearchManager.QUERY));
    assertTrue(reported("GOOGLE_SEARCH"));

    ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
    IntentFilter web = new IntentFilter(Intent.ACTION_WEB_SEARCH);
    // CATEGORY_DEFAULT is required, because Android resolves an implicit startActivity only
    // against filters with that category.
    web.addCategory(Intent.CATEGORY_DEFAULT);
    shadowOf(home.launcher.getPackageManager()).addIntentFilterForActivity(browser, web);
    // The same tap, now that the browser filter exists, must start ACTION_WEB_SEARCH instead.
    page.findViewById(R.id.web_search_bar).performClick();
    search = shadowOf(home.launcher).getNextStartedActivity();
    assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
    assertEquals("weather today", search.getStringExtra(SearchManager.QUERY));
  }
}
