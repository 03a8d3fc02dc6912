/*
 * Empty Fragment subclass from the support library that adds no behaviour of its own.
 */
package com.fenmenix.phoneclassroom.base;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
