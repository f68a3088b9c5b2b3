package gojni;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import sdk.Sdk;

/**
 * Stand-in for the Go SDK (gomobile's libgojni) and its server: supplies the natives of sdk.Sdk
 * with an in-memory cloud service. It opens no connection; the server address handed to
 * initializeClient is only kept. Parameters are named after MainActivity's calls. A String
 * reply is {"ErrorCode":0,"ErrorMsg":"success","JsonData":...}, or a non-zero ErrorCode with
 * the reason in ErrorMsg. The SMS gateway and the identity check are stand-ins too: the login
 * code comes back in the reply, and an authentication passes with readable photos, a number and
 * a name.
 */
@Implements(Sdk.class)
public class ShadowSdk {

    static final String VERSION = "1.0.0-standin";

    static final int NOT_INITIALIZED = 1;

    static final int NOT_LOGGED_IN = 2;

    static final int REFUSED = 3;

    /** A refused call: its reply carries this code and message. */
    static final class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }

        Failure(String message) {
            this(REFUSED, message);
        }
    }

    interface Work {
        Object run() throws Exception;
    }

    static final class Account {
        final String phone;
        String nickname;
        String avatar = "";
        int authStatus;
        String authName = "";
        String authNumber = "";
        final List<Device> devices = new ArrayList<>();

        Account(String phone) {
            this.phone = phone;
            this.nickname = phone;
        }
    }

    static final class Device {
        final int id;
        final String info;
        final long time = System.currentTimeMillis();
        boolean online = true;

        Device(int id, String info) {
            this.id = id;
            this.info = info;
        }

        JSONObject json() {
            return obj("id", id, "deviceInfo", info, "time", time, "online", online);
        }
    }

    private static final Object LOCK = new Object();

    private static final SecureRandom RANDOM = new SecureRandom();

    // The server: accounts by phone, stored bytes by their hash, the last id handed out.
    private static Map<String, Account> accounts;
    private static Map<String, byte[]> blobs;
    private static int lastId;

    // The client: its settings, the session, the login in progress.
    private static String serverAddress;
    private static File storageRoot;
    private static String deviceInfo;
    private static Account account;
    private static Device device;
    private static String codePhone;
    private static String code;
    private static boolean forcedOut;

    static {
        reset();
    }

    @Resetter
    public static void reset() {
        synchronized (LOCK) {
            accounts = new HashMap<>();
            blobs = new HashMap<>();
            lastId = 0;
            releaseClient();
        }
    }

    // ---- replies

    /** An object of these keys and values; a null value leaves its key out. */
    static JSONObject obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                map.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        return new JSONObject(map);
    }

    private static String answer(int errorCode, String errorMsg, Object data) {
        return obj("ErrorCode", errorCode, "ErrorMsg", errorMsg, "JsonData", data).toString();
    }

    /** Runs work for a client (signed in, where asked) and answers its data or why it failed. */
    static String reply(boolean signedIn, Work work) {
        synchronized (LOCK) {
            try {
                if (storageRoot == null) {
                    throw new Failure(NOT_INITIALIZED, "client not initialized");
                }
                if (signedIn && account == null) {
                    throw new Failure(NOT_LOGGED_IN, "not logged in");
                }
                Object data = work.run();
                return answer(0, "success", data == null ? new JSONObject() : data);
            } catch (Failure e) {
                return answer(e.code, e.getMessage(), null);
            } catch (Exception e) {
                return answer(REFUSED, e.toString(), null);
            }
        }
    }

    /** Items as a list reply, the given page of them when limit is not 0. */
    static JSONObject list(List<JSONObject> items, int page, int limit) {
        if (page < 1 || limit < 0) {
            throw new Failure("pages count from 1 and a limit is not negative");
        }
        int from = limit == 0 ? 0 : Math.min(items.size(), (page - 1) * limit);
        int to = limit == 0 ? items.size() : Math.min(items.size(), from + limit);
        return obj("total", items.size(), "list", new JSONArray(items.subList(from, to)));
    }

    static byte[] read(String path) {
        try {
            return Files.readAllBytes(Paths.get(path));
        } catch (IOException | InvalidPathException e) {
            throw new Failure("cannot read " + path);
        }
    }

    static String hash(byte[] bytes) throws NoSuchAlgorithmException {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** Keeps the bytes on the server under their hash. */
    static String store(byte[] bytes) throws NoSuchAlgorithmException {
        String hash = hash(bytes);
        blobs.put(hash, bytes);
        return hash;
    }

    // ---- client

    @Implementation
    protected static void _init() {
    }

    @Implementation
    protected static String version() {
        return VERSION;
    }

    @Implementation
    protected static int initializeClient(String inAddress, String inStorageRoot, String inDeviceInfo) {
        synchronized (LOCK) {
            File root = inStorageRoot == null ? null : new File(inStorageRoot);
            if (inAddress == null || !inAddress.matches("[^:\\s]+:\\d{1,5}")
                    || root == null || !(root.isDirectory() || root.mkdirs())) {
                return -1;
            }
            serverAddress = inAddress;
            storageRoot = root;
            deviceInfo = inDeviceInfo;
            return 0;
        }
    }

    @Implementation
    protected static void releaseClient() {
        synchronized (LOCK) {
            serverAddress = null;
            storageRoot = null;
            deviceInfo = null;
            account = null;
            device = null;
            codePhone = null;
            code = null;
            forcedOut = false;
        }
    }

    // ---- sign-in and sign-out

    @Implementation
    protected static String validateCode(String inPhone) {
        return reply(false, () -> {
            if (inPhone.isEmpty()) {
                throw new Failure("phone is empty");
            }
            codePhone = inPhone;
            code = String.format("%06d", RANDOM.nextInt(1000000));
            return obj("code", code);
        });
    }

    @Implementation
    protected static String userLogin2(String inPhone, String inValidateCode) {
        return reply(false, () -> {
            if (code == null || !code.equals(inValidateCode) || !inPhone.equals(codePhone)) {
                throw new Failure("wrong validate code");
            }
            code = null;
            codePhone = null;
            if (device != null) {
                device.online = false;
            }
            account = accounts.computeIfAbsent(inPhone, Account::new);
            device = signIn(deviceInfo);
            forcedOut = false;
            return profile();
        });
    }

    private static Device signIn(String info) {
        Device signedIn = new Device(++lastId, info);
        account.devices.add(signedIn);
        return signedIn;
    }

    @Implementation
    protected static String userCancel() {
        return reply(false, () -> {
            if (code == null) {
                throw new Failure("no login in progress");
            }
            code = null;
            codePhone = null;
            return null;
        });
    }

    @Implementation
    protected static int shouldLogin() {
        synchronized (LOCK) {
            return storageRoot != null && account != null ? 0 : 1;
        }
    }

    @Implementation
    protected static String qrCodeLogin(String inUuid) {
        return reply(true, () -> {
            if (inUuid.isEmpty()) {
                throw new Failure("QR code is empty");
            }
            return signIn("QR " + inUuid).json();
        });
    }

    @Implementation
    protected static String userLogout() {
        return reply(true, () -> {
            device.online = false;
            account = null;
            device = null;
            return null;
        });
    }

    @Implementation
    protected static int shouldLogout() {
        synchronized (LOCK) {
            return forcedOut ? 1 : 0;
        }
    }

    // ---- profile

    private static JSONObject profile() {
        return obj("phone", account.phone, "nickname", account.nickname, "avatar", account.avatar,
                "authStatus", account.authStatus);
    }

    @Implementation
    protected static String userInfo() {
        return reply(true, ShadowSdk::profile);
    }

    @Implementation
    protected static String updateUserNickname(String inNickname) {
        return reply(true, () -> {
            if (inNickname.isEmpty()) {
                throw new Failure("nickname is empty");
            }
            account.nickname = inNickname;
            return profile();
        });
    }

    @Implementation
    protected static String updateUserAvatar(String inAvatar) {
        return reply(true, () -> {
            account.avatar = store(read(inAvatar));
            return profile();
        });
    }

    @Implementation
    protected static String submitPersonAuthentication(String inFace, String inBack, String inNum, String inName) {
        return reply(true, () -> {
            read(inFace);
            read(inBack);
            if (inNum.isEmpty() || inName.isEmpty()) {
                throw new Failure("identity number and name are required");
            }
            account.authStatus = 1;
            account.authNumber = inNum;
            account.authName = inName;
            return authentication();
        });
    }

    private static JSONObject authentication() {
        return obj("status", account.authStatus, "name", account.authName, "number", account.authNumber);
    }

    @Implementation
    protected static String acquirePersonAuthentication() {
        return reply(true, ShadowSdk::authentication);
    }

    // ---- devices

    @Implementation
    protected static String loginedDevice() {
        return reply(true, () -> {
            List<JSONObject> online = new ArrayList<>();
            for (Device each : account.devices) {
                if (each.online) {
                    online.add(each.json());
                }
            }
            return list(online, 1, 0);
        });
    }

    @Implementation
    protected static String historyLoginedDevice(int inPage, int inLimit) {
        return reply(true, () -> {
            List<JSONObject> all = new ArrayList<>();
            for (Device each : account.devices) {
                all.add(each.json());
            }
            Collections.reverse(all);
            return list(all, inPage, inLimit);
        });
    }

    @Implementation
    protected static String forceUserLogout(int inOrigin) {
        return reply(true, () -> {
            for (Device each : account.devices) {
                if (each.id == inOrigin) {
                    each.online = false;
                    if (each == device) {
                        account = null;
                        device = null;
                        forcedOut = true;
                    }
                    return null;
                }
            }
            throw new Failure("unknown device " + inOrigin);
        });
    }
}
