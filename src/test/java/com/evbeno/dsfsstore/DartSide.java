/*
 * Plays the Dart side of the app. Every call goes to DSFS_CHANNEL as a map whose only key, params,
 * holds a JSON text, and the test thread blocks until the reply comes. Pushes on DSFS_Flutter are
 * queued and acknowledged, and awaitPush runs the main looper until one arrives. transfer pairs a
 * call with its push, because the tests read transfer results from the push.
 */
package com.evbeno.dsfsstore;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Plays the Dart UI's part on a started MainActivity: invokes calls on DSFS_CHANNEL with the
 * params JSON string and receives the pushes on DSFS_Flutter.
 */
public class DartSide {

    /**
     * Reply value used when the method comes back as not implemented.
     */
    public static final String NOT_IMPLEMENTED = "notImplemented";

    public final LinkedBlockingQueue<MethodCall> pushes = new LinkedBlockingQueue<>();

    private final MethodChannel channel;

    /** The thread that sent the last reply. */
    public volatile Thread replier;

    public DartSide(MainActivity activity) {
        // The messenger of the activity's own engine, so calls reach the handlers that activity
        // registered.
        BinaryMessenger messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        channel = new MethodChannel(messenger, "DSFS_CHANNEL");
        new MethodChannel(messenger, "DSFS_Flutter").setMethodCallHandler((call, result) -> {
            pushes.add(call);
            result.success(null);
        });
    }

    /** The reply to method with these params (a JSON string, or null for none), once it comes. */
    public Object call(String method, String params) throws Exception {
        Map<String, Object> arguments = new HashMap<>();
        // The only argument key; a null params is sent as a null value.
        arguments.put("params", params);
        CompletableFuture<Object> reply = new CompletableFuture<>();
        channel.invokeMethod(method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                // Records the replying thread before completing, so it is already set when call
                // returns.
                replier = Thread.currentThread();
                reply.complete(result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object details) {
                // Errors become a string reply rather than an exception, so json then fails while
                // parsing it.
                reply.complete("error " + errorCode);
            }

            @Override
            public void notImplemented() {
                reply.complete(NOT_IMPLEMENTED);
            }
        });
        // Waits at most 10 seconds; a missing reply throws TimeoutException.
        return reply.get(10, TimeUnit.SECONDS);
    }

    /** The reply parsed as a JSON object. */
    public JSONObject json(String method, String params) throws Exception {
        // Replies must be JSON text; error and not-implemented strings make the parser throw.
        return new JSONObject((String) call(method, params));
    }

    /** A params JSON string of these keys and values. */
    public static String params(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        // Even positions are keys and odd ones are values, so params("inPid", 0) gives
        // {"inPid":0}; an odd count throws at i + 1.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return new JSONObject(map).toString();
    }

    /** InitializeClient, then a sign-in by code for the phone; answers the UserLogin2 reply. */
    public JSONObject signIn(String phone) throws Exception {
        json("InitializeClient", params("deviceInfo", "phone of " + phone));
        // Takes the code without checking ErrorCode; a refused ValidateCode throws here.
        String code = json("ValidateCode", params("inPhone", phone)).getJSONObject("JsonData").getString("code");
        return json("UserLogin2", params("inPhone", phone, "inValidateCode", code));
    }

    /** A local file of that name holding the content. */
    public static File local(String name, String content) throws Exception {
        // A fresh temporary directory per file, so equal names never collide and the directory
        // holds only this file.
        File file = new File(Files.createTempDirectory("local").toFile(), name);
        Files.write(file.toPath(), content.getBytes());
        return file;
    }

    /** Uploads the local file into folder pid as a new task; answers the pushed reply. */
    public JSONObject upload(File local, int pid) throws Exception {
        int task = json("GenerateTaskId", null).getJSONObject("JsonData").getInt("taskId");
        return transfer("UploadFile", "inFilename", local.getPath(), "inConcurrency", 1, "inEncrpted", 0,
                "inRetrieveInstanceId", "retrieve", "inStoreInstanceId", "store", "inPid", pid, "inTaskId", task);
    }

    /** Starts a transfer; answers the pushed reply, with the push's method added under "method". */
    public JSONObject transfer(String method, Object... keysAndValues) throws Exception {
        // The direct reply is not read; the result is the push.
        call(method, params(keysAndValues));
        MethodCall push = awaitPush();
        JSONObject reply = new JSONObject((String) push.arguments);
        reply.put("method", push.method);
        return reply;
    }

    /** The next push on DSFS_Flutter, once the worker has sent it to the main looper. */
    public MethodCall awaitPush() throws InterruptedException {
        // Up to 1000 rounds of running the main looper's pending messages, sleeping 10 ms only
        // while nothing has arrived, so roughly ten seconds before giving up.
        for (int i = 0; i < 1000 && pushes.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(pushes.isEmpty() ? 10 : 0);
        }
        // Null when no push came, and transfer then fails on it.
        return pushes.poll();
    }
}
