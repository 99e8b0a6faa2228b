/*
 * Fills in the first tutorial overlay once its custom layout inflates: it stores the overlay's
 * Next button and text on the row holder, sets the pre-tutorial text and wires Next to
 * NextClickListener.
 */
package com.ixmetia.nets;

import android.view.View;
import android.widget.TextView;

class PreTutorialCallback implements me.toptas.fancyshowcase.listener.OnViewInflateListener {
    final SignalsFragment.SignalViewHolder holder;
    final me.toptas.fancyshowcase.FancyShowCaseView[] showcases;
    final BOSignal signal;

    PreTutorialCallback(SignalsFragment.SignalViewHolder holder, me.toptas.fancyshowcase.FancyShowCaseView[] showcases, BOSignal signal) {
        this.holder = holder;
        this.showcases = showcases;
        this.signal = signal;
    }

    @Override
    public void onViewInflated(View view) {
        holder.nextButton = view.findViewById(R.id.next);
        holder.tutorialText = view.findViewById(R.id.text);
        ((TextView) view.findViewById(R.id.text)).setText(R.string.tutorial_pre);

        // Passing this gives the listener the holder, the signal and the showcases array that
        // showPreTutorial fills after build().
        view.findViewById(R.id.next).setOnClickListener(new NextClickListener(this));
    }
}
