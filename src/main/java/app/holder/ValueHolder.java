/*
 * Wraps a single non-null value as a Holder of kind 1, whose release does nothing.
 */
package app.holder;

import util.Preconditions;

import base.Holder;

public class ValueHolder<T> implements Holder<T> {

    protected final T value;

    public ValueHolder(final T value) {
        this.value = Preconditions.checkNotNull(value);
    }

    @Override
    public final int getKind() {
        return 1;
    }

    @Override
    public final T get() {
        return value;
    }

    @Override
    public Class<T> getValueClass() {
        // Reports the held value's runtime class, which can be a subclass of T.
        return (Class<T>) value.getClass();
    }

    @Override
    public void release() {
        // NOOP
    }
}
