// Stand-in for the support library's v4 Fragment (android.support.v4.app), not the real library.
// Each one rides on a framework fragment (Host) that the activity's own FragmentManager runs.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Each support Fragment rides on its own framework Host, whereas the real support library runs
 * Fragment as its own class under its own FragmentManager.
 */
public class Fragment {

    final Host mHost = new Host();
    private FragmentManager mChildFragmentManager;

    public Fragment() {
        mHost.mFragment = this;
    }

    static Fragment of(android.app.Fragment fragment) {
        return fragment instanceof Host ? ((Host) fragment).mFragment : null;
    }

    public final FragmentActivity getActivity() {
        return (FragmentActivity) mHost.getActivity();
    }

    public final Fragment getParentFragment() {
        return of(mHost.getParentFragment());
    }

    public final FragmentManager getChildFragmentManager() {
        if (mChildFragmentManager == null) {
            mChildFragmentManager = new FragmentManager(mHost.getChildFragmentManager());
        }
        return mChildFragmentManager;
    }

    public View getView() {
        return mHost.getView();
    }

    public void startActivity(Intent intent) {
        mHost.startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        mHost.startActivityForResult(intent, requestCode);
    }

    public final void requestPermissions(String[] permissions, int requestCode) {
        mHost.requestPermissions(permissions, requestCode);
    }

    public void onAttach(Activity activity) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    /** The framework fragment that carries a support Fragment and hands each lifecycle call on to it. */
    public static class Host extends android.app.Fragment {
        // null when the framework re-creates a Host from saved state: it then stays empty
        Fragment mFragment;

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            if (mFragment != null) mFragment.onAttach(activity);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mFragment != null) mFragment.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // A Host left empty shows no view, whereas the real support library re-creates the
            // fragment through its no-argument constructor and runs its callbacks.
            return mFragment == null ? null : mFragment.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            if (mFragment != null) mFragment.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (mFragment != null) mFragment.onActivityResult(requestCode, resultCode, data);
        }

        // a support fragment's permission answer goes on to its activity, as FragmentActivity dispatches it
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // The real support Fragment gets this answer in its own onRequestPermissionsResult,
            // which this stub does not offer.
            if (getActivity() != null) getActivity().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        @Override
        public void onStart() {
            super.onStart();
            if (mFragment != null) mFragment.onStart();
        }

        @Override
        public void onStop() {
            super.onStop();
            if (mFragment != null) mFragment.onStop();
        }

        @Override
        public void onLowMemory() {
            super.onLowMemory();
            if (mFragment != null) mFragment.onLowMemory();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (mFragment != null) mFragment.onDestroy();
        }

        @Override
        public void onDetach() {
            super.onDetach();
            if (mFragment != null) mFragment.onDetach();
        }
    }
}
