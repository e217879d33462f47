/*
 * Host sets up a Robolectric application with a fake messenger, a resumed activity and both
 * plugins attached, so tests can send channel calls and inspect what Android recorded.
 * PluginExample reuses it as a command-line driver: system properties choose apps to install, one
 * call to send and a page to open. It prints the reply, any started intent and the task state,
 * then the web view's title, orientation and loaded URL.
 */
package com.u17173.rush

import android.app.Activity
import android.content.*
import android.content.pm.PackageInfo
import android.webkit.WebView
import android.widget.Toolbar
import com.blankj.utilcode.util.UtilsFileProvider
import com.ralledor.flutter_app_minimizer_plus.FlutterAppMinimizerPlusPlugin
import com.u17173.rush.plugins.*
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

/** Plays Flutter's engine (both plugins, an activity attached), Dart, the device and Android. */
@RunWith(RobolectricTestRunner::class)
open class Host {
  val application = RuntimeEnvironment.getApplication()
  // Android starts the manifest's providers; utilcode's hands the Application to its Utils.
  init { Robolectric.setupContentProvider(UtilsFileProvider::class.java) }
  /**
   * Initializers and the init block run in declaration order, so the provider setup above is done
   * before the plugins below attach.
   */
  val messenger = BinaryMessenger()
  val binding = FlutterPluginBinding(application, messenger)
  val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
  /**
   * The app manager gets no activity binding; only the minimizer is attached to the activity.
   */
  val appManager = AppManagerPlugin().also { it.onAttachedToEngine(binding) }
  val minimizer = FlutterAppMinimizerPlusPlugin().also {
    it.onAttachedToEngine(binding)
    it.onAttachedToActivity(ActivityPluginBinding(activity))
  }

  /**
   * args become the call's argument map, where a later duplicate key overrides an earlier one;
   * send throws if the handler answers zero times or twice.
   */
  fun call(channel: String, method: String, vararg args: Pair<String, Any?>) = messenger.send(channel, MethodCall(method, mapOf(*args)))

  fun startedActivity(): Intent? = shadowOf(application).nextStartedActivity

  /** Installs a package with a launcher activity. */
  fun installApp(packageName: String, versionCode: Int, versionName: String) {
    val packageManager = shadowOf(application.packageManager)
    packageManager.installPackage(PackageInfo().also {
      it.packageName = packageName
      it.versionCode = versionCode
      it.versionName = versionName
    })
    // The MAIN/LAUNCHER filter lets a launch intent for packageName resolve to this component.
    val launcher = ComponentName(packageName, "$packageName.MainActivity")
    packageManager.addActivityIfNotPresent(launcher)
    packageManager.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
  }

  fun startWebView(url: String, name: String?, orientation: Int?): CustomWebViewActivity {
    val intent = Intent(application, CustomWebViewActivity::class.java).putExtra("url", url).putExtra("name", name)
    // A null orientation leaves the extra out altogether instead of storing a default value.
    orientation?.let { intent.putExtra("orientation", it) }
    return Robolectric.buildActivity(CustomWebViewActivity::class.java, intent).setup().get()
  }
}

/** Run with -Dtest=PluginExample; the README gives its properties. */
class PluginExample : Host() {
  @Test
  fun run() {
    // Each entry is packageName:versionCode:versionName, e.g. com.example.game:7:1.2 installs
    // version 7 named 1.2; fewer than three parts or a non-numeric code throws.
    System.getProperty("apps")?.split(",")?.forEach {
      val (packageName, versionCode, versionName) = it.split(":")
      installApp(packageName, versionCode.toInt(), versionName)
    }
    System.getProperty("method")?.let { method ->
      val args = System.getProperty("args")?.split("=", limit = 2)?.let { (key, value) -> arrayOf(key to value) }
      println("reply: " + call(System.getProperty("channel"), method, *args ?: arrayOf()))
      println("started: " + startedActivity()?.run { "$action $data $type $component" })
      println("task moved to back: " + shadowOf(activity).isTaskMovedToBack)
    }
    System.getProperty("url")?.let { url ->
      val screen = startWebView(url, System.getProperty("name"), System.getProperty("orientation")?.toInt())
      println("title: " + screen.findViewById<Toolbar>(R.id.toolbar).title)
      println("requested orientation: " + screen.requestedOrientation)
      println("loaded: " + shadowOf(screen.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }
  }
}
