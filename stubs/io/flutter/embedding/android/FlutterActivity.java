package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Stand-in for Flutter's host activity: it starts no Dart VM and draws nothing, it only gives
 * the activity an engine whose messenger carries method channel calls.
 */
public class FlutterActivity extends Activity {

    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Always a new engine; Flutter can reuse a cached one instead.
        flutterEngine = new FlutterEngine();
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
