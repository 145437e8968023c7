// Stand-in for the support library's Fragment: an empty class that Glide 3.7.0 links against (the app never uses it).
package android.support.v4.app;

public class Fragment {
}
