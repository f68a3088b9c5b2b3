package gojni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Part of the stand-in for the Go SDK: the Go side of sdk.Error, keeping the code, message and
 * data set on each instance.
 */
@Implements(sdk.Error.class)
public class ShadowError {

    private static int refnums;

    private int errorCode;

    /**
     * A message or data that was never set reads null here, where gomobile would return the Go
     * zero value, an empty string.
     */
    private String errorMsg;

    private String jsonData;

    @Implementation
    protected static synchronized int __New() {
        return ++refnums;
    }

    @Implementation
    protected int getErrorCode() {
        return errorCode;
    }

    @Implementation
    protected void setErrorCode(int v) {
        errorCode = v;
    }

    @Implementation
    protected String getErrorMsg() {
        return errorMsg;
    }

    @Implementation
    protected void setErrorMsg(String v) {
        errorMsg = v;
    }

    @Implementation
    protected String getJsonData() {
        return jsonData;
    }

    @Implementation
    protected void setJsonData(String v) {
        jsonData = v;
    }
}
