package io.flutter.plugin.common;

/**
 * Stand-in for Flutter's method channel. A call is delivered at once to the handler set on the
 * same channel name of the messenger, on the calling thread, or on the handler's task queue when
 * its channel was made with one; with none set, the caller is told notImplemented.
 */
public class MethodChannel {

    private final BinaryMessenger messenger;

    private final String name;

    private final BinaryMessenger.TaskQueue taskQueue;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this(messenger, name, StandardMethodCodec.INSTANCE, null);
    }

    /**
     * The codec is ignored; Flutter encodes every call with it.
     */
    public MethodChannel(BinaryMessenger messenger, String name, MethodCodec codec,
            BinaryMessenger.TaskQueue taskQueue) {
        this.messenger = messenger;
        this.name = name;
        this.taskQueue = taskQueue;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setHandler(name, taskQueue == null ? handler
                : (call, result) -> taskQueue.execute(() -> handler.onMethodCall(call, result)));
    }

    public void invokeMethod(String method, Object arguments, Result callback) {
        MethodCallHandler handler = messenger.handler(name);
        if (handler == null) {
            callback.notImplemented();
        } else {
            // Handler exceptions reach the caller; Flutter catches them and replies error.
            handler.onMethodCall(new MethodCall(method, arguments), callback);
        }
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object details);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }
}
