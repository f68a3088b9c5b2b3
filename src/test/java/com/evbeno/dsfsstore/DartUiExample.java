package com.evbeno.dsfsstore;

import static com.evbeno.dsfsstore.DartSide.params;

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
        call("InitializeClient", params("deviceInfo", "example phone"));
        JSONObject sent = new JSONObject((String) call("ValidateCode", params("inPhone", "13800000001")));
        String code = sent.getJSONObject("JsonData").getString("code");
        call("UserLogin2", params("inPhone", "13800000001", "inValidateCode", code));
        call("UserInfo", null);
    }
}
