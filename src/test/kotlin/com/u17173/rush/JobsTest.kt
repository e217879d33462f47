/*
 * Drives both plugins and the web view screen through Host, the way Dart and Android would. Each
 * test sends a call with call(), takes its single reply, then checks what Robolectric recorded:
 * the intent queue read by startedActivity(), the task-moved flag or the packages added by
 * installApp.
 */
package com.u17173.rush

import android.content.Intent
import android.webkit.WebView
import android.widget.*
import com.ralledor.flutter_app_minimizer_plus.FlutterAppMinimizerPlusPlugin
import io.flutter.plugin.common.NotImplemented
import java.io.File
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf

const val MINIMIZER = "flutter_app_minimizer_plus"
const val APPS = "app_manager"
const val GAME = "com.example.game"
const val PAGE = "https://example.com/"

class JobsTest : Host() {
  @Test fun minimizeAppMovesTaskToBack() {
    assertNull(call(MINIMIZER, "minimizeApp"))
    assertTrue(shadowOf(activity).isTaskMovedToBack)
  }

  @Test fun getPlatformVersion() = assertEquals("15", call(MINIMIZER, "getPlatformVersion"))

  @Test fun installStartsInstaller() {
    // The file must exist; unknownMethodsPathsAndPackages shows that an install from a missing
    // path starts nothing.
    val apk = File(application.cacheDir, "game.apk").apply { createNewFile() }
    assertNull(call(APPS, "install", "apkPath" to apk.path))
    // startedActivity() removes the next queued intent, so each started intent can be read only
    // once.
    val started = startedActivity()!!
    assertEquals(Intent.ACTION_VIEW, started.action)
    // The APK reaches the installer as a content URI from utilcode's file provider rather than as
    // a plain file path.
    assertEquals("com.u17173.rush.utilcode.fileprovider", started.data!!.authority)
  }

  @Test fun uninstallStartsDelete() {
    assertNull(call(APPS, "uninstall", "packageName" to GAME))
    val started = startedActivity()!!
    assertEquals(Intent.ACTION_DELETE, started.action)
    assertEquals("package:$GAME", started.dataString)
  }

  @Test fun installedAndVersions() {
    installApp(GAME, 7, "1.2")
    assertEquals(true, call(APPS, "installed", "packageName" to GAME))
    assertEquals(7, call(APPS, "getVersionCode", "packageName" to GAME))
    assertEquals("1.2", call(APPS, "getVersionName", "packageName" to GAME))
  }

  @Test fun openStartsLauncher() {
    installApp(GAME, 7, "1.2")
    assertNull(call(APPS, "open", "packageName" to GAME))
    assertEquals("$GAME.MainActivity", startedActivity()!!.component!!.className)
  }

  @Test fun unknownMethodsPathsAndPackages() {
    // A method the handler does not know yields NotImplemented, the same object send returns when
    // no handler is registered for the channel.
    assertSame(NotImplemented, call(MINIMIZER, "close"))
    assertSame(NotImplemented, call(APPS, "close"))
    assertEquals(false, call(APPS, "installed", "packageName" to ""))
    // GAME is not installed in this test, so the lookups give -1 and an empty name.
    assertEquals(-1, call(APPS, "getVersionCode", "packageName" to GAME))
    assertEquals("", call(APPS, "getVersionName", "packageName" to GAME))
    assertNull(call(APPS, "install", "apkPath" to "/none.apk"))
    assertNull(call(APPS, "open", "packageName" to GAME))
    // Neither the install of a missing file nor the open of an uninstalled package put an intent
    // in the queue.
    assertNull(startedActivity())
  }

  @Test fun minimizeAppWithoutActivityMovesNothing() {
    minimizer.onDetachedFromActivity()
    assertNull(call(MINIMIZER, "minimizeApp"))
    // The messenger keeps one handler per channel name, so this fresh plugin, which never gets an
    // activity, now answers the minimizer channel.
    FlutterAppMinimizerPlusPlugin().onAttachedToEngine(binding)
    assertNull(call(MINIMIZER, "minimizeApp"))
    assertFalse(shadowOf(activity).isTaskMovedToBack)
  }

  @Test fun detachedFromEngineLeavesNoHandler() {
    appManager.onDetachedFromEngine(binding)
    minimizer.onDetachedFromEngine(binding)
    assertTrue(messenger.handlers.isEmpty())
  }

  @Test fun webViewOpensPage() {
    val screen = startWebView(PAGE, "Example", 0)
    assertEquals("Example", screen.findViewById<Toolbar>(R.id.toolbar).title)
    // 0 is ActivityInfo's SCREEN_ORIENTATION_LANDSCAPE; the next test passes no orientation and
    // expects 1, SCREEN_ORIENTATION_PORTRAIT.
    assertEquals(0, screen.requestedOrientation)
    val webView = screen.findViewById<WebView>(R.id.webView)
    assertEquals(PAGE, shadowOf(webView).lastLoadedUrl)
    assertTrue(webView.settings.javaScriptEnabled && webView.settings.domStorageEnabled)
  }

  @Test fun webViewDefaultsToPortraitAndNavigationButtonFinishes() {
    val screen = startWebView(PAGE, "Example", null)
    assertEquals(1, screen.requestedOrientation)
    val toolbar = screen.findViewById<Toolbar>(R.id.toolbar)
    (0 until toolbar.childCount).map(toolbar::getChildAt).filterIsInstance<ImageButton>().single().performClick()
    assertTrue(screen.isFinishing)
  }
}
