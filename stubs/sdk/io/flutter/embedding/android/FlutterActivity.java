/*
 * Stand-in for the Flutter engine's FlutterActivity (the engine is not served here and is not
 * rebuilt): a plain Activity with no Flutter content.
 */
package io.flutter.embedding.android;

import android.app.Activity;

public class FlutterActivity extends Activity {
}
