// Stand-in for Flutter's engine: only the plugin API that this project uses.
package io.flutter.plugin.common

class MethodCall(val method: String, private val arguments: Map<String, Any?>) {
  @Suppress("UNCHECKED_CAST")
  fun <T> argument(key: String): T? = arguments[key] as T?
}

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
  interface MethodCallHandler {
    fun onMethodCall(call: MethodCall, result: Result)
  }

  interface Result {
    fun success(result: Any?)
    fun notImplemented()
  }

  fun setMethodCallHandler(handler: MethodCallHandler?) {
    if (handler == null) messenger.handlers.remove(name) else messenger.handlers[name] = handler
  }
}

/** The reply to a method that no handler implements (Dart's MissingPluginException). */
object NotImplemented {
  override fun toString() = "not implemented"
}

class BinaryMessenger {
  val handlers = mutableMapOf<String, MethodChannel.MethodCallHandler>()

  /** Sends a call as Dart would and returns its one reply; a call answered never or twice fails. */
  fun send(channel: String, call: MethodCall): Any? {
    val replies = mutableListOf<Any?>()
    handlers[channel]?.onMethodCall(call, object : MethodChannel.Result {
      override fun success(result: Any?) { replies.add(result) }
      override fun notImplemented() { replies.add(NotImplemented) }
    }) ?: return NotImplemented
    check(replies.size == 1) { "${call.method} on $channel answered ${replies.size} times" }
    return replies[0]
  }
}
