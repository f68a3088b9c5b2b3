/*
 * Checks two SDK value types. sdk.Error compares and hashes by code, message and data, and prints
 * them in a fixed form. DirectoryId instances are all equal.
 */
package com.evbeno.dsfsstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdk.DirectoryId;

@RunWith(RobolectricTestRunner.class)
public class SdkValuesTest {

    /**
     * A new instance per call, so equality is tested between distinct objects.
     */
    private static sdk.Error error(int code, String msg, String data) {
        sdk.Error error = new sdk.Error();
        error.setErrorCode(code);
        error.setErrorMsg(msg);
        error.setJsonData(data);
        return error;
    }

    @Test
    public void errorsKeepTheirFieldsAndCompareByThem() {
        sdk.Error error = error(3, "refused", "{}");
        assertEquals(3, error.getErrorCode());
        assertEquals(error(3, "refused", "{}"), error);
        assertEquals(error(3, "refused", "{}").hashCode(), error.hashCode());
        // A null JsonData against {} is enough to make them differ.
        assertNotEquals(error(3, "refused", null), error);
        assertEquals("Error{ErrorCode:3,ErrorMsg:refused,JsonData:{},}", error.toString());
        // The defaults are code 0 with message and data null, and each field is printed followed
        // by a comma.
        assertEquals("Error{ErrorCode:0,ErrorMsg:null,JsonData:null,}", new sdk.Error().toString());
    }

    @Test
    public void directoryIdsAreAllEqual() {
        assertEquals(new DirectoryId(), new DirectoryId());
        assertEquals(new DirectoryId().hashCode(), new DirectoryId().hashCode());
    }
}
