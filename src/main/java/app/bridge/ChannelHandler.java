package app.bridge;

import io.flutter.plugin.common.EventChannel;

/**
 * The stream handler of one event channel: it keeps the sink while Flutter listens and sends each
 * event to it; events with no listener are dropped.
 */
final class ChannelHandler implements EventChannel.StreamHandler {

    private EventChannel.EventSink sink;

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        sink = events;
    }

    @Override
    public void onCancel(Object arguments) {
        sink = null;
    }

    void send(Object payload) {
        EventChannel.EventSink current = sink;
        if (current != null) {
            current.success(payload);
        }
    }
}
