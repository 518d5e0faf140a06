/*
 * Checks under Robolectric that the app's packaged resources match what the manifest and the rest
 * of the app expect. JUnit builds a new instance for each test, so every test gets its own app and
 * res fields. The tests compare manifest entries, the ids in the generated R classes, splash theme
 * attributes, Expo and dev-server settings, and the bundled image and font assets against fixed
 * values.
 */
package com.obtatro.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import java.io.DataInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final Resources res = app.getResources();

  @Test
  public void appStartsWithManifestLabelIconAndTheme() {
    ApplicationInfo info = app.getApplicationInfo();
    assertEquals("com.obtatro.parent", app.getPackageName());
    assertEquals(R.string.app_name, info.labelRes);
    assertEquals(R.mipmap.ic_launcher, info.icon);
    assertEquals(R.mipmap.ic_launcher_round, info.roundIconRes);
    assertEquals(R.style.AppTheme, info.theme);
    // Resolving the label through the package manager must give the same text as reading the
    // string directly.
    assertEquals(res.getString(R.string.app_name), info.loadLabel(app.getPackageManager()).toString());
  }

  @Test
  public void everyIdNamesItsOwnResource() throws IllegalAccessException {
    for (Class<?> type : R.class.getDeclaredClasses()) {
      for (Field field : type.getFields()) {
        // R fields are static, so no instance is passed.
        int id = field.getInt(null);
        assertEquals("com.obtatro.parent", res.getResourcePackageName(id));
        assertEquals(type.getSimpleName(), res.getResourceTypeName(id));
        // Entry names may contain dots that become underscores in R, so style
        // Theme.App.SplashScreen maps to field Theme_App_SplashScreen.
        assertEquals(field.getName(), res.getResourceEntryName(id).replace('.', '_'));
      }
    }
  }

  @Test
  public void themesAndExpoSettingsHoldTheirValues() {
    Resources.Theme splash = res.newTheme();
    splash.applyStyle(R.style.Theme_App_SplashScreen, true);
    TypedArray values = splash.obtainStyledAttributes(new int[] {
        android.R.attr.colorPrimary, android.R.attr.colorPrimaryDark, android.R.attr.editTextBackground,
        android.R.attr.windowBackground, android.R.attr.windowSplashscreenContent});
    // The order must match the attribute array above, because index i in values refers to the i-th
    // requested attribute.
    int[] expected = {R.color.colorPrimary, R.color.colorPrimaryDark, R.drawable.rn_edit_text_material,
        R.color.splashscreen_background, R.drawable.splashscreen_logo};
    for (int i = 0; i < expected.length; i++) {
      // A default of 0 means an attribute that is missing or not a reference fails the comparison.
      assertEquals(expected[i], values.getResourceId(i, 0));
    }
    assertEquals(res.getColor(R.color.colorPrimary, null), values.getColor(0, 0));
    assertNotNull(values.getDrawable(2));
    // After recycle the array must not be read again, so the remaining checks use res directly.
    values.recycle();
    assertEquals("contain", res.getString(R.string.expo_splash_screen_resize_mode));
    assertEquals("false", res.getString(R.string.expo_splash_screen_status_bar_translucent));
    assertEquals("light", res.getString(R.string.expo_system_ui_user_interface_style));
  }

  @Test
  public void devServerAddressIsLocalhost8081ByName() {
    String pkg = app.getPackageName();
    // getIdentifier looks the resource up by name and returns 0 if it is absent, and getString(0)
    // then throws.
    String host = res.getString(res.getIdentifier("react_native_dev_server_ip", "string", pkg));
    int port = res.getInteger(res.getIdentifier("react_native_dev_server_port", "integer", pkg));
    assertEquals("localhost:8081", host + ":" + port);
  }

  @Test
  public void bundledDrawablesDecodeAndFontsAreTrueType() throws Exception {
    int drawables = 0;
    for (Field field : R.drawable.class.getFields()) {
      if (field.getName().startsWith("_node_modules_pnpm_")) {
        // decodeResource returns null for data it cannot decode, so the getWidth call fails the
        // test on such an asset.
        assertTrue(field.getName(), BitmapFactory.decodeResource(res, field.getInt(null)).getWidth() > 0);
        drawables++;
      }
    }
    int fonts = 0;
    for (Field field : R.raw.class.getFields()) {
      if (field.getName().startsWith("_node_modules_pnpm_")) {
        try (InputStream in = res.openRawResource(field.getInt(null))) {
          // TrueType font files begin with the 4-byte version 0x00010000, read here big-endian.
          assertEquals(field.getName(), 0x00010000, new DataInputStream(in).readInt());
        }
        fonts++;
      }
    }
    // Fixed counts make the test fail when a bundled asset is added or removed without updating
    // these numbers.
    assertEquals(12, drawables);
    assertEquals(19, fonts);
  }
}
