/*
 * Runs the launcher against a local update server fed a release properties file, then checks the
 * request it sends and the dialog it shows. The running build reports version code 561. A higher
 * version_code in the file brings up an offer, an equal one shows nothing, and a missing file
 * leaves the request unanswered. Each start waits until the server has recorded the expected
 * number of requests, then drains the main looper.
 */
package com.lanvafen.v8launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UpdateTest {
  /**
   * Writes a temporary release description with the version_code under test; the name, download
   * link and message are the same in every case.
   */
  private Path release(int versionCode) throws Exception {
    Path file = Files.createTempFile("release", ".properties");
    Files.writeString(file, "version_code=" + versionCode + "\nversion_name=9.9\napk=http://api.launcher.example/v.apk\nupgrade_info=Faster folders\n");
    return file;
  }

  /** Starts the launcher and waits for its update check to be answered and handled. */
  private ActivityController<Launcher> start(int requestsExpected) throws Exception {
    Device.installApps(RuntimeEnvironment.getApplication());
    ActivityController<Launcher> launcher = Robolectric.buildActivity(Launcher.class).setup();
    // Polls up to 100 times at 20 ms intervals, about two seconds in all, for the request count to
    // reach requestsExpected. It stops early once the count is reached; a start that sends no
    // request waits the whole time.
    for (int i = 0; i < 100 && UpdateServer.requests.size() < requestsExpected; i++) {
      Thread.sleep(20);
    }
    // The fixed pause and the looper idle give the answer time to arrive off the main thread and
    // its dialog time to be posted and shown.
    Thread.sleep(300);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    return launcher;
  }

  @Test
  public void newerVersionIsOfferedOnceADayAndUpgradeOpensItsLink() throws Exception {
    UpdateServer.start(release(562));
    Launcher launcher = start(1).get();
    String asked = UpdateServer.requests.get(0);
    assertTrue(asked, asked.startsWith("version_code=561&deviceId="));
    assertTrue(asked, asked.contains("&version=5.6.1&") && asked.contains("&language=en&channel=web"));
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertEquals("Faster folders", shadowOf(dialog).getMessage().toString());
    // Pressing the positive button is expected to start a VIEW activity whose data is the apk link
    // from the file.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Intent open = shadowOf(launcher).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, open.getAction());
    assertEquals("http://api.launcher.example/v.apk", open.getDataString());

    // A second start waits for a second request, but the count stays at 1: no new check is sent
    // within the same day.
    start(2);
    assertEquals(1, UpdateServer.requests.size());
  }

  @Test
  public void cancelClosesTheOffer() throws Exception {
    UpdateServer.start(release(600));
    start(1);
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(dialog.isShowing());
  }

  @Test
  public void theLatestVersionShowsNothing() throws Exception {
    UpdateServer.start(release(561));
    start(1);
    assertEquals(1, UpdateServer.requests.size());
    assertNull(ShadowAlertDialog.getLatestDialog());
  }

  @Test
  public void aServerThatDoesNotAnswerShowsNothing() throws Exception {
    // A path that does not exist gives the server nothing to answer with, yet the request is still
    // recorded.
    UpdateServer.start(Path.of("no-such-release.properties"));
    start(1);
    assertFalse(UpdateServer.requests.isEmpty());
    assertNull(ShadowAlertDialog.getLatestDialog());
  }
}
