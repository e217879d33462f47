/*
 * Bridges a Flutter channel named app_manager to AppUtils package operations: install from an APK
 * path, uninstall, installed check, launch, and version name or code lookup. onMethodCall
 * dispatches by method name to a private helper, and each helper reads one string argument and
 * answers through result. The application context is captured on engine attach and handed to every
 * helper. Install, uninstall and open reply success(null) right after calling AppUtils, so Dart
 * learns only that the request was issued, not how it ended.
 */
package com.u17173.rush.plugins

import android.content.Context
import androidx.annotation.NonNull
import com.blankj.utilcode.util.AppUtils
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class AppManagerPlugin : FlutterPlugin, MethodCallHandler {
    private lateinit var channel: MethodChannel
    /**
     * Taken from the application context rather than an activity, so it outlives activity
     * recreation; being lateinit, any read before onAttachedToEngine throws.
     */
    private lateinit var context: Context

    override fun onAttachedToEngine(@NonNull binding: FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, "app_manager")
        channel.setMethodCallHandler(this)
        context = binding.applicationContext
    }

    override fun onDetachedFromEngine(@NonNull binding: FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
        // Any name outside the six listed reaches notImplemented, which Dart receives as a
        // missing-plugin error.
        when (call.method) {
            "install" -> {
                install(context, call, result)
            }
            "uninstall" -> {
                uninstall(context, call, result)
            }
            "installed" -> {
                installed(context, call, result)
            }
            "open" -> {
                open(context, call, result)
            }
            "getVersionCode" -> {
                getVersionCode(context, call, result)
            }
            "getVersionName" -> {
                getVersionName(context, call, result)
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    private fun install(context: Context, call: MethodCall, result: Result) {
        // call.argument yields null when the apkPath key is absent, and that null is passed on to
        // AppUtils as is.
        val apkPath = call.argument<String>("apkPath")
        AppUtils.installApp(apkPath)
        result.success(null)
    }

    private fun uninstall(context: Context, call: MethodCall, result: Result) {
        val packageName = call.argument<String>("packageName")
        AppUtils.uninstallApp(packageName)
        result.success(null)
    }

    private fun installed(context: Context, call: MethodCall, result: Result) {
        val packageName = call.argument<String>("packageName")
        // The Boolean from AppUtils goes straight back to Dart as the reply value.
        result.success(AppUtils.isAppInstalled(packageName))
    }

    private fun open(context: Context, call: MethodCall, result: Result) {
        val packageName = call.argument<String>("packageName")
        AppUtils.launchApp(packageName)
        result.success(null)
    }

    private fun getVersionName(context: Context, call: MethodCall, result: Result) {
        val packageName = call.argument<String>("packageName")
        result.success(AppUtils.getAppVersionName(packageName))
    }

    private fun getVersionCode(context: Context, call: MethodCall, result: Result) {
        val packageName = call.argument<String>("packageName")
        // The value returned by AppUtils is sent back without conversion, so Dart receives
        // whatever number type the channel codec maps it to.
        result.success(AppUtils.getAppVersionCode(packageName))
    }
}
