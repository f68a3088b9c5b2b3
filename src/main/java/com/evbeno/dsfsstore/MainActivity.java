/*
 * Connects a Flutter UI to a native storage client reached through the static Sdk class. Dart
 * calls arrive on the DSFS_CHANNEL method channel and are matched by method name. Each one has its
 * JSON "params" string unpacked and, except for the test action, is passed to an Sdk call; the
 * reply is either the Sdk's own string or a small ErrorCode/ErrorMsg object built here. Uploads
 * and downloads work differently: they run on a single-thread executor, the call is answered at
 * once with an empty string, and the finished result reaches Dart later through a main-thread
 * Handler, sendToFlutter and the second channel, DSFS_Flutter. onCreate must run first, because it
 * asks for storage permission, creates both channels and installs the handlers that every other
 * path depends on.
 */
package com.evbeno.dsfsstore;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMethodCodec;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import logging.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.Sdk;

/**
 * Its shared state is the outbound flutterChannel and the single transfer executor, both created
 * for each activity instance; the action names below are the only link between a Dart call and its
 * branch in onCreate.
 */
public class MainActivity extends FlutterActivity {


    /**
     * Request code given to requestPermissions. The system hands the same value, 1, back with the
     * user's answer, which tells this request apart from any other permission request.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both storage permissions are requested together, even though requestStoragePermission
     * decides whether to ask by checking only the write permission.
     */
    private static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    /**
     * Each constant must equal, character for character, the method name Dart sends on
     * DSFS_CHANNEL. String.equals is case-sensitive, so a name that differs only in letter case
     * reaches no branch.
     */
    private static String initializeClientAction = "InitializeClient";

    private static String releaseClientAction = "ReleaseClient";

    private static String validateCodeAction = "ValidateCode";

    private static String userLogin2Action = "UserLogin2";

    private static String shouldLogoutAction = "ShouldLogout";

    private static String userLogoutAction = "UserLogout";

    private static String userInfoAction = "UserInfo";

    private static String updateUserNicknameAction = "UpdateUserNickname";

    private static String updateUserAvatarAction = "UpdateUserAvatar";

    private static String generateTaskIdAction = "GenerateTaskId";

    private static String uploadFileAction = "UploadFile";

    private static String downloadFileAction = "DownloadFile";

    private static String getTaskProgressAction = "GetTaskProgress";

    private static String cancelTaskAction = "CancelTask";

    private static String createDirectoryAction = "CreateDirectory";

    private static String listDirectoryAction = "ListDirectory";

    private static String listDirectoryDirOnlyAction = "ListDirectoryDirOnly";

    private static String listFileByCategoryAction = "ListFileByCategory";

    private static String listDirectoryByFileNameAction = "ListDirectoryByFileName";

    private static String renameDirectoryAction = "RenameDirectory";

    private static String deleteDirectoryAction = "DeleteDirectory";

    private static String moveDirectoryAction = "MoveDirectory";

    private static String copyDirectoryAction = "CopyDirectory";

    private static String listDeletedFileAction = "ListDeletedFile";

    private static String completelyDeleteDirectoryAction = "CompletelyDeleteDirectory";

    private static String recoverDirectoryAction = "RecoverDirectory";

    private static String acquireFileThumbnailAction = "AcquireFileThumbnail";

    private static String qrCodeLoginAction = "QrCodeLogin";

    private static String listSubFileAction = "ListSubFile";

    private static String loginedDeviceAction = "LoginedDevice";

    private static String historyLoginedDeviceAction = "HistoryLoginedDevice";

    private static String forceUserLogoutAction = "ForceUserLogout";

    private static String downloadAndSaveFileAction = "DownloadAndSaveFile";

    private static String shouldLoginAction = "ShouldLogin";

    private static String createShareAction = "CreateShare";
    private static String checkShareAction = "CheckShare";
    private static String listShareAction = "ListShare";
    private static String listShareDirectoryAction = "ListShareDirectory";
    private static String downloadAndSaveShareFileAction = "DownloadAndSaveShareFile";
    private static String saveShareAction = "SaveShare";
    private static String listShareSubFileAction = "ListShareSubFile";
    private static String submitPersonAuthenticationAction = "SubmitPersonAuthentication";
    private static String acquirePersonAuthenticationAction = "AcquirePersonAuthentication";
    private static String userCancelAction = "UserCancel";
    private static String listDirectoryByCategoryAndFileNameAction = "ListDirectoryByCategoryAndFileName";
    /**
     * Differs from qrCodeLoginAction only in letter case. Because equals is case-sensitive,
     * QRCodeLogin and QrCodeLogin are two separate actions, and each reads a differently spelled
     * key.
     */
    private static String qrCodeLoginUuidAction="QRCodeLogin";

    /**
     * The outbound channel, used only by sendToFlutter. It is null until onCreate builds it, so a
     * push attempted before then is dropped without any sign.
     */
    MethodChannel flutterChannel;


