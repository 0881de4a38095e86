/*
 * Base fragment that inflates the subclass's layout into rootView, then runs the subclass's setup
 * hooks in a fixed order before returning the view.
 */
package base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    /**
     * Set in onCreateView before any hook runs, so hooks can find views through it; null before
     * that.
     */
    protected View rootView;

    public abstract int getLayoutId();

    public abstract void initViews();

    public abstract void setListeners();

    public abstract void initData();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        // each step needs the one before: views, then their listeners, then the data they show
        initViews();
        setListeners();
        initData();
        return rootView;
    }
}
