/*
 * Robolectric tests that start MainActivity and drive the account methods through DartSide,
 * reading each reply's ErrorCode, ErrorMsg and JsonData. The codes they expect are 0 on success
 * and -1 for a missing deviceInfo. They expect 1 for calls made before InitializeClient, and
 * ShouldLogin answers 1 when nobody is signed in. User data asked without a signed-in user answers
 * 2, and refused input answers 3. code, data and sha256 are static so that DriveTest and ShareTest
 * reuse them.
 */
package com.evbeno.dsfsstore;

import static com.evbeno.dsfsstore.DartSide.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.security.MessageDigest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Client, sign-in, sign-out, profile, authentication and devices, through DSFS_CHANNEL. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private DartSide dart;

    @Before
    public void start() {
        dart = new DartSide(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /**
     * Reads ErrorCode alone, so it works on refused replies too.
     */
    static int code(JSONObject reply) throws Exception {
        return reply.getInt("ErrorCode");
    }

    static JSONObject data(JSONObject reply) throws Exception {
        // The whole reply is the assertion message, so a failure shows its ErrorMsg.
        assertEquals(reply.toString(), 0, code(reply));
        return reply.getJSONObject("JsonData");
    }

    /**
     * Lowercase hex of the SHA-256 of the text's default-charset bytes, two digits per byte: 0x0a
     * gives 0a and -1 gives ff, 64 characters in all.
     */
    static String sha256(String content) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(content.getBytes())) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Test
    public void clientInitializesAndReleases() throws Exception {
        assertEquals(0, code(dart.json("InitializeClient", params("deviceInfo", "pixel"))));
        // params() yields {}, so deviceInfo is missing.
        assertEquals(-1, code(dart.json("InitializeClient", params())));
        dart.signIn("13800000001");
        dart.call("ReleaseClient", null);
        // After ReleaseClient, user calls are refused until InitializeClient runs again.
        assertEquals("client not initialized", dart.json("UserInfo", null).getString("ErrorMsg"));
        dart.json("InitializeClient", params("deviceInfo", "pixel"));
        // The earlier sign-in does not survive the release.
        assertEquals(1, code(dart.json("ShouldLogin", null)));
    }

    @Test
    public void signsInByCodeAndCancels() throws Exception {
        dart.json("InitializeClient", params("deviceInfo", "pixel"));
        assertEquals(1, code(dart.json("ShouldLogin", null)));
        // JsonData carries the sent six-digit code, which is how the test signs in.
        String sent = data(dart.json("ValidateCode", params("inPhone", "13800000001"))).getString("code");
        assertTrue(sent.matches("\\d{6}"));
        JSONObject user = data(dart.json("UserLogin2", params("inPhone", "13800000001", "inValidateCode", sent)));
        assertEquals("13800000001", user.getString("nickname"));
        assertEquals(0, code(dart.json("ShouldLogin", null)));

        String dropped = data(dart.json("ValidateCode", params("inPhone", "13800000002"))).getString("code");
        data(dart.json("UserCancel", null));
        // UserCancel voids the pending code, so logging in with it answers 3, and a repeated
        // cancel is refused.
        assertEquals(3, code(dart.json("UserLogin2", params("inPhone", "13800000002", "inValidateCode", dropped))));
        assertEquals(3, code(dart.json("UserCancel", null)));
    }

    @Test
    public void confirmsQrLogins() throws Exception {
        dart.signIn("13800000001");
        data(dart.json("QrCodeLogin", params("uuid", "qr-1")));
        // Both spellings of the method and of its key are accepted.
        data(dart.json("QRCodeLogin", params("UUID", "qr-2")));
        // Three devices: the sign-in's own plus the two QR logins.
        assertEquals(3, data(dart.json("LoginedDevice", null)).getInt("total"));
        assertEquals(3, code(dart.json("QrCodeLogin", params("uuid", ""))));
    }

    @Test
    public void signsOut() throws Exception {
        dart.signIn("13800000001");
        data(dart.json("UserLogout", null));
        assertEquals(1, code(dart.json("ShouldLogin", null)));
        // A voluntary logout reports outSystem 0; the forced one in listsAndForcesOutDevices
        // reports 1.
        assertEquals(0, data(dart.json("ShouldLogout", null)).getInt("outSystem"));
        assertEquals(2, code(dart.json("UserInfo", null)));
    }

    @Test
    public void keepsTheProfile() throws Exception {
        dart.signIn("13800000001");
        data(dart.json("UpdateUserNickname", params("inNickname", "Li")));
        File avatar = DartSide.local("avatar.jpg", "avatar bytes");
        data(dart.json("UpdateUserAvatar", params("inAvatar", avatar.getPath())));
        JSONObject user = data(dart.json("UserInfo", null));
        assertEquals("13800000001", user.getString("phone"));
        assertEquals("Li", user.getString("nickname"));
        // The avatar is stored as the SHA-256 of the file's bytes.
        assertEquals(sha256("avatar bytes"), user.getString("avatar"));
        assertEquals(3, code(dart.json("UpdateUserNickname", params("inNickname", ""))));
        // A path with no file behind it is refused.
        assertEquals(3, code(dart.json("UpdateUserAvatar", params("inAvatar", avatar.getPath() + ".missing"))));
    }

    @Test
    public void authenticatesThePerson() throws Exception {
        dart.signIn("13800000001");
        String face = DartSide.local("front.jpg", "front").getPath();
        String back = DartSide.local("back.jpg", "back").getPath();
        // The back image is missing, so this submission is refused and the status stays 0.
        assertEquals(3, code(dart.json("SubmitPersonAuthentication",
                params("inFace", face, "inBack", back + ".missing", "inNum", "110101199001011234", "inName", "Li"))));
        assertEquals(0, data(dart.json("AcquirePersonAuthentication", null)).getInt("status"));
        data(dart.json("SubmitPersonAuthentication",
                params("inFace", face, "inBack", back, "inNum", "110101199001011234", "inName", "Li")));
        JSONObject status = data(dart.json("AcquirePersonAuthentication", null));
        assertEquals(1, status.getInt("status"));
        assertEquals("Li", status.getString("name"));
        assertEquals("110101199001011234", status.getString("number"));
    }

    @Test
    public void listsAndForcesOutDevices() throws Exception {
        dart.signIn("13800000001");
        // The first listed device is this session's own.
        int own = data(dart.json("LoginedDevice", null)).getJSONArray("list").getJSONObject(0).getInt("id");
        int qr = data(dart.json("QrCodeLogin", params("uuid", "qr-1"))).getInt("id");
        // One item per page: the total counts both devices, and the later QR login comes first.
        JSONObject newest = data(dart.json("HistoryLoginedDevice", params("inPage", 1, "inLimit", 1)));
        assertEquals(2, newest.getInt("total"));
        assertEquals(qr, newest.getJSONArray("list").getJSONObject(0).getInt("id"));

        data(dart.json("ForceUserLogout", params("origin", qr)));
        assertEquals(1, data(dart.json("LoginedDevice", null)).getInt("total"));
        assertEquals(3, code(dart.json("ForceUserLogout", params("origin", 999))));
        // Forcing out this session's own device ends it, so ShouldLogout reports 1 and ShouldLogin
        // asks for a login again.
        data(dart.json("ForceUserLogout", params("origin", own)));
        assertEquals(1, data(dart.json("ShouldLogout", null)).getInt("outSystem"));
        assertEquals(1, code(dart.json("ShouldLogin", null)));
    }

    @Test
    public void refusesWrongCodesEarlyCallsAndMissingKeys() throws Exception {
        assertEquals(1, code(dart.json("ValidateCode", params("inPhone", "13800000001"))));
        dart.json("InitializeClient", params("deviceInfo", "pixel"));
        assertEquals(2, code(dart.json("UserInfo", null)));
        String sent = data(dart.json("ValidateCode", params("inPhone", "13800000001"))).getString("code");
        // A six-digit code sure to differ from the sent one.
        String wrong = sent.equals("000000") ? "000001" : "000000";
        assertEquals("wrong validate code",
                dart.json("UserLogin2", params("inPhone", "13800000001", "inValidateCode", wrong)).getString("ErrorMsg"));
        // Without inValidateCode the reply is an empty string, not JSON, so call is used; json
        // would throw while parsing it.
        assertEquals("", dart.call("UserLogin2", params("inPhone", "13800000001")));
    }
}
