package io.flutter.plugin.common;

/**
 * Stand-in for Flutter's method codec. Calls here pass between the two sides as Java objects,
 * so a codec only names the encoding that a channel is made with.
 */
public interface MethodCodec {
}
