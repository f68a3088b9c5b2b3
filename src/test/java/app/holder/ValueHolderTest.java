/*
 * JUnit checks on ValueHolder: it gives back the very object passed in, reports kind 1 and the
 * value's class, and refuses null.
 */
package app.holder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ValueHolderTest {

    @Test
    public void holdsItsValueWithItsRuntimeClass() {
        Integer value = 7;
        ValueHolder<Number> holder = new ValueHolder<>(value);
        assertSame(value, holder.get());
        // Integer.class rather than Number.class: the class comes from the value, not from the
        // type argument.
        assertEquals(Integer.class, holder.getValueClass());
        assertEquals(1, holder.getKind());
        // Release is expected to leave the value in place.
        holder.release();
        assertSame(value, holder.get());
    }

    @Test(expected = NullPointerException.class)
    public void rejectsNull() {
        new ValueHolder<>(null);
    }
}
