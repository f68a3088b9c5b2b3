package com.evbeno.dsfsstore;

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

    private Object call(String method, String params) {
        System.out.println("call  " + method + " " + params);
        Object reply = dart.call(method, params);
        System.out.println("reply " + reply);
        return reply;
    }

    @Test
    public void run() throws Exception {
        dart = new DartSide(Robolectric.buildActivity(MainActivity.class).setup().get());
        call("test", null);
    }
}
