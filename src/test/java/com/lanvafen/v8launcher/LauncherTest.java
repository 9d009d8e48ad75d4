package com.lanvafen.v8launcher;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LauncherTest {
  @Test
  public void starts() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    Device.installApps(context);
    Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
    System.out.println(Screen.describe(launcher));
  }
}
