/*
 * Fragment that only inflates the read_and_unread_list layout. It passes false for attaching
 * because the fragment manager adds the returned view to the container itself.
 */
package com.norvonix.yahei.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvonix.yahei.R;

public class noticeUnreadFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.read_and_unread_list,container,false);
    }
}
