// Stand-in for the Android support library v4 Fragment (not served in a usable version): everything comes from android.app.Fragment.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
