/*
 * Robolectric tests in which one account shares a folder and a second account opens it. The setup
 * builds trip, holding p.jpg and a day1 folder with n.txt, plus secret.txt in the root outside the
 * share. The fields keep the ids and hashes that the tests need after switching accounts. Every
 * share covers trip alone, so secret is the item that must be refused.
 */
package com.evbeno.dsfsstore;

import static com.evbeno.dsfsstore.AccountTest.code;
import static com.evbeno.dsfsstore.AccountTest.data;
import static com.evbeno.dsfsstore.DartSide.local;
import static com.evbeno.dsfsstore.DartSide.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Shares made by one account and opened, saved and downloaded by another, through DSFS_CHANNEL. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private DartSide dart;

    private int trip;

    /**
     * Root-level file id, outside every share.
     */
    private int secret;

    private String noteHash;

    private String secretHash;

    @Before
    public void shareFromOneAccount() throws Exception {
        dart = new DartSide(Robolectric.buildActivity(MainActivity.class).setup().get());
        dart.signIn("13800000001");
        trip = data(dart.json("CreateDirectory", params("inName", "trip", "inPid", 0))).getInt("id");
        int day = data(dart.json("CreateDirectory", params("inName", "day1", "inPid", trip))).getInt("id");
        dart.upload(local("p.jpg", "photo"), trip);
        noteHash = data(dart.upload(local("n.txt", "note"), day)).getString("hash");
        JSONObject secretFile = data(dart.upload(local("secret.txt", "secret"), 0));
        secret = secretFile.getInt("id");
        secretHash = secretFile.getString("hash");
    }

    /**
     * Shares trip with that extraction code and expiry; answers the link.
     */
    private String share(String code, int expireIn) throws Exception {
        return data(dart.json("CreateShare", params("inJsonIds", "[" + trip + "]", "inCode", code, "inExpireIn", expireIn)))
                .getString("shareLink");
    }

    private void switchAccount() throws Exception {
        // The reply is not read; the second account then signs in through DartSide.
        dart.call("UserLogout", null);
        dart.signIn("13800000002");
    }

    private static String paths(JSONObject listed) throws Exception {
        // Share listings reuse DriveTest's joining of paths or names.
        return DriveTest.names(listed.getJSONArray("list"));
    }

    @Test
    public void anotherAccountOpensSavesAndDownloads() throws Exception {
        String link = share("abcd", 0);
        switchAccount();
        JSONObject checked = data(dart.json("CheckShare", params("inShareLink", link)));
        // The owner is the sharer's phone, and needCode is true for a share made with code abcd.
        assertEquals("13800000001", checked.getString("owner"));
        assertTrue(checked.getBoolean("needCode"));
        // ListShare lists the shared item itself.
        assertEquals("trip", paths(data(dart.json("ListShare", params("inShareLink", link, "inCode", "abcd", "inOrderRule", 0)))));
        // inPid trip lists its direct children.
        assertEquals("day1,p.jpg", paths(data(dart.json("ListShareDirectory", params("inShareLink", link, "inCode", "abcd",
                "inOrderRule", 0, "inPid", trip, "inPage", 1, "inLimit", 10)))));
        // Recursive and files only, with paths starting at the shared folder.
        assertEquals("trip/day1/n.txt,trip/p.jpg", paths(data(dart.json("ListShareSubFile",
                params("inJsonFromIds", "[" + trip + "]", "inShareLink", link, "inCode", "abcd")))));

        data(dart.json("SaveShare", params("inJsonShareIds", "[" + trip + "]", "inShareLink", link, "inCode", "abcd", "inToId", 0)));
        // SaveShare copied the whole tree into the second account's root.
        assertEquals("trip/day1/n.txt,trip/p.jpg", paths(data(dart.json("ListSubFile", params("inPid", "0")))));

        // An empty temp file, only to get a fresh directory for n.txt.
        File saved = new File(local("x", "").getParentFile(), "n.txt");
        // The hash comes from the first account; the share makes it downloadable here.
        JSONObject pushed = dart.transfer("DownloadAndSaveShareFile", "inFileHash", noteHash, "inFilePath", saved.getPath(),
                "inShareLink", link, "inCode", "abcd", "inConcurrency", 1, "inRetrieveInstanceId", "r", "inStoreInstanceId", "s",
                "inTaskId", 9);
        assertEquals("fluMethodDownFilePath", pushed.getString("method"));
        assertEquals(9, pushed.getInt("inTaskId"));
        assertEquals("note", new String(Files.readAllBytes(saved.toPath())));
    }

    @Test
    public void refusesWrongCodesExpiredSharesAndOutsideItems() throws Exception {
        String link = share("abcd", 0);
        // An empty code and an expiry of 1.
        String brief = share("", 1);
        switchAccount();
        assertEquals("wrong extraction code", dart.json("ListShare",
                params("inShareLink", link, "inCode", "zzzz", "inOrderRule", 0)).getString("ErrorMsg"));
        // secret is outside the share, so listing, saving and downloading it are refused even with
        // the right code.
        assertEquals(3, code(dart.json("ListShareSubFile",
                params("inJsonFromIds", "[" + secret + "]", "inShareLink", link, "inCode", "abcd"))));
        assertEquals(3, code(dart.json("SaveShare",
                params("inJsonShareIds", "[" + secret + "]", "inShareLink", link, "inCode", "abcd", "inToId", 0))));
        assertEquals(3, code(dart.transfer("DownloadAndSaveShareFile", "inFileHash", secretHash, "inFilePath", "unused",
                "inShareLink", link, "inCode", "abcd", "inConcurrency", 1, "inRetrieveInstanceId", "r", "inStoreInstanceId", "s",
                "inTaskId", 1)));

        assertEquals(0, code(dart.json("CheckShare", params("inShareLink", brief))));
        // Long enough for the expiry of 1 to lapse, going by the next two assertions.
        Thread.sleep(1100);
        assertEquals(3, code(dart.json("CheckShare", params("inShareLink", brief))));
        // An expired share refuses listing as well as checking.
        assertEquals(3, code(dart.json("ListShare", params("inShareLink", brief, "inCode", "", "inOrderRule", 0))));
    }
}
