package gojni;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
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
 * the reason in ErrorMsg. The SMS gateway, the identity check and the thumbnail renderer are
 * stand-ins too: the login code comes back in the reply, an authentication passes with readable
 * photos, a number and a name, and a thumbnail is the image's own bytes.
 */
@Implements(Sdk.class)
public class ShadowSdk {

    /**
     * version() answers this fixed string, where the real native asks the Go library.
     */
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

    static final class Node {
        final int id;
        final Account owner;
        int pid;
        String name;
        final boolean isDir;
        final String hash;
        final long size;
        final long time = System.currentTimeMillis();
        boolean deleted;
        long deletedAt;

        /** A new item of the owner's in folder pid; a folder has no hash. */
        Node(Account owner, int pid, String name, String hash, long size) {
            this.id = ++lastId;
            this.owner = owner;
            this.pid = pid;
            this.name = name;
            this.isDir = hash == null;
            this.hash = isDir ? "" : hash;
            this.size = size;
            nodes.put(id, this);
        }

        /** The item, with its path where one is given. */
        JSONObject json(String path) {
            return obj("id", id, "pid", pid, "name", name, "isDir", isDir, "size", size, "hash", hash,
                    "time", time, "path", path);
        }
    }

    static final class Share {
        final Account owner;
        final List<Integer> ids;
        final String code;
        final long expireAt;

        Share(Account owner, List<Integer> ids, String code, long expireAt) {
            this.owner = owner;
            this.ids = ids;
            this.code = code;
            this.expireAt = expireAt;
        }
    }

    private static final Object LOCK = new Object();

    private static final SecureRandom RANDOM = new SecureRandom();

    private static final int PIECE = 64 * 1024;

    private static final String[][] CATEGORIES = {
            {"jpg", "jpeg", "png", "gif", "bmp", "webp", "heic"},
            {"txt", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "md", "csv", "rtf"},
            {"mp4", "mov", "avi", "mkv", "wmv", "flv", "3gp"},
            {"mp3", "wav", "aac", "flac", "ogg", "m4a", "amr"}};

    // The server: accounts by phone, stored bytes by their hash, files and folders by id (the
    // root of every drive is 0), shares by link, the last id handed out.
    private static Map<String, Account> accounts;
    private static Map<String, byte[]> blobs;
    private static Map<Integer, Node> nodes;
    private static Map<String, Share> shares;
    private static int lastId;

    // Transfers: percent reached and cancels, by task id; read and set without the lock.
    private static final Map<Integer, Integer> progress = new ConcurrentHashMap<>();
    private static final Set<Integer> cancelled = ConcurrentHashMap.newKeySet();
    private static int lastTaskId;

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
            nodes = new LinkedHashMap<>();
            shares = new HashMap<>();
            lastId = 0;
            progress.clear();
            cancelled.clear();
            lastTaskId = 0;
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

