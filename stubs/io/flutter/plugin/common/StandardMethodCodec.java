package io.flutter.plugin.common;

/**
 * Stand-in for Flutter's standard method codec, the encoding of a channel made without one.
 */
public final class StandardMethodCodec implements MethodCodec {

    public static final StandardMethodCodec INSTANCE = new StandardMethodCodec();
}
