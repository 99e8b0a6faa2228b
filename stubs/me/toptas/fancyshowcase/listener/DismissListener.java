// Stand-in for FancyShowCaseView 1.1+ DismissListener.
package me.toptas.fancyshowcase.listener;

public interface DismissListener {
    void onDismiss(String id);

    void onSkipped(String id);
}
