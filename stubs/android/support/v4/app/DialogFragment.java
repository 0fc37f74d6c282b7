// Stand-in for the Android support library v4 DialogFragment (not served in a usable version): hands on to android.app.DialogFragment.
package android.support.v4.app;

public class DialogFragment extends android.app.DialogFragment {

    public void show(FragmentManager manager, String tag) {
        show(manager.platform, tag);
    }
}
