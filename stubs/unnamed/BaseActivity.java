/*
 * Stand-in for the Flutter embedding's activity (not served): it creates the engine when the
 * activity is created, lets the subclass configure it (register its channels), and lets the
 * subclass clean up before the engine is destroyed with the activity.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class BaseActivity extends Activity {

    /** The engine of the activity that was created last; the console and tests reach it here. */
    public static volatile FlutterEngine currentEngine;

    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine();
        currentEngine = flutterEngine;
        configureFlutterEngine(flutterEngine);
    }

    @Override
    protected void onDestroy() {
        cleanUpFlutterEngine(flutterEngine);
        flutterEngine.destroy();
        super.onDestroy();
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public void cleanUpFlutterEngine(FlutterEngine flutterEngine) {
    }
}
