package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

/**
 * Stand-in for Flutter's Dart executor: it runs no Dart code and only hands out the messenger
 * shared by the platform side and the Dart side.
 */
public class DartExecutor {

    private final BinaryMessenger binaryMessenger = new BinaryMessenger();

    public BinaryMessenger getBinaryMessenger() {
        return binaryMessenger;
    }
}
