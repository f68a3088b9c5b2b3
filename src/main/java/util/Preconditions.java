/*
 * A static null check that hands back its argument, so a caller can validate and assign in one
 * step.
 */
package util;

public final class Preconditions {

    private Preconditions() {
    }

    /**
     * Returns the reference unchanged; a null reference throws NullPointerException.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
