/*
 * Adds no behaviour to the support-library Fragment; ContentFragment extends it.
 */
package com.selnevo.app88.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

}
