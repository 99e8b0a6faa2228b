// Stand-in for FancyShowCaseView 1.1+ OnViewInflateListener.
package me.toptas.fancyshowcase.listener;

import android.view.View;

public interface OnViewInflateListener {
    void onViewInflated(View view);
}
