/*
 * Subclasses FlutterActivity with an empty body, so all behavior comes from FlutterActivity
 * unchanged.
 */
package com.selvimex;

import io.flutter.embedding.android.FlutterActivity;

public final class MainActivity extends FlutterActivity {

}
