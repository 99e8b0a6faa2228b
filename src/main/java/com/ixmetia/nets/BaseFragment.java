/*
 * Common Fragment base type that SignalHistoryFragment extends, adding no behaviour of its own.
 */
package com.ixmetia.nets;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment
{
}