    static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    static String hash(byte[] bytes) throws NoSuchAlgorithmException {
        return hex(MessageDigest.getInstance("SHA-256").digest(bytes));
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

    /** Ends the session: this device goes offline. */
    private static void signOut() {
        device.online = false;
        account = null;
        device = null;
    }

    @Implementation
    protected static String userLogout() {
        return reply(true, () -> {
            signOut();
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
                    if (each == device) {
                        signOut();
                        forcedOut = true;
                    }
                    each.online = false;
                    return null;
                }
            }
            throw new Failure("unknown device " + inOrigin);
        });
    }

    // ---- the drive

    /** Whether node is top or lies below it. */
    static boolean within(Node node, Node top) {
        for (Node each = node; each != null; each = nodes.get(each.pid)) {
            if (each == top) {
                return true;
            }
        }
        return false;
    }

    /** Whether neither node nor a folder above it is in the recycle bin. */
    static boolean live(Node node) {
        for (Node each = node; each != null; each = nodes.get(each.pid)) {
            if (each.deleted) {
                return false;
            }
        }
        return true;
    }

    /** A live item of the signed-in account. */
    static Node item(int id) {
        Node node = nodes.get(id);
        if (node == null || node.owner != account || !live(node)) {
            throw new Failure("unknown id " + id);
        }
        return node;
    }

    /** The id of a folder of the signed-in account: 0 for its root. */
    static int folder(int id) {
        if (id != 0 && !item(id).isDir) {
            throw new Failure(id + " is not a folder");
        }
        return id;
    }

    static List<Integer> ids(String inJsonIds) throws JSONException {
        JSONArray array = new JSONArray(inJsonIds);
        if (array.length() == 0) {
            throw new Failure("no ids");
        }
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            ids.add(array.getInt(i));
        }
        return ids;
    }

    static List<Node> items(String inJsonIds) throws JSONException {
        List<Node> found = new ArrayList<>();
        for (int id : ids(inJsonIds)) {
            found.add(item(id));
        }
        return found;
    }

    /** The owner's items in folder pid that are not in the recycle bin. */
    static List<Node> children(Account owner, int pid) {
        List<Node> found = new ArrayList<>();
        for (Node node : nodes.values()) {
            if (node.owner == owner && node.pid == pid && !node.deleted) {
                found.add(node);
            }
        }
        return found;
    }

    /** The signed-in account's live items that pass the filter. */
    static List<Node> find(Predicate<Node> filter) {
        List<Node> found = new ArrayList<>();
        for (Node node : nodes.values()) {
            if (node.owner == account && live(node) && filter.test(node)) {
                found.add(node);
            }
        }
        return found;
    }

    /** The file, or every file below the folder, with paths that start with path. */
    static void files(Node node, String path, List<JSONObject> found) {
        if (!node.isDir) {
            found.add(node.json(path));
            return;
        }
        for (Node child : children(node.owner, node.id)) {
            files(child, path + "/" + child.name, found);
        }
    }

    /** The items in order: 0 by name, 1 newest first, 2 largest first. */
    static List<JSONObject> sorted(List<Node> found, int inOrderRule) {
        Comparator<Node> order;
        if (inOrderRule == 0) {
            order = Comparator.comparing((Node node) -> node.name, String.CASE_INSENSITIVE_ORDER);
        } else if (inOrderRule == 1) {
            order = Comparator.comparingLong((Node node) -> node.time).thenComparingInt(node -> node.id).reversed();
        } else if (inOrderRule == 2) {
            order = Comparator.comparingLong((Node node) -> node.size).reversed();
        } else {
            throw new Failure("unknown order rule " + inOrderRule);
        }
        found.sort(order.thenComparingInt(node -> node.id));
        return json(found);
    }

    static List<JSONObject> json(List<Node> found) {
        List<JSONObject> items = new ArrayList<>();
        for (Node node : found) {
            items.add(node.json(null));
        }
        return items;
    }

    /** 1 image, 2 document, 3 video, 4 audio, 5 other, by the name's extension. */
    static int category(String name) {
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        for (int i = 0; i < CATEGORIES.length; i++) {
            if (Arrays.asList(CATEGORIES[i]).contains(extension)) {
                return i + 1;
            }
        }
        return 5;
    }

    static int knownCategory(int inFileCategory) {
        if (inFileCategory < 1 || inFileCategory > 5) {
            throw new Failure("unknown file category " + inFileCategory);
        }
        return inFileCategory;
    }

    static boolean named(Node node, String inFileName) {
        return node.name.toLowerCase(Locale.ROOT).contains(inFileName.toLowerCase(Locale.ROOT));
    }

    /** A deep copy of node into folder pid, owned by owner. */
    static Node copy(Node node, int pid, Account owner) {
        List<Node> children = children(node.owner, node.id);
        Node copy = new Node(owner, pid, node.name, node.isDir ? null : node.hash, node.size);
        for (Node child : children) {
            copy(child, copy.id, owner);
        }
        return copy;
    }

    @Implementation
    protected static String createDirectory(String inName, int inPid) {
        return reply(true, () -> {
            int pid = folder(inPid);
            if (inName.isEmpty()) {
                throw new Failure("name is empty");
            }
            return new Node(account, pid, inName, null, 0).json(null);
        });
    }

    @Implementation
    protected static String listDirectory(int inPid, int inPage, int inLimit, int inOrderRule) {
        return reply(true, () -> list(sorted(children(account, folder(inPid)), inOrderRule), inPage, inLimit));
    }

    @Implementation
    protected static String listDirectoryDirOnly(int inPid, int inPage, int inLimit) {
        return reply(true, () -> {
            List<Node> folders = children(account, folder(inPid));
            folders.removeIf(node -> !node.isDir);
            return list(sorted(folders, 0), inPage, inLimit);
        });
    }

    @Implementation
    protected static String listSubFile(String inPid) {
        return reply(true, () -> {
            List<JSONObject> found = new ArrayList<>();
            for (Node child : children(account, folder(Integer.parseInt(inPid)))) {
                files(child, child.name, found);
            }
            return list(found, 1, 0);
        });
    }

    @Implementation
    protected static String listFileByCategory(int inFileCategory, int inPage, int inLimit, int inOrderRule) {
        return reply(true, () -> {
            int category = knownCategory(inFileCategory);
            return list(sorted(find(node -> !node.isDir && category(node.name) == category), inOrderRule), inPage, inLimit);
        });
    }

    @Implementation
    protected static String listDirectoryByFileName(String inFileName, int inPage, int inLimit) {
        return reply(true, () -> list(sorted(find(node -> named(node, inFileName)), 0), inPage, inLimit));
    }

    @Implementation
    protected static String listDirectoryByCategoryAndFileName(String inFileName, int inFileCategory, int inPage, int inLimit) {
        return reply(true, () -> {
            int category = knownCategory(inFileCategory);
            return list(sorted(find(node -> !node.isDir && category(node.name) == category && named(node, inFileName)), 0),
                    inPage, inLimit);
        });
    }

    @Implementation
    protected static String renameDirectory(String inName, int inId) {
        return reply(true, () -> {
            Node node = item(inId);
            if (inName.isEmpty()) {
                throw new Failure("name is empty");
            }
            node.name = inName;
            return node.json(null);
        });
    }

    /** The items, each of which may go into folder to: not into itself, nor below itself. */
    static List<Node> movable(List<Node> found, int to) {
        for (Node node : found) {
            if (within(nodes.get(to), node)) {
                throw new Failure("a folder can't go into itself or below itself");
            }
        }
        return found;
    }

    @Implementation
    protected static String moveDirectory(String inJsonFromIds, int inToId) {
        return reply(true, () -> {
            for (Node node : movable(items(inJsonFromIds), folder(inToId))) {
                node.pid = inToId;
            }
            return null;
        });
    }

    @Implementation
    protected static String copyDirectory(String inJsonFromIds, int inToId) {
        return reply(true, () -> {
            List<JSONObject> copies = new ArrayList<>();
            for (Node node : movable(items(inJsonFromIds), folder(inToId))) {
                copies.add(copy(node, inToId, account).json(null));
            }
            return list(copies, 1, 0);
        });
    }

    // ---- the recycle bin

    @Implementation
    protected static String deleteDirectory(String inJsonIds) {
        return reply(true, () -> {
            for (Node node : items(inJsonIds)) {
                node.deleted = true;
                node.deletedAt = System.currentTimeMillis();
            }
            return null;
        });
    }

    /** The signed-in account's items in the recycle bin, by id. */
    static List<Node> binned(String inJsonIds) throws JSONException {
        List<Node> found = new ArrayList<>();
        for (int id : ids(inJsonIds)) {
            Node node = nodes.get(id);
            if (node == null || node.owner != account || !node.deleted) {
                throw new Failure(id + " is not in the recycle bin");
            }
            found.add(node);
        }
        return found;
    }

    @Implementation
    protected static String listDeletedFile(int inPage, int inLimit) {
        return reply(true, () -> {
            List<Node> found = new ArrayList<>();
            for (Node node : nodes.values()) {
                if (node.owner == account && node.deleted) {
                    found.add(node);
                }
            }
            found.sort(Comparator.comparingLong((Node node) -> node.deletedAt).thenComparingInt(node -> node.id).reversed());
            return list(json(found), inPage, inLimit);
        });
    }

    @Implementation
    protected static String recoverDirectory(String inJsonIds) {
        return reply(true, () -> {
            for (Node node : binned(inJsonIds)) {
                node.deleted = false;
                Node parent = nodes.get(node.pid);
                if (parent != null && !live(parent)) {
                    node.pid = 0;
                }
            }
            return null;
        });
    }

    @Implementation
    protected static String completelyDeleteDirectory(String inJsonIds) {
        return reply(true, () -> {
            for (Node top : binned(inJsonIds)) {
                nodes.values().removeIf(node -> within(node, top));
            }
            return null;
        });
    }

    @Implementation
    protected static String acquireFileThumbnail(String inJsonIds) {
        return reply(true, () -> {
            JSONArray thumbnails = new JSONArray();
            for (Node node : items(inJsonIds)) {
                if (!node.isDir && category(node.name) == 1) {
                    File thumbnail = new File(storageRoot, "thumbnail/" + node.id + "_" + node.name);
                    thumbnail.getParentFile().mkdirs();
                    Files.write(thumbnail.toPath(), blobs.get(node.hash));
                    thumbnails.put(obj("id", node.id, "path", thumbnail.getPath()));
                }
            }
            return thumbnails;
        });
    }

    // ---- transfers

    @Implementation
    protected static int generateTaskId() {
        synchronized (LOCK) {
            return storageRoot == null ? -1 : ++lastTaskId;
        }
    }

    @Implementation
    protected static int getTaskProgress(int inTaskId) {
        return progress.getOrDefault(inTaskId, 0);
    }

    @Implementation
    protected static void cancelTask(int inTaskId) {
        if (getTaskProgress(inTaskId) < 100) {
            cancelled.add(inTaskId);
        }
    }

    /** Copies the bytes in pieces, keeping the task's percent below 100; a cancel stops it. */
    static void transfer(int taskId, InputStream in, long size, OutputStream out) throws IOException {
        byte[] piece = new byte[PIECE];
        long done = 0;
        progress.put(taskId, 0);
        while (!cancelled.contains(taskId)) {
            int read = in.read(piece);
            if (read < 0) {
                return;
            }
            out.write(piece, 0, read);
            done += read;
            progress.put(taskId, (int) (done * 99 / Math.max(size, 1)));
        }
        throw new Failure("task " + taskId + " cancelled");
    }

    /** Writes the bytes at target for the task; nothing is left there when it fails. */
    static JSONObject download(int taskId, byte[] bytes, File target) throws IOException {
        File part = new File(target.getPath() + ".part");
        target.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(part)) {
            transfer(taskId, new ByteArrayInputStream(bytes), bytes.length, out);
        } catch (RuntimeException | IOException e) {
            part.delete();
            throw e;
        }
        Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        progress.put(taskId, 100);
        return obj("path", target.getPath());
    }

    /** A live file of the signed-in account with these bytes. */
    static Node file(String inFileHash) {
        List<Node> found = find(node -> !node.isDir && node.hash.equals(inFileHash));
        if (found.isEmpty()) {
            throw new Failure("unknown file hash " + inFileHash);
        }
        return found.get(0);
    }

    @Implementation
    protected static String uploadFile(String inFilename, int inConcurrency, int inEncrpted, String inRetrieveInstanceId,
                                       String inStoreInstanceId, int inPid, int inTaskId) {
        // inConcurrency, inEncrpted and both instance ids are ignored here, while the real native
        // passes every argument on to Go.
        return reply(true, () -> {
            int pid = folder(inPid);
            File local = new File(inFilename);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = new FileInputStream(local)) {
                transfer(inTaskId, in, local.length(), bytes);
            } catch (FileNotFoundException e) {
                throw new Failure("cannot read " + inFilename);
            }
            byte[] stored = bytes.toByteArray();
            Node node = new Node(account, pid, local.getName(), store(stored), stored.length);
            progress.put(inTaskId, 100);
            return node.json(null);
        });
    }

    @Implementation
    protected static String downloadFile(String inFileHash, int inConcurrency, String inRetrieveInstanceId,
                                         String inStoreInstanceId, int inTaskId) {
        // inConcurrency and both instance ids go unused here too, as in uploadFile and the other
        // transfer calls below.
        return reply(true, () -> {
            Node node = file(inFileHash);
            return download(inTaskId, blobs.get(node.hash), new File(storageRoot, node.name));
        });
    }

    @Implementation
    protected static String downloadAndSaveFile(String inFileHash, String inFilePath, int inConcurrency,
                                                String inRetrieveInstanceId, String inStoreInstanceId, int inTaskId) {
        return reply(true, () -> download(inTaskId, blobs.get(file(inFileHash).hash), new File(inFilePath)));
    }

    // ---- sharing

    /** The share, when it is known and has not expired. */
    static Share share(String inShareLink) {
        Share share = shares.get(inShareLink);
        if (share == null || share.expireAt != 0 && share.expireAt <= System.currentTimeMillis()) {
            throw new Failure("unknown or expired share " + inShareLink);
        }
        return share;
    }

    /** The share, opened with its extraction code. */
    static Share open(String inShareLink, String inCode) {
        Share share = share(inShareLink);
        if (!share.code.isEmpty() && !share.code.equals(inCode)) {
            throw new Failure("wrong extraction code");
        }
        return share;
    }

    /** Whether node is a live item of the share's owner that is shared or lies below one. */
    static boolean inside(Share share, Node node) {
        if (node == null || node.owner != share.owner || !live(node)) {
            return false;
        }
        for (Node each = node; each != null; each = nodes.get(each.pid)) {
            if (share.ids.contains(each.id)) {
                return true;
            }
        }
        return false;
    }

    static List<Node> shared(Share share, List<Integer> ids) {
        List<Node> found = new ArrayList<>();
        for (int id : ids) {
            if (!inside(share, nodes.get(id))) {
                throw new Failure(id + " is not in the share");
            }
            found.add(nodes.get(id));
        }
        return found;
    }

    @Implementation
    protected static String createShare(String inJsonIds, String inCode, int inExpireIn) {
        return reply(true, () -> {
            List<Integer> ids = new ArrayList<>();
            for (Node node : items(inJsonIds)) {
                ids.add(node.id);
            }
            if (inExpireIn < 0) {
                throw new Failure("expiry is negative");
            }
            byte[] token = new byte[8];
            RANDOM.nextBytes(token);
            String link = hex(token);
            long expireAt = inExpireIn == 0 ? 0 : System.currentTimeMillis() + inExpireIn * 1000L;
            shares.put(link, new Share(account, ids, inCode, expireAt));
            return obj("shareLink", link, "code", inCode, "expireAt", expireAt);
        });
    }

    @Implementation
    protected static String checkShare(String inShareLink) {
        return reply(true, () -> {
            Share share = share(inShareLink);
            return obj("owner", share.owner.nickname, "needCode", !share.code.isEmpty(), "expireAt", share.expireAt);
        });
    }

    @Implementation
    protected static String listShare(String inShareLink, String inCode, int inOrderRule) {
        return reply(true, () -> {
            Share share = open(inShareLink, inCode);
            List<Node> found = new ArrayList<>();
            for (int id : share.ids) {
                if (inside(share, nodes.get(id))) {
                    found.add(nodes.get(id));
                }
            }
            return list(sorted(found, inOrderRule), 1, 0);
        });
    }

    @Implementation
    protected static String listShareDirectory(int inPid, int inPage, int inLimit, int inOrderRule,
                                               String inShareLink, String inCode) {
        return reply(true, () -> {
            Share share = open(inShareLink, inCode);
            Node folder = shared(share, Collections.singletonList(inPid)).get(0);
            if (!folder.isDir) {
                throw new Failure(inPid + " is not a folder");
            }
            return list(sorted(children(share.owner, inPid), inOrderRule), inPage, inLimit);
        });
    }

    @Implementation
    protected static String listShareSubFile(String inJsonFromIds, String inShareLink, String inCode) {
        return reply(true, () -> {
            Share share = open(inShareLink, inCode);
            List<JSONObject> found = new ArrayList<>();
            for (Node node : shared(share, ids(inJsonFromIds))) {
                files(node, node.name, found);
            }
            return list(found, 1, 0);
        });
    }

    @Implementation
    protected static String saveShare(String inJsonShareIds, int inToId, String inShareLink, String inCode) {
        return reply(true, () -> {
            Share share = open(inShareLink, inCode);
            List<JSONObject> copies = new ArrayList<>();
            for (Node node : movable(shared(share, ids(inJsonShareIds)), folder(inToId))) {
                copies.add(copy(node, inToId, account).json(null));
            }
            return list(copies, 1, 0);
        });
    }

    @Implementation
    protected static String downloadAndSaveShareFile(String inFileHash, String inFilePath, String inShareLink,
                                                     String inCode, int inConcurrency, String inRetrieveInstanceId,
                                                     String inStoreInstanceId, int inTaskId) {
        return reply(true, () -> {
            Share share = open(inShareLink, inCode);
            for (Node node : nodes.values()) {
                if (!node.isDir && node.hash.equals(inFileHash) && inside(share, node)) {
                    return download(inTaskId, blobs.get(node.hash), new File(inFilePath));
                }
            }
            throw new Failure("unknown file hash " + inFileHash);
        });
    }
}
