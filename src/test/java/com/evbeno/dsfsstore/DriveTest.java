/*
 * Robolectric tests of the drive methods, each starting a new activity signed in as 13800000001.
 * Folders come from CreateDirectory, and files come from DartSide.upload, whose pushed reply gives
 * the id and hash. Listings are compared as comma-joined names or paths through names, which
 * ShareTest also uses. Folder id 0 is the root throughout.
 */
package com.evbeno.dsfsstore;

import static com.evbeno.dsfsstore.AccountTest.code;
import static com.evbeno.dsfsstore.AccountTest.data;
import static com.evbeno.dsfsstore.AccountTest.sha256;
import static com.evbeno.dsfsstore.DartSide.local;
import static com.evbeno.dsfsstore.DartSide.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Folders, search, organising, the recycle bin, thumbnails and transfers, through DSFS_CHANNEL. */
@RunWith(RobolectricTestRunner.class)
public class DriveTest {

    private DartSide dart;

    @Before
    public void signIn() throws Exception {
        dart = new DartSide(Robolectric.buildActivity(MainActivity.class).setup().get());
        dart.signIn("13800000001");
    }

    /**
     * Answers the new folder's id; pid 0 puts the folder in the root.
     */
    private int folder(String name, int pid) throws Exception {
        return data(dart.json("CreateDirectory", params("inName", name, "inPid", pid))).getInt("id");
    }

    private int upload(String name, String content, int pid) throws Exception {
        // The file's id from the upload push; data asserts that the upload succeeded.
        return data(dart.upload(local(name, content), pid)).getInt("id");
    }

    private JSONArray list(String method, Object... keysAndValues) throws Exception {
        // Asserts success, then answers JsonData's list array.
        return data(dart.json(method, params(keysAndValues))).getJSONArray("list");
    }

