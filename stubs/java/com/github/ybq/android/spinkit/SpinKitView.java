// Stand-in for Android-SpinKit's SpinKitView: an indeterminate ProgressBar showing the style drawable it is given.
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.widget.ProgressBar;

public class SpinKitView extends ProgressBar {
    public SpinKitView(Context context) {
        super(context);
        setIndeterminate(true);
    }
}
