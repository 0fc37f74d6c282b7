// Stand-in for the Android support library v4 FragmentTransaction (not served in a usable version): wraps android.app.FragmentTransaction.
package android.support.v4.app;

public class FragmentTransaction {

    private final android.app.FragmentTransaction platform;

    FragmentTransaction(android.app.FragmentTransaction platform) {
        this.platform = platform;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        platform.replace(containerViewId, fragment);
        return this;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        platform.add(containerViewId, fragment, tag);
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        platform.remove(fragment);
        return this;
    }

    /** The platform takes animators; a view animation (res/anim) must be played by the fragment's onCreateAnimator. */
    public FragmentTransaction setCustomAnimations(int enter, int exit) {
        platform.setCustomAnimations(enter, exit);
        return this;
    }

    public int commit() {
        return platform.commit();
    }
}
