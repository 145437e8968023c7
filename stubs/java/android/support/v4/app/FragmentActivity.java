// Stand-in for the support library's FragmentActivity: an empty Activity that Glide 3.7.0 links against
// (it must be an Activity for Glide's RequestManagerRetriever to pass class verification).
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