    static String names(JSONArray list) throws Exception {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            // An item's path when it has one, as ListSubFile items do, otherwise its name:
            // {name:docs} then {path:inner/a.txt} give docs,inner/a.txt.
            names.append(names.length() == 0 ? "" : ",").append(item.has("path") ? item.getString("path") : item.getString("name"));
        }
        return names.toString();
    }

    private JSONArray root() throws Exception {
        return list("ListDirectory", "inPid", 0, "inPage", 1, "inLimit", 50, "inOrderRule", 0);
    }

    @Test
    public void createsAndListsFolders() throws Exception {
        int docs = folder("docs", 0);
        int inner = folder("inner", docs);
        upload("a.txt", "a", inner);
        upload("B.jpg", "bb", docs);
        // Listings are one level deep: the root shows docs but nothing inside it.
        assertEquals("docs", names(root()));
        assertEquals("B.jpg,inner", names(list("ListDirectory", "inPid", docs, "inPage", 1, "inLimit", 50, "inOrderRule", 0)));
        // Order rule 2 puts B.jpg first.
        assertEquals("B.jpg", names(list("ListDirectory", "inPid", docs, "inPage", 1, "inLimit", 1, "inOrderRule", 2)));
        // Pages start at 1: page 2 of one-item pages is the second entry.
        assertEquals("inner", names(list("ListDirectory", "inPid", docs, "inPage", 2, "inLimit", 1, "inOrderRule", 0)));
        // The directory-only listing drops B.jpg.
        assertEquals("inner", names(list("ListDirectoryDirOnly", "inPid", docs, "inPage", 1, "inLimit", 50)));
        // inPid goes as a string here; the listing recurses, holds only files, and gives paths
        // relative to that folder.
        assertEquals("inner/a.txt,B.jpg", names(list("ListSubFile", "inPid", String.valueOf(docs))));
    }

    @Test
    public void findsByCategoryAndName() throws Exception {
        upload("photo.PNG", "p", 0);
        upload("notes.txt", "n", 0);
        upload("song.mp3", "s", 0);
        upload("photo-notes.bin", "x", 0);
        // The uppercase .PNG still lands in category 1.
        assertEquals("photo.PNG", names(list("ListFileByCategory", "inFileCategory", 1, "inPage", 1, "inLimit", 50, "inOrderRule", 1)));
        assertEquals("photo-notes.bin", names(list("ListFileByCategory", "inFileCategory", 5, "inPage", 1, "inLimit", 50, "inOrderRule", 1)));
        // The name search matches any part of the name and ignores case.
        assertEquals("notes.txt,photo-notes.bin", names(list("ListDirectoryByFileName", "inFileName", "NOTES", "inPage", 1, "inLimit", 50)));
        // Category 2 together with the name narrows the two name matches to one.
        assertEquals("notes.txt", names(list("ListDirectoryByCategoryAndFileName",
                "inFileName", "notes", "inFileCategory", 2, "inPage", 1, "inLimit", 50)));
    }

    @Test
    public void renamesMovesAndCopies() throws Exception {
        int a = folder("a", 0);
        int b = folder("b", 0);
        upload("f.txt", "f", b);
        data(dart.json("RenameDirectory", params("inName", "beta", "inId", b)));
        // Ids travel as a JSON array inside the params text.
        data(dart.json("MoveDirectory", params("inJsonFromIds", "[" + b + "]", "inToId", a)));
        data(dart.json("CopyDirectory", params("inJsonFromIds", "[" + a + "]", "inToId", 0)));
        // Copying a into the root beside itself keeps both, under the same name.
        assertEquals("a,a", names(root()));
        // Each copy holds beta/f.txt, so the rename and the move went along with the copy.
        assertEquals("a/beta/f.txt,a/beta/f.txt", names(list("ListSubFile", "inPid", "0")));
        // Moving a into b, now its own child, is refused.
        assertEquals(3, code(dart.json("MoveDirectory", params("inJsonFromIds", "[" + a + "]", "inToId", b))));
        // So is copying a into itself.
        assertEquals(3, code(dart.json("CopyDirectory", params("inJsonFromIds", "[" + a + "]", "inToId", a))));
    }

    @Test
    public void deletesRecoversAndPurges() throws Exception {
        int a = folder("a", 0);
        int f = upload("f.txt", "f", a);
        data(dart.json("DeleteDirectory", params("inJsonIds", "[" + a + "]")));
        // Deleting a folder hides its contents too.
        assertEquals("", names(root()));
        assertEquals("", names(list("ListSubFile", "inPid", "0")));
        // The bin lists the deleted folder alone, not the f.txt within it.
        assertEquals("a", names(list("ListDeletedFile", "inPage", 1, "inLimit", 50)));
        data(dart.json("RecoverDirectory", params("inJsonIds", "[" + a + "]")));
        // Recovering the folder brings f.txt back with it.
        assertEquals("a/f.txt", names(list("ListSubFile", "inPid", "0")));

        data(dart.json("DeleteDirectory", params("inJsonIds", "[" + a + "]")));
        data(dart.json("CompletelyDeleteDirectory", params("inJsonIds", "[" + a + "]")));
        assertEquals("", names(list("ListDeletedFile", "inPage", 1, "inLimit", 50)));
        // Once the folder is purged, the file inside is gone too, so recovering it is refused.
        assertEquals(3, code(dart.json("RecoverDirectory", params("inJsonIds", "[" + f + "]"))));
    }

    @Test
    public void writesThumbnailsOfImages() throws Exception {
        int picture = upload("p.jpg", "pixels", 0);
        int text = upload("t.txt", "text", 0);
        JSONObject reply = dart.json("AcquireFileThumbnail", params("inJsonIds", "[" + picture + "," + text + "]"));
        // JsonData is an array here, so code is used instead of data, which expects an object.
        assertEquals(0, code(reply));
        JSONArray thumbnails = reply.getJSONArray("JsonData");
        // Only the image gets a thumbnail; the text file is skipped.
        assertEquals(1, thumbnails.length());
        assertEquals(picture, thumbnails.getJSONObject(0).getInt("id"));
        File thumbnail = new File(thumbnails.getJSONObject(0).getString("path"));
        assertTrue(thumbnail.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));
        // The thumbnail file holds the uploaded bytes.
        assertEquals("pixels", new String(Files.readAllBytes(thumbnail.toPath())));
    }

    @Test
    public void uploadsAndDownloadsWithProgress() throws Exception {
        int task = data(dart.json("GenerateTaskId", null)).getInt("taskId");
        assertTrue(task > 0);
        // Before the task runs its progress is plan 0; JsonData here is a JSON text compared as a
        // string.
        assertEquals("{\"plan\":0}", dart.json("GetTaskProgress", params("inTaskId", task)).getString("JsonData"));
        File local = local("report.txt", "quarterly");
        JSONObject uploaded = dart.transfer("UploadFile", "inFilename", local.getPath(), "inConcurrency", 2, "inEncrpted", 0,
                "inRetrieveInstanceId", "r", "inStoreInstanceId", "s", "inPid", 0, "inTaskId", task);
        // Upload results are pushed as fluMethod, echoing the task id.
        assertEquals("fluMethod", uploaded.getString("method"));
        assertEquals(task, uploaded.getInt("inTaskId"));
        String hash = data(uploaded).getString("hash");
        // The file's hash is the SHA-256 of its content.
        assertEquals(sha256("quarterly"), hash);
        assertEquals("{\"plan\":100}", dart.json("GetTaskProgress", params("inTaskId", task)).getString("JsonData"));

        // Task ids 2 and 3 are given literally rather than taken from GenerateTaskId.
        JSONObject downloaded = dart.transfer("DownloadFile", "inFileHash", hash, "inConcurrency", 2,
                "inRetrieveInstanceId", "r", "inStoreInstanceId", "s", "inTaskId", 2);
        assertEquals("fluMethodDownFile", downloaded.getString("method"));
        File inRoot = new File(Environment.getExternalStorageDirectory(), "report.txt");
        // Without a target path, the file lands under the external storage root with its original
        // name.
        assertEquals(inRoot.getPath(), data(downloaded).getString("path"));
        assertEquals("quarterly", new String(Files.readAllBytes(inRoot.toPath())));

        // The saved subfolder does not exist yet, so the download must create it.
        File saved = new File(local.getParentFile(), "saved/copy.txt");
        JSONObject savedReply = dart.transfer("DownloadAndSaveFile", "inFileHash", hash, "inFilePath", saved.getPath(),
                "inConcurrency", 2, "inRetrieveInstanceId", "r", "inStoreInstanceId", "s", "inTaskId", 3);
        assertEquals("fluMethodDownFilePath", savedReply.getString("method"));
        assertEquals(3, savedReply.getInt("inTaskId"));
        assertEquals("quarterly", new String(Files.readAllBytes(saved.toPath())));
    }

    @Test
    public void refusesUnknownIdsMissingFilesUnknownHashesAndCancelledTasks() throws Exception {
        // Unknown parent ids and unknown folder ids are refused.
        assertEquals(3, code(dart.json("CreateDirectory", params("inName", "x", "inPid", 99))));
        assertEquals(3, code(dart.json("RenameDirectory", params("inName", "x", "inId", 99))));
        File local = local("gone.txt", "bytes");
        JSONObject missing = dart.transfer("UploadFile", "inFilename", local.getPath() + ".missing", "inConcurrency", 1,
                "inEncrpted", 0, "inRetrieveInstanceId", "r", "inStoreInstanceId", "s", "inPid", 0, "inTaskId", 1);
        // A missing local file still gives a push, carrying code 3 and the task id.
        assertEquals(3, code(missing));
        assertEquals(1, missing.getInt("inTaskId"));
        JSONObject unknown = dart.transfer("DownloadAndSaveFile", "inFileHash", sha256("never"), "inFilePath",
                local.getPath() + ".out", "inConcurrency", 1, "inRetrieveInstanceId", "r", "inStoreInstanceId", "s", "inTaskId", 2);
        assertEquals(3, code(unknown));

        // Cancelling task 3 before it starts succeeds and makes its later upload fail.
        assertEquals(0, code(dart.json("CancelTask", params("inTaskId", 3))));
        assertEquals(3, code(dart.transfer("UploadFile", "inFilename", local.getPath(), "inConcurrency", 1,
                "inEncrpted", 0, "inRetrieveInstanceId", "r", "inStoreInstanceId", "s", "inPid", 0, "inTaskId", 3)));
        // The refused uploads left nothing in the root.
        assertEquals("", names(root()));
        String hash = data(dart.upload(local, 0)).getString("hash");
        assertEquals(0, code(dart.json("CancelTask", params("inTaskId", 4))));
        File target = new File(local.getParentFile(), "cancelled.txt");
        assertEquals(3, code(dart.transfer("DownloadAndSaveFile", "inFileHash", hash, "inFilePath", target.getPath(),
                "inConcurrency", 1, "inRetrieveInstanceId", "r", "inStoreInstanceId", "s", "inTaskId", 4)));
        // A cancelled download writes no file.
        assertFalse(target.exists());
        // The temp directory still holds only gone.txt: no failed transfer wrote there.
        assertEquals(1, local.getParentFile().list().length);

        dart.call("UserLogout", null);
        dart.signIn("13800000002");
        // Drives are per account: the second account's root is empty, and the first account's hash
        // cannot be downloaded.
        assertEquals("", names(root()));
        assertEquals(3, code(dart.transfer("DownloadFile", "inFileHash", hash, "inConcurrency", 1,
                "inRetrieveInstanceId", "r", "inStoreInstanceId", "s", "inTaskId", 5)));
    }
}
