/*
 * Handles Next on the pre-tutorial overlay by removing that overlay's view and starting the row's
 * go/cancel tutorial step for the same signal.
 */
package com.ixmetia.nets;

import android.view.View;

class NextClickListener implements View.OnClickListener {
    final PreTutorialCallback callback;

    NextClickListener(PreTutorialCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        callback.showcases[0].removeView();
        callback.holder.showGoCancelTutorial(callback.signal);
    }
}
