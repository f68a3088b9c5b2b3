package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for Flutter's messenger between the platform and Dart. It keeps the handler set on
 * each channel name, so that a call invoked on a channel by one side reaches the handler that
 * the other side set on the same name. A channel made with a background task queue has its
 * calls handled on that queue's own thread, one after another.
 */
public class BinaryMessenger {

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    /**
     * Flutter's TaskQueue has no methods; this stub adds execute so channels can run tasks on it.
     */
    public interface TaskQueue {
        void execute(Runnable task);
    }

    public TaskQueue makeBackgroundTaskQueue() {
        return Executors.newSingleThreadExecutor()::execute;
    }

    synchronized void setHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    synchronized MethodChannel.MethodCallHandler handler(String channel) {
        return handlers.get(channel);
    }
}
