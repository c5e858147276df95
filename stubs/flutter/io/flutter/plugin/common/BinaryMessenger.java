// Stand-in for the Flutter engine's messenger (the engine is not served): it keeps the handler of
// each channel name, and the stand-in engine (example/) delivers calls and listens through it.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BinaryMessenger {
    final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new HashMap<>();
    final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();

    /** The engine's side: sends a method call to the channel's handler; false when none is set. */
    public boolean invokeMethod(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) return false;
        handler.onMethodCall(call, result);
        return true;
    }

    /** The engine's side: the names of the event channels that have a handler. */
    public Set<String> eventChannels() {
        return streamHandlers.keySet();
    }

    /** The engine's side: starts listening on an event channel; false when no handler is set. */
    public boolean listen(String channel, Object arguments, EventChannel.EventSink sink) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler == null) return false;
        handler.onListen(arguments, sink);
        return true;
    }
}
