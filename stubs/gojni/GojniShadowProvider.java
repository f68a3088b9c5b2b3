package gojni;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

/**
 * Part of the stand-in for the Go SDK and its server: has Robolectric run ShadowSdk's resetter
 * before each test, so that every test starts from an empty service. The shadows themselves are
 * registered in robolectric.properties.
 */
public class GojniShadowProvider implements ShadowProvider {

    @Override
    public void reset(ClassTracker classTracker) {
        ShadowSdk.reset();
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
