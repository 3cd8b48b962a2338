/*
 * Supplies a blank page for the add-task pager: each instance only inflates the add-task layout
 * and keeps no state, arguments or listeners.
 */
package oblelin.intranetandroid;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AddTaskFragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.add_task_fragment, container, false);

        return rootView;
    }

    public static Fragment newInstance()
    {
        return new AddTaskFragment();
    }
}
