package com.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments. The host activity calls registerHandler when the fragment's tab
 * comes to the front, because the screens in between register their own handler on NetManage.
 */
public class MaBaseFragment extends Fragment {

    /**
     * Fragments that receive device replies override this to register their handler with
     * NetManage; the others have nothing to register.
     */
    public void registerHandler() {
    }
}
