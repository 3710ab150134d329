/*
 * Shows the fragment_pemission layout, inflated without attaching it to the container, and exposes
 * a static host_url string that this class never reads.
 */
package valromex.notification.history.greenapple;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class PermissionFragment extends Fragment {

    public static String host_url="KwAp4YLXcdjc7ZnFN+xOQ9uQqcA52C2sElZhqmJLzD+jNPV4wNeX5AgO7W8CwMtQ0V7VpH2HcUgzIaztUJ7BMQ==";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_pemission, container, false);

        return rootView;
    }
    }
