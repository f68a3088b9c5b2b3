package io.flutter.plugin.common;

/**
 * Stand-in for Flutter's method channel. A call is delivered at once, on the calling thread, to
 * the handler set on the same channel name of the messenger; with none set, the caller is told
 * notImplemented.
 */
public class MethodChannel {

    private final BinaryMessenger messenger;

    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setHandler(name, handler);
    }

    public void invokeMethod(String method, Object arguments, Result callback) {
        MethodCallHandler handler = messenger.handler(name);
        if (handler == null) {
            callback.notImplemented();
        } else {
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
