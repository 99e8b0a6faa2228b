package com.ixmetia.nets;

/**
 * Callbacks from SettingsFragment to its host. The host context must implement this interface, or
 * onAttach throws.
 */
public interface SettingsListener {
	/**
	 * The flags tell the host which data needs reloading after a settings change.
	 */
	void onSettingsChanged(boolean needSignals, boolean needOnBoarding, boolean needHistoryReload);

	void onRefreshRequested();

	void onClearRequested();
}
