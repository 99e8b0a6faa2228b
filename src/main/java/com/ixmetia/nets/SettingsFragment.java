/*
 * Builds the settings screen. It inflates a data-bound layout, sets each switch, spinner and
 * button from SignalSettings, and writes each change back through the matching SignalSettings
 * setter. Changes that affect other screens are reported to the host activity through the
 * SettingsListener captured in onAttach and cleared in onDetach, so the listener callbacks expect
 * the fragment to be attached. Several buttons open MaterialDialogs whose custom views are filled
 * and wired only after show() or build(). The test-signal button stores a synthetic signal,
 * broadcasts its id and posts a notification. The server-status button lists how recently each
 * server asset was seen.
 */
package com.ixmetia.nets;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ShareCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixmetia.nets.databinding.SettingsBindingBase;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class SettingsFragment extends Fragment {
	/**
	 * Set in onAttach from the host context and nulled in onDetach; the click and change callbacks
	 * below dereference it without a null check.
	 */
	private SettingsListener listener;

	/**
	 * Holds the inflated data-binding object; the listeners reach other views through it after
	 * onCreateView has returned, e.g. brokerSpinner from the open-broker switch.
	 */
	private SettingsBindingBase binding;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			getArguments().getString("param1");
			getArguments().getString("param2");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToParent is false because the fragment framework adds the returned root to the
		// container itself.
		binding = DataBindingUtil.inflate(inflater, R.layout.fragment_settings, container, false);

		final Intent i = new Intent();
		i.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
		// The battery-optimization button is shown only if at least one activity resolves the
		// system settings intent; otherwise it is hidden.
		if (getActivity().getPackageManager().queryIntentActivities(i, 0).size() > 0) {
			binding.batteryOptimizationButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					MaterialDialog.Builder dialog = new MaterialDialog
							.Builder(getContext())
							.title(R.string.batteryOptimization)
							.customView(R.layout.battery_optimization, true)
							.positiveText(R.string.ok)
							.autoDismiss(true);

					// The dialog is shown before its custom view is read, so goToSettings is
					// looked up in the shown dialog's content.
					final MaterialDialog dlg = dialog.show();
					View view = dlg.getCustomView().findViewById(R.id.goToSettings);
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v)
						{
							// Dismissing and starting the settings activity are wrapped so that
							// any Throwable is swallowed; the delayed toast below is scheduled
							// either way.
							try {
								dlg.dismiss();
								getActivity().startActivity(i);
							} catch (Throwable t) {
							}
							// The Handler is created on the click's thread, and the long toast is
							// posted there after a 2000 ms delay.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run()
								{
									Toast.makeText(getContext(), R.string.shortToast, Toast.LENGTH_LONG).show();
								}

							}, 2000);
						}
					});
				}
			});
		} else {
			binding.batteryOptimizationButton.setVisibility(View.GONE);
		}

		SwitchCompat darkModeSwitch = binding.darkModeSwitch;
		// Each switch is set to its stored value before its listener is attached, so this initial
		// setChecked neither writes the setting back nor notifies the host.
		darkModeSwitch.setChecked(SignalSettings.isDarkMode(getContext()));
		darkModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean newState)
			{
				SignalSettings.setDarkMode(getContext(), newState);
				// Changing dark mode tells the host that the theme changed.
				listener.onSettingsChanged(false, false, true);
			}
		});
		SwitchCompat removeSignalsSwitch = binding.removeSignalsSwitch;
		removeSignalsSwitch.setChecked(SignalSettings.isRemoveSignals(getContext()));
		removeSignalsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean newState)
			{
				SignalSettings.setRemoveSignals(getContext(), newState);
				// Removing signals changes the signal list, so the host is told with needSignals
				// true and the other two flags false.
				listener.onSettingsChanged(true, false, false);
			}
		});
		binding.testNotificationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Shows a notification for a dummy signal without storing it, unlike the
				// test-signal button below.
				MyFirebaseMessagingService.showSignalNotification(getContext(), BOSignal.createDummy());
			}
		});
		SwitchCompat muteSignalsSwitch = binding.muteSignalsSwitch;
		muteSignalsSwitch.setChecked(SignalSettings.isMute(getContext()));
		muteSignalsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean newState)
			{
				// Muting is only stored; the host is not notified.
				SignalSettings.setMute(getContext(), newState);
			}
		});
		final SwitchCompat openBrokerSwitch = binding.openBrokerSwitch;
		openBrokerSwitch.setChecked(SignalSettings.isOpenFinmax(getContext()));
		openBrokerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean newState)
			{
				// The switch text and broker spinner visibility follow the new state: off hides
				// the spinner, on shows it.
				SignalSettings.setOpenFinmax(getContext(), newState);
				if (newState == false) {
					binding.brokerSpinner.setVisibility(View.GONE);
					openBrokerSwitch.setText("Notification opens App");
				} else {
					binding.brokerSpinner.setVisibility(View.VISIBLE);
					openBrokerSwitch.setText("Notification opens:");
				}
			}
		});
		// This text is provisional; the block after the source-summary setup overwrites it from
		// the stored value.
		openBrokerSwitch.setText("Notification opens:");
		binding.testSignalButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				HashMap<String, String> signal = new HashMap<>();
				// The current epoch time in whole seconds, as a string, serves as both id and open
				// time; e.g. 12345678 ms becomes "12345".
				String s = (System.currentTimeMillis() / 1000) + "";
				signal.put("id", s);
				signal.put("openTime", s);
				// A random open value in the range [0, 1), stored as its decimal string.
				signal.put("open", ((new Random().nextDouble())) + "");
				signal.put("asset", "TEST SOMETHING");
				signal.put("tf1", "1");
				signal.put("type", "Buy");
				signal.put("forexOrBinary", "Binary");
				signal.put("f", "Bot");
				String id = signal.get("id");
				// integerId comes from SignalSettings.generateUniqueId and is separate from the
				// seconds-based string id.
				signal.put("integerId", SignalSettings.generateUniqueId(getContext()) + "");

				// The signal is stored and marked as the last id before the broadcast is sent, so
				// the id it carries already refers to a saved signal.
				SignalSettings.storeSignal(getContext(), id, signal);
				SignalSettings.setLastId(getContext(), id);

				BOSignal boSignal = new BOSignal(signal);

				// The broadcast carries only the id extra, not the signal's fields.
				Intent boNotificationIntent = new Intent("com.ixmetia.nets.test_notification.notificationreceived");
				boNotificationIntent.putExtra("id", boSignal.id);
				getActivity().sendBroadcast(boNotificationIntent);

				MyFirebaseMessagingService.showSignalNotification(getContext(), boSignal);
			}
		});
		binding.notificationSoundButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// autoDismiss is false so Play can be pressed repeatedly while the dialog stays
				// open; only the positive button dismisses it.
				MaterialDialog.Builder dialog = new MaterialDialog
						.Builder(getContext())
						.title(R.string.notification_sound)
						.customView(R.layout.notification_sound_layout, true)
						.positiveText(R.string.positive)
						.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(MaterialDialog dialog, DialogAction which)
							{
								dialog.dismiss();
							}
						})
						.neutralText(R.string.play)
						.onNeutral(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(MaterialDialog dialog, DialogAction which)
							{
								SignalSettings.playNotificationSound(getActivity());
							}
						})
						.autoDismiss(false);

				MaterialDialog dlg = dialog.show();

				AppCompatSpinner spinner = dlg.getCustomView().findViewById(R.id.spinner);
				// Create an ArrayAdapter using the string array and a default spinner layout
				final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
						R.array.sounds_array, android.R.layout.simple_spinner_item);
				// Specify the layout to use when the list of choices appears
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// Apply the adapter to the spinner
				spinner.setAdapter(adapter);
				spinner.setSelected(false);
				// The stored sound index selects the initial item before the listener is attached;
				// getSoundIndex must return a position within sounds_array.
				spinner.setSelection(SignalSettings.getSoundIndex(getContext()), true);
				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
					{
						// The item's text, not its position, is saved; e.g. picking position 2
						// stores the third string of sounds_array.
						SignalSettings.setSoundName(getContext(), "" + adapter.getItem(pos));
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent)
					{
					}
				});
			}
		}
		);

		binding.clearSignalsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Clearing saves an empty list rather than removing the store, then asks the host
				// to reload signals.
				SignalSettings.saveSignals(getContext(), new ArrayList<BOSignal>());
				listener.onSettingsChanged(true, false, false);
			}
		});
		binding.onBoardingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// This button only asks the host for a refresh through onRefreshRequested.
				listener.onRefreshRequested();
			}
		});
		binding.supportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(getActivity());
				// The message/rfc822 type limits the chooser to apps that handle email messages.
				builder.setType("message/rfc822");
				builder.addEmailTo("support@sample-app.example");
				builder.setSubject("Support request");
				builder.setText("");
				builder.setChooserTitle("Send Email to support");
				builder.startChooser();
			}
		});
		binding.infoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				MaterialDialog.Builder dialog = new MaterialDialog
						.Builder(getContext())
						.title("Info")
						.content("Sample Company\n" +
								"Sample App\n" +
								"Example Street 1\n" +
								"00000 Example City\n" +
								"Example Region - Example Country\n" +
								"\n" +
								"Entwickler: Jane Doe (jane.doe@sample-app.example)\n" +
								"Geschäftsführer John Doe\n" +
								"Handelsregister/Nr.: HRB 00000\n" +
								"Registergericht: Example City")
						.positiveText(R.string.ok);

				dialog.show();
			}
		});

		// The broker spinner is filled from R.array.brokers and preselected from the stored index;
		// as with the sound spinner, the selected item's text is saved as the broker name.
		final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
				R.array.brokers, android.R.layout.simple_spinner_item);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		binding.brokerSpinner.setAdapter(adapter);
		binding.brokerSpinner.setSelected(false);
		binding.brokerSpinner.setSelection(SignalSettings.getBrokerIndex(getContext()), true);
		binding.brokerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
			{
				SignalSettings.setBrokerName(getContext(), "" + adapter.getItem(pos));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
		binding.selectedSignalsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// autoDismiss is false and only the positive button dismisses; each checkbox
				// change is saved at once, so no save step is needed on close.
				MaterialDialog.Builder dialog = new MaterialDialog
						.Builder(getContext())
						.title(R.string.selectedSignals)
						.customView(R.layout.selected_signals, true)
						.positiveText(R.string.positive)
						.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(MaterialDialog dialog, DialogAction which)
							{
								dialog.dismiss();
							}
						})
						.autoDismiss(false);

				MaterialDialog dlg = dialog.show();
				final View dialogView = dlg.getCustomView();
				AppCompatCheckBox checkboxBo = dialogView.findViewById(R.id.bo);
				AppCompatCheckBox checkboxFx = dialogView.findViewById(R.id.fx);

				// Checkboxes are initialised before their listeners are attached, so opening the
				// dialog writes nothing.
				checkboxBo.setChecked(SignalSettings.isReceiveBo(getContext()));
				checkboxFx.setChecked(SignalSettings.isReceiveFx(getContext()));

				checkboxBo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
						SignalSettings.setReceiveBo(getContext(), isChecked);
						// The button label is rebuilt from the stored settings after each change,
						// so it always reflects the saved selection.
						binding.selectedSignalsButton.setText(SignalSettings.getSignalTypesSummary(getContext()));
					}
				});
				checkboxFx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
						SignalSettings.setReceiveFx(getContext(), isChecked);
						binding.selectedSignalsButton.setText(SignalSettings.getSignalTypesSummary(getContext()));
					}
				});
			}
		});
		// The label is set here once from stored values and afterwards kept current by the
		// dialog's checkbox listeners.
		binding.selectedSignalsButton.setText(SignalSettings.getSignalTypesSummary(getContext()));

		binding.selectedSignalsFromButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				MaterialDialog.Builder dialog = new MaterialDialog
						.Builder(getContext())
						.title(R.string.selectedSignalsFrom)
						.customView(R.layout.selected_signals_from, true)
						.positiveText(R.string.positive)
						.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(MaterialDialog dialog, DialogAction which)
							{
								dialog.dismiss();
							}
						})
						.autoDismiss(false);

				MaterialDialog dlg = dialog.show();
				final View dialogView = dlg.getCustomView();
				AppCompatCheckBox checkboxAlgo = dialogView.findViewById(R.id.algorithm);
				AppCompatCheckBox checkboxManual = dialogView.findViewById(R.id.manual);

				// Same pattern as the signal-type dialog: initial state first, then listeners that
				// save and refresh the source summary.
				checkboxManual.setChecked(SignalSettings.isReceiveManual(getContext()));
				checkboxAlgo.setChecked(SignalSettings.isReceiveAlgorithm(getContext()));

				checkboxAlgo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
						SignalSettings.setReceiveAlgorithm(getContext(), isChecked);
						binding.selectedSignalsFromButton.setText(SignalSettings.getSourceSummary(getContext()));
					}
				});
				checkboxManual.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
						SignalSettings.setReceiveManual(getContext(), isChecked);
						binding.selectedSignalsFromButton.setText(SignalSettings.getSourceSummary(getContext()));
					}
				});
			}
		});
		binding.selectedSignalsFromButton.setText(SignalSettings.getSourceSummary(getContext()));

		// Applies the stored open-broker state to spinner visibility and switch text, the same
		// rule the switch listener applies on change.
		if (!SignalSettings.isOpenFinmax(getContext())) {
			binding.brokerSpinner.setVisibility(View.GONE);
			openBrokerSwitch.setText("Notification opens App");
		} else {
			binding.brokerSpinner.setVisibility(View.VISIBLE);
			openBrokerSwitch.setText("Notification opens:");
		}

		binding.serverStatusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// A new ServerStatus is created per click; the dialog is built in the
				// onServersChanged callback rather than here.
				ServerStatus serverStatus = new ServerStatus();

				serverStatus.handleSnapshot(new ServerStatus.ServerListener() {
					@Override
					public void onServersChanged(HashMap<String, ServerStatus.Server> servers)
					{
						MaterialDialog.Builder builderServerStatus = new MaterialDialog.Builder(getActivity());

						builderServerStatus.customView(R.layout.serverstatus, true)
								.positiveText("OK");

						// build() is used instead of show() so the rows are added to the custom
						// layout before the dialog appears at the end.
						final MaterialDialog dialog = builderServerStatus.build();
						// The serverstatus layout's root must be a LinearLayout, or this cast
						// throws ClassCastException.
						LinearLayout ll = (LinearLayout) dialog.getCustomView();

						// One heading row per server, followed by one indented monospace row per
						// asset of that server.
						for (Map.Entry<String, ServerStatus.Server> entry : servers.entrySet()) {
							TextView tv = new TextView(getContext());
							tv.setText(entry.getValue().name + ":");
							tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

							ll.addView(tv);

							for (ServerAsset asset : entry.getValue().serverAssets) {
								tv = new TextView(getContext());
								tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
								String status = "HEALTHY";
								// asset.time is parsed as whole seconds and multiplied by 1000 to
								// compare with the millisecond clock.
								long time = Long.valueOf(asset.time) * 1000;
								long currentTime = System.currentTimeMillis();

								tv.setTextColor(getContext().getResources().getColor(R.color.bo_green));
								tv.setPadding(20, 0, 0, 0);

								// Rows start green as HEALTHY; over 15 minutes (900000 ms) old
								// turns them yellow as ATTENTION, and the later 60 minute (3600000
								// ms) check overrides to red DOWN. E.g. 20 minutes old gives
								// ATTENTION, 90 minutes old gives DOWN.
								if (currentTime - time > 1000 * 60 * 15) {
									tv.setTextColor(getContext().getResources().getColor(R.color.bo_yellow));
									status = "ATTENTION";
								}

								if (currentTime - time > 1000 * 60 * 60) {
									tv.setTextColor(getContext().getResources().getColor(R.color.bo_red));
									status = "DOWN";
								}

								// Asset names ending in "bo" are shown by their first 6
								// characters, e.g. "EURUSDbo" as "EURUSD"; other names are shown
								// whole.
								tv.setText((asset.asset.endsWith("bo") ? asset.asset.substring(0, 6) : asset.asset)
										+ ":    " + status + "   (last seen: " + SignalSettings.getShortTimeFormat().format(new Date(time)) + ")");
								tv.setTypeface(Typeface.MONOSPACE);

								ll.addView(tv);
							}
						}
						// Each call of onServersChanged builds and shows a new dialog.
						dialog.show();
					}
				});
			}
		});

		binding.versionText.setText("Version: 1.4.2.4");
		binding.versionText.setTextColor(getContext().getResources().getColor(R.color.bo_green));

		// The purchases button is visible only when SignalSettings.hasAccess is true; its click
		// calls onClearRequested on the host.
		if (SignalSettings.hasAccess(getContext())) {
			binding.purchasesButton.setVisibility(View.VISIBLE);
		} else {
			binding.purchasesButton.setVisibility(View.GONE);
		}

		binding.purchasesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				listener.onClearRequested();
			}
		});

		// The bound root is returned for the fragment framework to attach.
		return binding.getRoot();
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// The host must implement SettingsListener; any other context makes onAttach throw a
		// RuntimeException.
		if (context instanceof SettingsListener) {
			listener = (SettingsListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Drops the reference to the host so the detached fragment no longer holds the activity.
		listener = null;
	}
}
