/*
 * Exposes a Flutter method channel named flutter_app_minimizer_plus that can send the host app's
 * task to the background or return the Android release string. Attaching to the engine registers
 * this object as the channel's handler. The activity-aware callbacks keep the activity field set
 * only while an activity is bound, and minimizeApp reads that field at call time.
 */
package com.ralledor.flutter_app_minimizer_plus

import android.app.Activity
import android.os.Build
import androidx.annotation.NonNull
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class FlutterAppMinimizerPlusPlugin: FlutterPlugin, MethodCallHandler, ActivityAware {
  private lateinit var channel : MethodChannel
  /**
   * Null whenever no activity is bound, including the gap between a configuration-change detach
   * and the reattach.
   */
  private var activity: Activity? = null

  override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "flutter_app_minimizer_plus")
    channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
    when {
        call.method == "minimizeApp" -> {
            // With no bound activity the safe call skips the move, yet Dart still gets
            // success(null); passing true lets the move work even when this activity is not the
            // task root.
            activity?.moveTaskToBack(true)
            result.success(null)
        }
        call.method == "getPlatformVersion" -> {
            result.success(Build.VERSION.RELEASE)
        }
        else -> {
            result.notImplemented()
        }
    }
  }

  override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
      activity = binding.activity
  }

  override fun onDetachedFromActivityForConfigChanges() {
      activity = null
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
      activity = binding.activity
  }

  override fun onDetachedFromActivity() {
      activity = null
  }
}
