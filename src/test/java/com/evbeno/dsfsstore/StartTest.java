/*
 * Robolectric tests of how MainActivity starts. When storage is not granted, it must ask for both
 * storage permissions, answer Dart calls and push a method call to Flutter. When storage is
 * granted beforehand, it must ask for nothing.
 */
package com.evbeno.dsfsstore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import io.flutter.plugin.common.MethodCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Order matters here, because assertArrayEquals compares the requested array element by
     * element: read first, then write.
     */
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void startsWithBothChannelsAndAsksForStorage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        DartSide dart = new DartSide(activity);
        assertEquals("success ", dart.call("test", null));
        // A null method name must come back as DartSide.NOT_IMPLEMENTED, not as an exception.
        assertEquals(DartSide.NOT_IMPLEMENTED, dart.call(null, null));
        dart.call("ShouldLogin", null);
        // After ShouldLogin, dart.replier must not be the main looper's thread, so that call is
        // expected to be answered off the UI thread.
        assertNotEquals(Looper.getMainLooper().getThread(), dart.replier);

        assertEquals(1, activity.sendToFlutter("fluMethod", "{}"));
        MethodCall push = dart.awaitPush();
        assertEquals("fluMethod", push.method);
        assertEquals("{}", push.arguments);
    }

    @Test
    public void doesNotAskWhenStorageIsGranted() {
        // The grant must come before the activity is built, because the first test shows the
        // request is already made by the time setup() returns.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