    /**
     * One worker thread, so the transfers queued by UploadFile, DownloadFile, DownloadAndSaveFile
     * and DownloadAndSaveShareFile run strictly one after another, in the order they were
     * submitted. A second upload waits until the first Sdk call returns.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();


    /**
     * Requests the external storage permissions if write access has not been granted yet.
     */
    public static void requestStoragePermission(Activity activity) {

        // requestPermissions only shows the dialog and returns at once; the user's answer comes
        // later. onCreate therefore carries on and sets up both channels whether or not access is
        // ever granted. If write access is already granted, nothing is shown.
        try {
            // Permission has not been granted and must be requested.
            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, storagePermissions,
                        REQUEST_EXTERNAL_STORAGE);
            }
        } catch (Exception e) {
            // Any failure here is only printed, and the activity keeps starting without the
            // permission.
            e.printStackTrace();
        }

    }


    /**
     * Invokes the given method on the Flutter side with the given value.
     */
    public int sendToFlutter(String method, String value) {
        // Logs a fixed text only, not the method name or the value being pushed.
        Log.d("TAG", "toFlutter: ");
        // A null channel means onCreate has not run yet, and the push is skipped with no error.
        if (flutterChannel != null)
            flutterChannel.invokeMethod(method, value, new MethodChannel.Result() {
                @Override
                public void success(final Object result) {
                }

                @Override
                public void error(
                        final String errorCode,
                        final String errorMessage,
                        final Object details
                ) {
                }

                @Override
                public void notImplemented() {
                }
            });
        // Returns 1 whether or not anything was sent, so callers cannot use the value to tell a
        // dropped push from a delivered one.
        return 1;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Asked before any channel exists. Since the request does not wait for the user, Dart may
        // call InitializeClient while storage access is still undecided.
        requestStoragePermission(this);

        // Lifts StrictMode's thread checks on the main thread. The handler below makes its Sdk
        // calls on a background task queue and the transfers on the executor, never on the main
        // thread. The guard is true on every release from API 10.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // A plain channel on the platform thread, used only for pushes back to Dart. Its name,
        // DSFS_Flutter, must match the channel Dart listens on, and it is separate from
        // DSFS_CHANNEL below.
        flutterChannel = new MethodChannel(
                getFlutterEngine().getDartExecutor().getBinaryMessenger(), "DSFS_Flutter");

        // Handler() with no argument binds to the looper of the thread that creates it, here the
        // main thread, so handleMessage runs there. MethodChannel.invokeMethod has to be called on
        // the platform thread, which is why the executor's results are routed through this handler
        // and not sent straight from the worker.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String method = "";
                // The value of what selects the Dart method. Code 1 is an upload result sent as
                // fluMethod, code 2 a DownloadFile result sent as fluMethodDownFile, and code 3 a
                // download-and-save result, plain or share, sent as fluMethodDownFilePath.
                switch (msg.what) {
                    case 1:
                        method = "fluMethod";
                        AppLogger.debug("UploadFile-msg", String.valueOf(msg.obj));
                        break;
                    case 2:
                        method = "fluMethodDownFile";
                        AppLogger.debug("DOWNLOAD_FILE_MSG-msg", String.valueOf(msg.obj));
                        break;
                    case 3:
                        method = "fluMethodDownFilePath";
                        AppLogger.debug("DOWNLOAD_FILE_PATH_MSG-msg", String.valueOf(msg.obj));
                        break;
                    default:
                        // Any other code is ignored, and nothing is pushed.
                        return;
                }
                // msg.obj is the Sdk result JSON with inTaskId added by the worker, so Dart
                // receives one string per finished transfer.
                sendToFlutter(method, String.valueOf(msg.obj));
            }
        };
        // Each action below is a separate if rather than else-if. The action names are distinct,
        // so at most one branch answers a given call, and that branch has to call result exactly
        // once.
        // Calls are handled one after another on a background task queue, so that a slow Sdk call
        // doesn't freeze the UI; each branch replies from that thread.
        BinaryMessenger messenger = getFlutterEngine().getDartExecutor().getBinaryMessenger();
        // With the standard codec, call.argument("params") returns whatever Dart put under
        // "params" in its arguments map. Every branch here expects that value to be a JSON object
        // encoded as a string.
        new MethodChannel(messenger, "DSFS_CHANNEL", StandardMethodCodec.INSTANCE, messenger.makeBackgroundTaskQueue()).setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                // A null method name is the only case answered with notImplemented.
                if (call.method != null) {
                    if ("test".equals(call.method)) {
                        // A fixed reply that reaches no Sdk code. It lets Dart check that the
                        // channel is wired before the client is initialised.
                        result.success("success ");
                    }

                    if (initializeClientAction.equals(call.method)) {
                        // Only deviceInfo is read from params; any other keys are ignored.
                        String params = call.argument("params");
                        JSONObject jsonObject=new JSONObject();
                        try {
                            // Failure default, overwritten only when the SDK reports status 0.
                            // Set before parsing, so missing or malformed params give ErrorCode
                            // -1 too.
                            jsonObject.put("ErrorCode",-1);
                            jsonObject.put("ErrorMsg","error");
                            JSONObject jsonObjects = new JSONObject(params);
                            String deviceInfo = jsonObjects.getString("deviceInfo");
                            // The version is fetched only so it can be logged.
                            String version = Sdk.version();
                            AppLogger.debug("获取客户端版本号：", version);
                            // The arguments are a fixed server endpoint, the path of external
                            // storage and the device info from Dart. A status of 0 is the only
                            // value treated as success; for example, status 3 leaves ErrorCode at
                            // -1 and ErrorMsg at "error".
                            int status = Sdk.initializeClient("203.0.113.7:50002", Environment.getExternalStorageDirectory().getPath(), deviceInfo);
                            if(status==0){
                                jsonObject.put("ErrorCode",0);
                                jsonObject.put("ErrorMsg","success");
                            }
                            AppLogger.debug("获取客户端初始化状态：", status + "");
                        } catch (Exception e) {
                            AppLogger.error("初始化客户端错误",e.getMessage());
                            e.printStackTrace();
                        }
                        // Always replies, even after an exception, so Dart receives at least the
                        // error defaults.
                        result.success(jsonObject.toString());
                    }

                    if (releaseClientAction.equals(call.method)) {
                        // The client is released without checking any status, and the fixed reply
                        // string carries nothing about the outcome.
                        Sdk.releaseClient();
                        result.success("返回数据哈哈哈哈哈哈哈哈哈哈哈");
                    }

                    if (validateCodeAction.equals(call.method)) {
                        // Empty-string default. If params cannot be parsed or inPhone is missing,
                        // getString throws JSONException, and Dart receives "" through success,
                        // not through error. Every later branch that starts data at "" falls back
                        // to it the same way when its try block throws.
                        String data = "";
                        String params = call.argument("params");
                        // params is logged in full before it is parsed.
                        AppLogger.debug("TAG", params);
                        try {
                            JSONObject jsonObject = new JSONObject(params);
                            String inPhone = jsonObject.getString("inPhone");
                            // The Sdk's string is returned to Dart unchanged; nothing in this
                            // class inspects it.
                            data = Sdk.validateCode(inPhone);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        result.success(data);
                    }

                    if (userLogin2Action.equals(call.method)) {
                        String data = "";
                        String params = call.argument("params");
                        try {
                            JSONObject jsonObject = new JSONObject(params);
                            String inPhone = jsonObject.getString("inPhone");
                            String inValidateCode = jsonObject.getString("inValidateCode");
                            // Both the phone and the code must be present. If inValidateCode is
                            // missing, userLogin2 is never called and the reply is "".
                            data = Sdk.userLogin2(inPhone, inValidateCode);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        result.success(data);
                    }

                    if (shouldLoginAction.equals(call.method)) {
                        JSONObject jsonObjects = new JSONObject();
                        try {
                            // ErrorCode here is 0 or 1, not the -1 used elsewhere. Status 0 gives
                            // 0 with the valid-session message, and any other status, for example
                            // 2, gives 1. If shouldLogin throws before either put, Dart receives
                            // "{}".
                            int status = Sdk.shouldLogin();
                            jsonObjects.put("ErrorCode", 1);
                            jsonObjects.put("ErrorMsg", "登陆状态已失效，需要登陆");
                            if(status==0){
                                jsonObjects.put("ErrorCode", 0);
                                jsonObjects.put("ErrorMsg", "登陆状态有效，不需要登陆");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        result.success(jsonObjects.toString());
                    }

                    if (shouldLogoutAction.equals(call.method)) {
                        JSONObject jsonObjects = new JSONObject();
                        try {
                            // ErrorCode is 0 whenever the Sdk call returns, so Dart must read
                            // outSystem inside JsonData to learn the answer. JsonData is a nested
                            // object here.
                            int status = Sdk.shouldLogout();
                            jsonObjects.put("ErrorCode", 0);
                            jsonObjects.put("ErrorMsg", "success");
                            JSONObject jsonData =null;
                            // Only status 1 maps to outSystem 1; a status of 0, 2 or -1 all become
                            // 0.
                            if(status==1){
                                 jsonData = new JSONObject().put("outSystem", status);
                            }else{
                                jsonData=new JSONObject().put("outSystem", 0);
                            }
                            jsonObjects.put("JsonData", jsonData);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        result.success(jsonObjects.toString());
                    }

                    if (userLogoutAction.equals(call.method)) {
                        String data = "";
                        try {
                            // Takes no params. The Sdk string is returned as is, or "" if the call
                            // throws. UserInfo and UserCancel below follow the same pattern.
                            data = Sdk.userLogout();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        result.success(data);
                    }

                    if (userInfoAction.equals(call.method)) {
                        //获取用户信息 查询
                        String data = "";
                        try {
                            data = Sdk.userInfo();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        result.success(data);
                    }

                    if (userCancelAction.equals(call.method)) {
                        String data = "";
                        try {
                            data = Sdk.userCancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        result.success(data);
                    }

                    if (updateUserNicknameAction.equals(call.method)) {
                        String data = "";
                        String params = call.argument("params");
                        AppLogger.debug("TAG", params);
                        try {
                            JSONObject jsonObject = new JSONObject(params);
                            String inNickname = jsonObject.getString("inNickname");
                            // inNickname is passed on with no length or emptiness check in this
                            // class.
                            data = Sdk.updateUserNickname(inNickname);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        result.success(data);
                    }

                    if (updateUserAvatarAction.equals(call.method)) {
                        String data = "";
                        String params = call.argument("params");
                        // params goes to standard output as well as to AppLogger.
                        System.out.println("获取JSON对象："+params);
                        AppLogger.debug("TAG-UpdateUserAvatar", params);
                        try {
                            JSONObject jsonObject = new JSONObject(params);
                            String inAvatar = jsonObject.getString("inAvatar");
                            // inAvatar is handed over as a plain string, and this class checks
                            // nothing about its content.
                            data = Sdk.updateUserAvatar(inAvatar);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        result.success(data);
                    }

                    if (generateTaskIdAction.equals(call.method)) {
                        JSONObject jsonObjects = new JSONObject();
                        try {
                            jsonObjects.put("ErrorCode", -1);
                            jsonObjects.put("ErrorMsg", "error");
                            // Called with no input. Only a positive id counts as success; 0 or a
                            // negative value keeps ErrorCode -1 and leaves out JsonData. For
                            // taskId 5, the reply carries ErrorCode 0, ErrorMsg "success" and
                            // JsonData as the nested object {"taskId":5}.
                            int taskId = Sdk.generateTaskId();
                            if (taskId > 0) {
                                jsonObjects.put("ErrorCode", 0);
                                jsonObjects.put("ErrorMsg", "success");
                                JSONObject jsonData = new JSONObject().put("taskId", taskId);
                                jsonObjects.put("JsonData", jsonData);
                            }
                        } catch (Exception e) {
                            AppLogger.error("TAG", "生成任务id出错" + e.getMessage());
                            e.printStackTrace();
                        }
                        AppLogger.debug("generateTaskId放回json", jsonObjects.toString());
                        result.success(jsonObjects.toString());
                    }

                    if (uploadFileAction.equals(call.method)) {
                        String params = call.argument("params");
                        AppLogger.debug("TAG-UploadFile", params);
                        try {
                            // All keys are read here on the channel's task queue, before anything
                            // is queued. A missing key therefore fails the call at once, and the
                            // values are captured by the Runnable below.
                            JSONObject jsonObject = new JSONObject(params);
                            String inFilename = jsonObject.getString("inFilename");
                            Integer inConcurrency = jsonObject.getInt("inConcurrency");
                            // The key is read with the spelling inEncrpted, so Dart must send that
                            // exact key or getInt throws, no task is queued and the call fails.
                            Integer inEncrpted = jsonObject.getInt("inEncrpted");
                            String inRetrieveInstanceId = jsonObject.getString("inRetrieveInstanceId");
                            String inStoreInstanceId = jsonObject.getString("inStoreInstanceId");
                            Integer inPid = jsonObject.getInt("inPid");
                            Integer inTaskId = jsonObject.getInt("inTaskId");

                            // Queued on the single-thread executor, which leaves the channel's
                            // task queue free to answer the next call, such as GetTaskProgress,
                            // while the upload runs.
                            executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Blocks this worker until the upload returns, and any later
                                    // transfer waits behind it.
                                    String strRet = Sdk.uploadFile(inFilename, inConcurrency, inEncrpted, inRetrieveInstanceId, inStoreInstanceId, inPid, inTaskId);
                                    Message message = new Message();
                                    message.what = 1;
                                    AppLogger.debug("UploadFile-result", strRet);
                                    // The Sdk result must parse as a JSON object. inTaskId is
                                    // added so Dart can tell which task finished; for example,
                                    // task 7's push carries "inTaskId":7. If strRet is not an
                                    // object, the JSONException is caught, no message is sent, and
                                    // Dart gets no push for that task.
                                    try {
                                        JSONObject jsonObject = new JSONObject(strRet);
                                        jsonObject.put("inTaskId", inTaskId);
                                        message.obj = jsonObject.toString();
                                        // Hands the message to the main-thread handler, which
                                        // forwards it to Dart as fluMethod.
                                        handler.sendMessage(message);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });


                        } catch (Exception e) {
                            e.printStackTrace();
                            // No task was queued and no push will follow, so Dart is told now.
                            result.error("-1", e.getMessage(), null);
                            return;
                        }
                        // This empty reply only acknowledges the call; the task is queued.
                        result.success("");
                    }

                    if (downloadFileAction.equals(call.method)) {
                        String params = call.argument("params");
                        AppLogger.debug("TAG", params);
                        try {
                            // Same flow as UploadFile, but keyed by inFileHash, with no inPid and
                            // no inEncrpted. The result reaches Dart as fluMethodDownFile through
                            // what 2.
                            JSONObject jsonObject = new JSONObject(params);
                            String inFileHash = jsonObject.getString("inFileHash");
                            Integer inConcurrency = jsonObject.getInt("inConcurrency");
                            String inRetrieveInstanceId = jsonObject.getString("inRetrieveInstanceId");
                            String inStoreInstanceId = jsonObject.getString("inStoreInstanceId");
                            Integer inTaskId = jsonObject.getInt("inTaskId");
                            executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    String strRet = Sdk.downloadFile(inFileHash, inConcurrency, inRetrieveInstanceId, inStoreInstanceId, inTaskId);
                                    Message message = new Message();
                                    message.what = 2;
                                    AppLogger.debug("DOWNLOAD_FILE-result", strRet);
                                    try {
                                        JSONObject jsonObject = new JSONObject(strRet);
                                        jsonObject.put("inTaskId", inTaskId);
                                        message.obj = jsonObject.toString();
                                        handler.sendMessage(message);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Bad params or a missing key end the call with error code "-1" and
                            // the exception message, in place of the empty acknowledgement.
                            result.error("-1", e.getMessage(), null);
                            return;
                        }
                        result.success("");
                    }

                    if (getTaskProgressAction.equals(call.method)) {
                        JSONObject jsonObjects = new JSONObject();
                        String params = call.argument("params");
                        AppLogger.debug("TAG", params);
                        try {
                            jsonObjects.put("ErrorCode", -1);
                            jsonObjects.put("ErrorMsg", "error");
                            JSONObject jsonObject = new JSONObject(params);
                            Integer inTaskId = jsonObject.getInt("inTaskId");
                            // An id of 0 or below skips the Sdk call and keeps ErrorCode -1 with
                            // no JsonData.
                            if (inTaskId > 0) {
                                int plan = Sdk.getTaskProgress(inTaskId);
                                jsonObjects.put("ErrorCode", 0);
                                jsonObjects.put("ErrorMsg", "success");

                                JSONObject jsonData = new JSONObject().put("plan", plan);
                                // JsonData is stored as a string here, not as a nested object as
                                // in GenerateTaskId and ShouldLogout, so Dart must decode it a
                                // second time. For example, plan 40 gives JsonData as the text
                                // {"plan":40}.
                                jsonObjects.put("JsonData", jsonData.toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        result.success(jsonObjects.toString());
                    }

                    if (cancelTaskAction.equals(call.method)) {
                        JSONObject jsonObjects = new JSONObject();
                        String params = call.argument("params");
                        AppLogger.debug("TAG", params);
                        try {
                            JSONObject jsonObject = new JSONObject(params);
                            // No range check on the id here, so any integer, including 0 or a
                            // negative one, reaches cancelTask.
                            Integer inTaskId = jsonObject.getInt("inTaskId");
                            Sdk.cancelTask(inTaskId);
                            // Success is reported whenever cancelTask returns. If parsing fails,
                            // the reply is "{}" with no ErrorCode at all, unlike GetTaskProgress,
                            // which presets -1.
                            jsonObjects.put("ErrorCode", 0);
                            jsonObjects.put("ErrorMsg", "success");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        result.success(jsonObjects.toString());
                    }

                    if (createDirectoryAction.equals(call.method)) {
                        String data = "";
                        String params = call.argument("params");
                        AppLogger.debug("TAG", params);
                        try {
                            JSONObject jsonObject = new JSONObject(params);
                            String inName = jsonObject.getString("inName");
                            Integer inPid = jsonObject.getInt("inPid");
                            // inName and the integer inPid are passed straight to createDirectory,
                            // and the Sdk's string is the reply.
                            data = Sdk.createDirectory(inName, inPid);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        result.success(data);
                    }

                    if (listDirectoryAction.equals(call.method)) {
                        String data = "";
                        String params = call.argument("params");
                        AppLogger.debug("TAG", params);
                        try {
                            JSONObject jsonObject = new JSONObject(params);
                            Integer inPid = jsonObject.getInt("inPid");
                            Integer inPage = jsonObject.getInt("inPage");
                            Integer inLimit = jsonObject.getInt("inLimit");
                            Integer inOrderRule = jsonObject.getInt("inOrderRule");
                            // All four paging and ordering values must be present and readable as
                            // integers; this class checks none of their ranges.
                            data = Sdk.listDirectory(inPid, inPage, inLimit, inOrderRule);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        result.success(data);
                    }

                    if (listDirectoryDirOnlyAction.equals(call.method)) {
                        String data = "";
                        String params = call.argument("params");
                        AppLogger.debug("TAG", params);
                        try {
                            JSONObject jsonObject = new JSONObject(params);
                            Integer inPid = jsonObject.getInt("inPid");
                            Integer inPage = jsonObject.getInt("inPage");
                            Integer inLimit = jsonObject.getInt("inLimit");
                            // Same as ListDirectory but with no order rule, so only three integers
                            // are required.
                            data = Sdk.listDirectoryDirOnly(inPid, inPage, inLimit);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        result.success(data);

                    }

                    if (listFileByCategoryAction.equals(call.method)) {
                        //根据文件类别获取文件列表
                        String data = "";
                        String params = call.argument("params");
                        AppLogger.debug("TAG", params);
                        try {
                            JSONObject jsonObject = new JSONObject(params);
                            Integer inFileCategory = jsonObject.getInt("inFileCategory");
                            Integer inPage = jsonObject.getInt("inPage");
                            Integer inLimit = jsonObject.getInt("inLimit");
                            Integer inOrderRule = jsonObject.getInt("inOrderRule");
                            // inFileCategory is read as an integer and passed through unchecked,
                            // together with the same paging and order values as ListDirectory.
                            data = Sdk.listFileByCategory(inFileCategory, inPage, inLimit, inOrderRule);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        result.success(data);

                    }

                    if (listDirectoryByFileNameAction.equals(call.method)) {
                        String data = "";
                        String params = call.argument("params");
                        AppLogger.debug("TAG", params);
                        try {
                            JSONObject jsonObject = new JSONObject(params);
                            String inFileName = jsonObject.getString("inFileName");
                            Integer inPage = jsonObject.getInt("inPage");
                            Integer inLimit = jsonObject.getInt("inLimit");
                            // A name filter with paging. An empty inFileName string is still
                            // passed on as it is.
                            data = Sdk.listDirectoryByFileName(inFileName, inPage, inLimit);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        result.success(data);

                    }

                    if (renameDirectoryAction.equals(call.method)) {
                        //重命名
                        String data = "";
                        String params = call.argument("params");
                        AppLogger.debug("TAG", params);
                        try {
                            JSONObject jsonObject = new JSONObject(params);
                            String inName = jsonObject.getString("inName");
                            Integer inId = jsonObject.getInt("inId");
                            // The new name goes first and the id second, matching the order of the
                            // Sdk call.
                            data = Sdk.renameDirectory(inName, inId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        result.success(data);
                    }

                    if (deleteDirectoryAction.equals(call.method)) {
                        String data = "";
                        String params = call.argument("params");
                        AppLogger.debug("TAG", params);
                        try {
                            JSONObject jsonObject = new JSONObject(params);
                            // inJsonIds is read as a string and passed through untouched, so it
                            // must already hold whatever id list format deleteDirectory expects.
                            String inJsonIds = jsonObject.getString("inJsonIds");
                            data = Sdk.deleteDirectory(inJsonIds);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        result.success(data);

                    }

                    if (moveDirectoryAction.equals(call.method)) {
                        String data = "";
                        String params = call.argument("params");
                        AppLogger.debug("TAG", params);
                        try {
                            JSONObject jsonObject = new JSONObject(params);
                            String inJsonFromIds = jsonObject.getString("inJsonFromIds");
                            Integer inToId = jsonObject.getInt("inToId");
                            // inJsonFromIds is passed unchanged as a string, and inToId must be an
                            // integer.
                            data = Sdk.moveDirectory(inJsonFromIds, inToId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        result.success(data);

                    }

                    if (copyDirectoryAction.equals(call.method)) {
                        String data = "";
                        String params = call.argument("params");
                        AppLogger.debug("TAG", params);
                        try {
                            JSONObject jsonObject = new JSONObject(params);
                            String inJsonFromIds = jsonObject.getString("inJsonFromIds");
                            Integer inToId = jsonObject.getInt("inToId");
                            // Same argument shape as MoveDirectory, sent to copyDirectory.
                            data = Sdk.copyDirectory(inJsonFromIds, inToId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        result.success(data);
                    }

                    if (listDeletedFileAction.equals(call.method)) {
                        String data = "";
                        String params = call.argument("params");
                        AppLogger.debug("TAG", params);
                        try {
                            JSONObject jsonObject = new JSONObject(params);
                            Integer inPage = jsonObject.getInt("inPage");
                            Integer inLimit = jsonObject.getInt("inLimit");
                            // Paging only, with no filter or order rule.
                            data = Sdk.listDeletedFile(inPage, inLimit);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        result.success(data);

                    }

                    if (completelyDeleteDirectoryAction.equals(call.method)) {
                        String data = "";
                        String params = call.argument("params");
                        AppLogger.debug("TAG", params);
                        try {
                            JSONObject jsonObject = new JSONObject(params);
                            String inJsonIds = jsonObject.getString("inJsonIds");
                            // Same inJsonIds shape as DeleteDirectory, sent to a different Sdk
                            // call.
                            data = Sdk.completelyDeleteDirectory(inJsonIds);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        result.success(data);

                    }

                    if (recoverDirectoryAction.equals(call.method)) {
                        String data = "";
                        String params = call.argument("params");
                        AppLogger.debug("TAG", params);
                        try {
                            JSONObject jsonObject = new JSONObject(params);
                            String inJsonIds = jsonObject.getString("inJsonIds");
                            // Takes the same inJsonIds string as the delete actions.
                            data = Sdk.recoverDirectory(inJsonIds);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        result.success(data);
                    }

                    if (acquireFileThumbnailAction.equals(call.method)) {
                        String data = "";
                        String params = call.argument("params");
                        AppLogger.debug("TAG", params);
                        try {
                            JSONObject jsonObject = new JSONObject(params);
                            String inJsonIds = jsonObject.getString("inJsonIds");
                            // Reuses the inJsonIds key name, and the reply is whatever string
                            // acquireFileThumbnail returns.
                            data = Sdk.acquireFileThumbnail(inJsonIds);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        result.success(data);
                    }

                    if (qrCodeLoginAction.equals(call.method)) {
                        String data = "";
                        String params = call.argument("params");
                        AppLogger.debug("TAG", params);
                        try {
                            JSONObject jsonObject = new JSONObject(params);
                            String uuid = jsonObject.getString("uuid");
                            // Reads the lowercase key uuid. QRCodeLogin further down calls the
                            // same Sdk method but reads the key UUID.
                            data = Sdk.qrCodeLogin(uuid);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        result.success(data);
                    }

                    if (listSubFileAction.equals(call.method)) {

                        String data = "";
                        String params = call.argument("params");
                        AppLogger.debug("TAG", params);
                        try {
                            JSONObject jsonObject = new JSONObject(params);
                            // inPid is read with getString here, while ListDirectory reads it with
                            // getInt. Android's JSONObject coerces values, so a numeric inPid such
                            // as 12 arrives as the text "12".
                            String inPid = jsonObject.getString("inPid");
                            data = Sdk.listSubFile(inPid);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        result.success(data);
                    }

                    if (loginedDeviceAction.equals(call.method)) {
                        String data = "";
                        try {
                            // Takes no params; the reply is the Sdk string, or "" if the call
                            // throws.
                            data = Sdk.loginedDevice();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        result.success(data);
                    }

                    if (historyLoginedDeviceAction.equals(call.method)) {
                        String data = "";
                        String params = call.argument("params");
                        AppLogger.debug("TAG", params);
                        try {
                            JSONObject jsonObject = new JSONObject(params);
                            Integer inPage = jsonObject.getInt("inPage");
                            Integer inLimit = jsonObject.getInt("inLimit");
                            // Paging only, the same shape as ListDeletedFile.
                            data = Sdk.historyLoginedDevice(inPage, inLimit);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        result.success(data);
                    }

                    if (forceUserLogoutAction.equals(call.method)) {
                        String data = "";
                        String params = call.argument("params");
                        AppLogger.debug("TAG", params);
                        try {
                            JSONObject jsonObject = new JSONObject(params);
                            Integer origin = jsonObject.getInt("origin");
                            // origin is read as an integer and passed on unchanged.
                            data = Sdk.forceUserLogout(origin);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        result.success(data);
                    }

                    if (downloadAndSaveFileAction.equals(call.method)) {
                        String params = call.argument("params");
                        AppLogger.debug("TAG", params);
                        try {
                            JSONObject jsonObject = new JSONObject(params);
                            String inFileHash = jsonObject.getString("inFileHash");
                            String inFilePath = jsonObject.getString("inFilePath");
                            // inFilePath is the only key that DownloadFile does not also read. The
                            // values are captured by the Runnable as with the other transfers.
                            int inConcurrency = jsonObject.getInt("inConcurrency");
                            String inRetrieveInstanceId = jsonObject.getString("inRetrieveInstanceId");
                            String inStoreInstanceId = jsonObject.getString("inStoreInstanceId");
                            int inTaskId = jsonObject.getInt("inTaskId");
                            executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    String strRet = Sdk.downloadAndSaveFile(inFileHash, inFilePath, inConcurrency, inRetrieveInstanceId, inStoreInstanceId, inTaskId);
                                    Message message = new Message();
                                    // Code 3 is shared with DownloadAndSaveShareFile, so both
                                    // arrive as fluMethodDownFilePath, and Dart can tell them
                                    // apart only by inTaskId.
                                    message.what = 3;
                                    AppLogger.debug("DOWNLOAD_FILE_PATH_MSG-result", strRet);
                                    try {
                                        JSONObject jsonObject = new JSONObject(strRet);
                                        jsonObject.put("inTaskId", inTaskId);
                                        message.obj = jsonObject.toString();
                                        handler.sendMessage(message);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            result.error("-1", e.getMessage(), null);
                            return;
                        }
                        result.success("");
                    }

                    if (downloadAndSaveShareFileAction.equals(call.method)) {
                        String params = call.argument("params");
                        AppLogger.debug("TAG", params);
                        try {
                            JSONObject jsonObject = new JSONObject(params);
                            String inFileHash = jsonObject.getString("inFileHash");
                            String inFilePath = jsonObject.getString("inFilePath");
                            int inConcurrency = jsonObject.getInt("inConcurrency");
                            String inShareLink = jsonObject.getString("inShareLink");
                            String inCode = jsonObject.getString("inCode");
                            String inRetrieveInstanceId = jsonObject.getString("inRetrieveInstanceId");
                            String inStoreInstanceId = jsonObject.getString("inStoreInstanceId");
                            int inTaskId = jsonObject.getInt("inTaskId");
                            executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // The Sdk takes inShareLink and inCode before inConcurrency,
                                    // which differs from the order the keys are read. Keep the
                                    // call's argument order when editing.
                                    String strRet = Sdk.downloadAndSaveShareFile(inFileHash, inFilePath, inShareLink, inCode, inConcurrency, inRetrieveInstanceId, inStoreInstanceId, inTaskId);
                                    Message message = new Message();
                                    message.what = 3;
                                    AppLogger.debug("DOWNLOAD_FILE_PATH_MSG-result", strRet);
                                    try {
                                        JSONObject jsonObject = new JSONObject(strRet);
                                        jsonObject.put("inTaskId", inTaskId);
                                        message.obj = jsonObject.toString();
                                        handler.sendMessage(message);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            result.error("-1", e.getMessage(), null);
                            return;
                        }
                        result.success("");
                    }

                    /*分享*/
                    if (createShareAction.equals(call.method)) {
                        String data = "";
                        String params = call.argument("params");
                        AppLogger.debug("TAG", params);
                        try {
                            JSONObject jsonObject = new JSONObject(params);
                            String inJsonIds = jsonObject.getString("inJsonIds");
                            String inCode = jsonObject.getString("inCode");
                            int inExpireIn = jsonObject.getInt("inExpireIn");
                            // inExpireIn is read as an integer and passed unchanged; nothing here
                            // checks its range.
                            data = Sdk.createShare(inJsonIds, inCode, inExpireIn);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        result.success(data);
                    }
                    if (checkShareAction.equals(call.method)) {
                        String data = "";
                        String params = call.argument("params");
                        AppLogger.debug("TAG", params);
                        try {
                            JSONObject jsonObject = new JSONObject(params);
                            String inShareLink = jsonObject.getString("inShareLink");
                            // Only the link is sent; the code is not part of this call.
                            data = Sdk.checkShare(inShareLink);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        result.success(data);
                    }

                    if (listShareAction.equals(call.method)) {
                        String data = "";
                        String params = call.argument("params");
                        AppLogger.debug("TAG", params);
                        try {
                            JSONObject jsonObject = new JSONObject(params);
                            String inShareLink = jsonObject.getString("inShareLink");
                            String inCode = jsonObject.getString("inCode");
                            int inOrderRule = jsonObject.getInt("inOrderRule");
                            // The link and code come first here, but last in listShareDirectory
                            // below. Check the position when changing either call.
                            data = Sdk.listShare(inShareLink, inCode, inOrderRule);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        result.success(data);
                    }

                    if (listShareDirectoryAction.equals(call.method)) {
                        String data = "";
                        String params = call.argument("params");
                        AppLogger.debug("TAG", params);
                        try {
                            JSONObject jsonObject = new JSONObject(params);
                            String inShareLink = jsonObject.getString("inShareLink");
                            String inCode = jsonObject.getString("inCode");
                            int inOrderRule = jsonObject.getInt("inOrderRule");
                            // inPid, inPage and inLimit are read inside the argument list, in that
                            // order, and come before the order rule, link and code.
                            data = Sdk.listShareDirectory(jsonObject.getInt("inPid"), jsonObject.getInt("inPage"), jsonObject.getInt("inLimit"), inOrderRule, inShareLink, inCode);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        result.success(data);
                    }

                    if (listShareSubFileAction.equals(call.method)) {
                        String data = "";
                        String params = call.argument("params");
                        AppLogger.debug("TAG", params);
                        try {
                            JSONObject jsonObject = new JSONObject(params);
                            String inJsonFromIds = jsonObject.getString("inJsonFromIds");
                            String inCode = jsonObject.getString("inCode");
                            String inShareLink = jsonObject.getString("inShareLink");

                            AppLogger.debug("TAG", inJsonFromIds);
                            // inCode is read before inShareLink, but the link is passed before the
                            // code.
                            data = Sdk.listShareSubFile(inJsonFromIds, inShareLink, inCode);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        result.success(data);
                    }

                    if (saveShareAction.equals(call.method)) {
                        String data = "";
                        String params = call.argument("params");
                        AppLogger.debug("TAG", params);
                        try {
                            JSONObject jsonObject = new JSONObject(params);
                            String inJsonShareIds = jsonObject.getString("inJsonShareIds");
                            String inShareLink = jsonObject.getString("inShareLink");
                            String inCode = jsonObject.getString("inCode");
                            int inToId = jsonObject.getInt("inToId");
                            // inToId goes second, between the share ids and the link.
                            data = Sdk.saveShare(inJsonShareIds, inToId, inShareLink, inCode);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        result.success(data);
                    }


                    if (submitPersonAuthenticationAction.equals(call.method)) {
                        String data = "";
                        String params = call.argument("params");
                        AppLogger.debug("TAG", params);
                        try {
                            JSONObject jsonObject = new JSONObject(params);
                            String inFace = jsonObject.getString("inFace");
                            String inBack = jsonObject.getString("inBack");
                            String inNum = jsonObject.getString("inNum");
                            String inName = jsonObject.getString("inName");
                            // The four strings go to the Sdk in the same order they are read.
                            data = Sdk.submitPersonAuthentication(inFace, inBack, inNum, inName);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        result.success(data);
                    }

                    if (acquirePersonAuthenticationAction.equals(call.method)) {
                        // Takes no params and has no fallback, so the Sdk string is the reply as
                        // returned.
                        String data = Sdk.acquirePersonAuthentication();
                        result.success(data);
                    }

                    if (listDirectoryByCategoryAndFileNameAction.equals(call.method)) {
                        String data = "";
                        String params = call.argument("params");
                        AppLogger.debug("TAG", params);
                        try {
                            JSONObject jsonObject = new JSONObject(params);
                            String inFileName = jsonObject.getString("inFileName");
                            int inFileCategory = jsonObject.getInt("inFileCategory");
                            int inPage = jsonObject.getInt("inPage");
                            int inLimit = jsonObject.getInt("inLimit");

                            // Combines the name filter of ListDirectoryByFileName with a category,
                            // so inFileCategory, inPage and inLimit must all be present as
                            // integers.
                            data = Sdk.listDirectoryByCategoryAndFileName(inFileName, inFileCategory, inPage, inLimit);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        result.success(data);
                    }

                    if (qrCodeLoginUuidAction.equals(call.method)) {
                        String data = "";
                        String params = call.argument("params");
                        AppLogger.debug("TAG", params);
                        try {
                            JSONObject jsonObject = new JSONObject(params);
                            // The key is UUID in upper case, unlike QrCodeLogin's uuid, although
                            // both end in the same qrCodeLogin call.
                            String UUID = jsonObject.getString("UUID");
                            data = Sdk.qrCodeLogin(UUID);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        result.success(data);
                    }
                } else {
                    // Reached only when the method name is null.
                    result.notImplemented();
                }
            }
        });


    }


}
