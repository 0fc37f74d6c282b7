// Stand-in for the Android support library v4 Fragment (not served in a usable version): everything comes from android.app.Fragment.
// Note: the platform loads a transaction's custom animations as animators; fragments that get view animations (res/anim)
// play them in their own onCreateAnimator (as PageFragment does).
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
