package gojni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Part of the stand-in for the Go SDK: the Go side of sdk.DirectoryId, a value with no fields.
 */
@Implements(sdk.DirectoryId.class)
public class ShadowDirectoryId {

    private static int refnums;

    @Implementation
    protected static synchronized int __New() {
        // This is only a counter here; the real native creates a Go value.
        return ++refnums;
    }
}
