/*
 * Runs a scripted session and prints it line by line. It initializes, signs in by the sent code,
 * creates a folder, uploads a file into it and lists it. It then downloads the upload by hash to a
 * new file and prints that file's content. Each transfer's result is read from its push, and the
 * upload push's hash feeds the download.
 */
package com.evbeno.dsfsstore;

import static com.evbeno.dsfsstore.DartSide.params;

import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The example: plays the Dart UI against the started app and prints every call, reply and push.
 * Run it with: mvn -B test -Dtest=DartUiExample
 */
@RunWith(RobolectricTestRunner.class)
public class DartUiExample {

    private DartSide dart;

    /**
     * Prints before and after, so a reply that never comes leaves only the call line.
     */
    private Object call(String method, String params) throws Exception {
        System.out.println("call  " + method + " " + params);
        Object reply = dart.call(method, params);
        System.out.println("reply " + reply);
        return reply;
    }

    private int taskId() throws Exception {
        // Each transfer gets its own task id; it is evaluated while the params are built, so
        // GenerateTaskId prints before the transfer's own call line.
        return new JSONObject((String) call("GenerateTaskId", null)).getJSONObject("JsonData").getInt("taskId");
    }

    private String push() throws InterruptedException {
        MethodCall push = dart.awaitPush();
        System.out.println("push  " + push.method + " " + push.arguments);
        // Push arguments are expected to be JSON text.
        return (String) push.arguments;
    }

    @Test
    public void run() throws Exception {
        dart = new DartSide(Robolectric.buildActivity(MainActivity.class).setup().get());
        // The reply is printed, not parsed, so any reply will do.
        call("test", null);
        call("InitializeClient", params("deviceInfo", "example phone"));
        JSONObject sent = new JSONObject((String) call("ValidateCode", params("inPhone", "13800000001")));
        String code = sent.getJSONObject("JsonData").getString("code");
        call("UserLogin2", params("inPhone", "13800000001", "inValidateCode", code));
        call("UserInfo", null);

        JSONObject folder = new JSONObject((String) call("CreateDirectory", params("inName", "photos", "inPid", 0)));
        int pid = folder.getJSONObject("JsonData").getInt("id");
        File local = DartSide.local("hello.txt", "hello, drive");
        call("UploadFile", params("inFilename", local.getPath(), "inConcurrency", 1, "inEncrpted", 0,
                "inRetrieveInstanceId", "retrieve", "inStoreInstanceId", "store", "inPid", pid, "inTaskId", taskId()));
        JSONObject uploaded = new JSONObject(push());
        call("ListDirectory", params("inPid", pid, "inPage", 1, "inLimit", 20, "inOrderRule", 0));
        // Beside the uploaded file, in its temporary directory.
        File saved = new File(local.getParentFile(), "hello-copy.txt");
        call("DownloadAndSaveFile", params("inFileHash", uploaded.getJSONObject("JsonData").getString("hash"),
                "inFilePath", saved.getPath(), "inConcurrency", 1, "inRetrieveInstanceId", "retrieve",
                "inStoreInstanceId", "store", "inTaskId", taskId()));
        // Waits for the download push; the saved file is read only after it.
        push();
        System.out.println("saved " + saved + ": " + new String(Files.readAllBytes(saved.toPath())));
    }
}
