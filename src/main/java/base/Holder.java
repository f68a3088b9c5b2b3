/*
 * Interface for one held value, its kind, class and release.
 */
package base;

/**
 * A holder of one value.
 */
public interface Holder<T> {

    int getKind();

    T get();

    Class<T> getValueClass();

    void release();
}
