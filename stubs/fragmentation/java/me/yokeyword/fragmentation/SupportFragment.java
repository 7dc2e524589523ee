// Stand-in for the Fragmentation library (not served by any registry): only what this app calls,
// on plain androidx fragments.
package me.yokeyword.fragmentation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class SupportFragment extends Fragment implements ISupportFragment {

    /** Called whenever this fragment becomes visible: on resume, and when it is shown again. */
    @Override
    public void onSupportVisible() {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) onSupportVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isResumed()) onSupportVisible();
    }

    /** Shows the fragment in this fragment's container, on the back stack, hiding this one. */
    public void start(ISupportFragment toFragment, int launchMode) {
        FragmentManager manager = getParentFragmentManager();
        Fragment top = manager.findFragmentById(getId());
        if (launchMode == SINGLETOP && top != null && top.getClass() == toFragment.getClass()) return;
        manager.beginTransaction()
                .hide(this)
                .add(getId(), (Fragment) toFragment, toFragment.getClass().getName())
                .addToBackStack(null)
                .commit();
    }

    @SuppressWarnings("unchecked")
    public <T extends ISupportFragment> T findFragment(Class<T> fragmentClass) {
        return (T) getParentFragmentManager().findFragmentByTag(fragmentClass.getName());
    }
}
