package com.ixmetia.nets;

/**
 * Callbacks from SettingsFragment to its host. The host context must implement this interface, or
 * onAttach throws.
 */
public interface SettingsListener {
	/**
	 * The flags tell the host which data needs reloading, or that the theme changed, after a settings
	 * change.
	 */
	void onSettingsChanged(boolean needSignals, boolean needOnBoarding, boolean themeChanged);

	void onRefreshRequested();

	void onClearRequested();
}
