// Stand-in for the activity that Unity's export generates in the app's package: a plain Activity,
// with no engine behind it.
package com.alvolor.savecave;

import android.app.Activity;

public class UnityPlayerNativeActivity extends Activity {
}
