/*
 * Lists stored trading signals in a RecyclerView and runs a chained tutorial and an in-app
 * purchase. Each row holder rebinds itself about once a second through a Timer whose task posts
 * back through the static mainHandler, while a 60-second loop on handler refreshes the whole list
 * between onResume and onPause. The tutorial starts in showStartTutorial: showTestSignal stores a
 * manual pre signal, binding that row opens the first overlay, and each overlay's Next or
 * dismissal leads on to the go/cancel step, the algorithm step and finally the purchase overlay.
 * Each tutorial step stores a signal through SignalSettings, broadcasts the notification-received
 * action and shows a notification. State shared with other classes goes through statics:
 * onCreateView sets MainActivity.bannerView, and onAttach sets
 * MyFirebaseMessagingService.mainController.
 */
package com.ixmetia.nets;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import me.toptas.fancyshowcase.FocusShape;

public class SignalsFragment extends BaseFragment{
    /**
     * Used only for the 60-second whole-list refresh, so clearing it in onPause stops that loop
     * and nothing else.
     */
    final Handler handler = new Handler();
    RecyclerView recyclerView = null;
    SignalAdapter adapter = null;
    private ViewGroup rootView = null;
    private TextView waitingText;

    /**
     * Kept separate from handler: onPause clears only handler, so row refreshes and delayed
     * tutorial starts posted here outlive a pause, and bind returns early once the fragment has no
     * context.
     */
    static Handler mainHandler = new Handler();


    /**
     * Row holder that also owns its refresh timer and the tutorial overlay anchored on its row;
     * nextButton and tutorialText are set by the overlays' inflate callbacks, not by the
     * constructor.
     */
    class SignalViewHolder extends RecyclerView.ViewHolder {
        TextView numberText;
        TextView assetText;
        TextView priceText;
        TextView fromText;
        TextView timeText;
        TextView tutorialText;
        TextView directionText;
        TextView timeFrameText;
        ImageView arrowImage;
        private final ImageView signalTypeImage;
        Button nextButton;
        /**
         * Last adapter position passed to bind; SignalRefreshTask rebinds with it, so the row
         * number stays the same between refreshes.
         */
        private int position;
        /**
         * Each holder keeps at most one pending Timer, because bind cancels the previous one
         * before it schedules another.
         */
        Timer timer = null;
        /**
         * Null until the first bind, and while it is null the refresh task skips the rebind.
         */
        BOSignal signal = null;
        /**
         * The overlay this holder built most recently; showPreTutorial checks whether it is still
         * attached before it adds another.
         */
        me.toptas.fancyshowcase.FancyShowCaseView showcase = null;

        public SignalViewHolder(View itemView) {
            super(itemView);
            numberText = itemView.findViewById(R.id.number);
            assetText = itemView.findViewById(R.id.asset);
            priceText = itemView.findViewById(R.id.price);
            fromText = itemView.findViewById(R.id.from);
            timeText = itemView.findViewById(R.id.time);
            directionText = itemView.findViewById(R.id.direction);
            timeFrameText = itemView.findViewById(R.id.timefFrame);
            arrowImage = itemView.findViewById(R.id.arrow);
            signalTypeImage = itemView.findViewById(R.id.signalType);
        }

        /**
         * Runs once per schedule on the Timer's own background thread, so it hands the rebind to
         * mainHandler instead of touching views; that rebind schedules the next task, which gives
         * a refresh about every second.
         */
        class SignalRefreshTask extends TimerTask {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (signal != null)
                            bind(position, signal);
                    }
                });
            }
        }

        /**
         * First tutorial overlay, for a "pre" tutorial signal. The one-element array lets the
         * callback reach the showcase, which only exists after builder.build() returns.
         */
        private void showPreTutorial(BOSignal signal) {
            // The row rebinds about every second; while this holder's overlay is shown, no other
            // is added.
            if (showcase != null && showcase.getParent() != null) {
                return;
            }
            final me.toptas.fancyshowcase.FancyShowCaseView[] showcases = new me.toptas.fancyshowcase.FancyShowCaseView[1];
            // closeOnTouch(false) keeps touches from closing this overlay, so it ends only through
            // Next, whose listener removes the view and moves on to the go/cancel step.
            me.toptas.fancyshowcase.FancyShowCaseView.Builder builder = new me.toptas.fancyshowcase.FancyShowCaseView.Builder((Activity)SignalsFragment.this.getContext())
                    .focusOn(itemView)
                    // dark grey
                    .backgroundColor(Color.DKGRAY)
                    .customView(R.layout.tutorial_pre, new PreTutorialCallback(this, showcases, signal))
                    .closeOnTouch(false)
                    .focusShape(FocusShape.ROUNDED_RECTANGLE);
            // Also kept in the holder field, so on the next rebind the guard above sees this
            // overlay as attached.
            showcase = showcases[0] = builder.build();
            showcases[0].show();
        }

        /**
         * Third tutorial step: it clears tutorial signals, stores a tutorial signal marked manual
         * "false" under the same id, announces it and opens an overlay with the robot image.
         */
        private void showAlgorithmTutorial(BOSignal signal) {
            // Runs before storeSignal, so the entry written below is not caught by this removal.
            SignalSettings.removeTutorialSignals(SignalsFragment.this.getContext());

            HashMap<String, String> map = new HashMap<String, String>();

            map.put("id", signal.id);
            map.put("openTime", signal.openTime);

            // The open price is a random value in [0, 1), because a tutorial signal has no real
            // quote.
            double open = new Random().nextDouble();
            map.put("open", "" + open);

            map.put("asset", "EURUSDbo");
            map.put("tf1", "1");
            map.put("type", "Buy");
            map.put("manual", "false");
            map.put("f", "Tutorial");
            map.put("forexOrBinary", "Binary");

            // Read back from the map, so id equals signal.id, and the stored entry keeps the
            // incoming signal's integerId.
            final String id = map.get("id");
            map.put("integerId", "" + signal.integerId);

            SignalSettings.storeSignal(SignalsFragment.this.getContext(), id, map);
            SignalSettings.setLastId(SignalsFragment.this.getContext(), id);

            // The broadcast carries only the id, and the notification below is built from the
            // incoming BOSignal object, not from the map just stored.
            Intent intent = new Intent("com.ixmetia.nets.test_notification.notificationreceived");
            intent.putExtra("id", signal.id);
            SignalsFragment.this.getActivity().sendBroadcast(intent);

            MyFirebaseMessagingService.showSignalNotification(SignalsFragment.this.getContext(), signal);

            me.toptas.fancyshowcase.FancyShowCaseView.Builder builder =
                    new me.toptas.fancyshowcase.FancyShowCaseView.Builder((Activity) SignalsFragment.this.getContext())
                            .closeOnTouch(true)
                            .focusOn(itemView)
                            // dark grey
                            .backgroundColor(Color.DKGRAY)
                            .customView(R.layout.tutorial_pre, new me.toptas.fancyshowcase.listener.OnViewInflateListener() {
                                @Override
                                public void onViewInflated(View view) {
                                    // Reuses the tutorial_pre layout and stores its Next and text
                                    // views on the holder as PreTutorialCallback does, but here it
                                    // fills the image and its caption and makes both visible.
                                    nextButton = view.findViewById(R.id.next);
                                    tutorialText = view.findViewById(R.id.text);
                                    ((TextView) view.findViewById(R.id.text)).setText(R.string.tutorial_roboter);

                                    ((TextView) view.findViewById(R.id.imageText)).setText(R.string.tutorial_roboter_image_text);
                                    ((ImageView) view.findViewById(R.id.image)).setImageResource(R.drawable.signal_roboter);
                                    ((ImageView) view.findViewById(R.id.image)).setVisibility(View.VISIBLE);
                                    ((TextView) view.findViewById(R.id.imageText)).setVisibility(View.VISIBLE);

                                    // Next is made unclickable here, so this overlay can only be
                                    // left through dismissal, which runs onDismiss().
                                    view.findViewById(R.id.next).setClickable(false);
                                }
                            })
                            .dismissListener(new me.toptas.fancyshowcase.listener.DismissListener() {
                                // Skipping does nothing, so the purchase step follows only a
                                // dismissal.
                                @Override
                                public void onSkipped(String id) {
                                }

                                @Override
                                public void onDismiss(String id) {
                                    showPurchaseTutorial();
                                }
                            })
                            .focusShape(FocusShape.ROUNDED_RECTANGLE);

            // Replaces the holder's showcase reference, so showPreTutorial's attached-check now
            // tests this overlay.
            showcase = builder.build();

            showcase.show();
        }


        /**
         * Middle tutorial step. It overwrites the stored signal under the same id with a manual
         * entry; dismissing this overlay moves on to showAlgorithmTutorial.
         */
        public void showGoCancelTutorial(BOSignal signal) {
            HashMap<String, String> map = new HashMap<String, String>();

            map.put("id", signal.id);
            map.put("openTime", signal.openTime);

            double open = new Random().nextDouble();
            map.put("open", "" + open);

            map.put("asset", "EURUSDbo");
            map.put("tf1", "1");
            map.put("type", "Buy");
            map.put("signaltype", "go");
            map.put("signalType", "cancel");
            // manual "true" keeps the entry on bind's manual branch, where the parsed signalType
            // picks the PREPARE, GO or CANCEL label.
            map.put("manual", "true");
            map.put("f", "Tutorial");
            map.put("forexOrBinary", "Binary");

            final String id = map.get("id");
            map.put("integerId", "" + signal.integerId);

            SignalSettings.storeSignal(SignalsFragment.this.getContext(), id, map);
            SignalSettings.setLastId(SignalsFragment.this.getContext(), id);

            Intent intent = new Intent("com.ixmetia.nets.test_notification.notificationreceived");
            intent.putExtra("id", signal.id);
            SignalsFragment.this.getActivity().sendBroadcast(intent);

            MyFirebaseMessagingService.showSignalNotification(SignalsFragment.this.getContext(), signal);


            // Same tutorial_pre layout as the pre step; the image and caption are hidden
            // explicitly here because the layout also carries the image that the algorithm step
            // shows.
            me.toptas.fancyshowcase.FancyShowCaseView.Builder builder =
                    new me.toptas.fancyshowcase.FancyShowCaseView.Builder((Activity) SignalsFragment.this.getContext())
                            .closeOnTouch(true)
                            .focusOn(itemView)
                            // dark grey
                            .backgroundColor(Color.DKGRAY)
                            .customView(R.layout.tutorial_pre, new me.toptas.fancyshowcase.listener.OnViewInflateListener() {
                                @Override
                                public void onViewInflated(View view) {
                                    nextButton = view.findViewById(R.id.next);
                                    tutorialText = view.findViewById(R.id.text);
                                    ((TextView) view.findViewById(R.id.text)).setText(R.string.tutorial_goCancel);

                                    ((ImageView) view.findViewById(R.id.image)).setVisibility(View.GONE);
                                    ((TextView) view.findViewById(R.id.imageText)).setVisibility(View.GONE);

                                    view.findViewById(R.id.next).setClickable(false);
                                }
                            })
                            .dismissListener(new me.toptas.fancyshowcase.listener.DismissListener() {
                                @Override
                                public void onSkipped(String id) {
                                }

                                @Override
                                public void onDismiss(String id) {
                                    // signal is the method parameter captured by this listener, so
                                    // the algorithm step gets the same object this step received.
                                    showAlgorithmTutorial(signal);
                                }
                            })
                            .focusShape(FocusShape.ROUNDED_RECTANGLE);

            showcase = builder.build();

            showcase.show();
        }


        /**
         * Fills one row from a signal and restarts its refresh; the adapter calls it, and
         * SignalRefreshTask calls it again with the saved position and signal.
         */
        public void bind(int position, BOSignal signal) {
            // A Timer post can arrive after the fragment has detached, and the getResources calls
            // below need an attached fragment, so the method stops here.
            if (SignalsFragment.this.getContext() == null) {
                return;
            }

            if (signal.isManualBoolean()) {
                signalTypeImage.setImageResource(R.drawable.signal_person);
            } else {
                signalTypeImage.setImageResource(R.drawable.signal_roboter);
            }

            // Saved for SignalRefreshTask, which rebinds with exactly these two values.
            this.position = position;
            this.signal = signal;

            timeText.setVisibility(View.VISIBLE);
            timeFrameText.setVisibility(View.VISIBLE);

            // Rows are numbered from 1, so position 0 shows "1.".
            numberText.setText((position + 1) + ".");
            assetText.setText(signal.getAssetReadable(SignalsFragment.this.getContext()));

            priceText.setText("Open: " + signal.getOpen());
            // Reset to visible on every bind because recycled holders may still carry GONE from a
            // pre or cancel row.
            priceText.setVisibility(View.VISIBLE);

            // Only manual signals with a signalType get a PREPARE, GO or CANCEL prefix; any other
            // type keeps the plain asset name.
            if (signal.isManualBoolean()) {
                if (signal.signalType != null) {
                    if (signal.signalType.equals("pre")) {
                        priceText.setVisibility(View.GONE);
                        assetText.setText("PREPARE: " + signal.getAssetReadable(SignalsFragment.this.getContext()));
                        // signal.f must not be null on this path because it is lowercased. The
                        // delayed start is posted on every bind, roughly once per second, and the
                        // attached-check in showPreTutorial limits it to one overlay.
                        if (signal.f.toLowerCase().contains("tutorial")) {
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showPreTutorial(signal);
                                }
                            }, 1000);
                        }
                    } else if (signal.signalType.equals("go")) {
                        priceText.setText("Open: " + signal.getOpen());
                        assetText.setText("GO: " + signal.getAssetReadable(SignalsFragment.this.getContext()));
                    } else if (signal.signalType.equals("cancel")) {
                        assetText.setText("CANCEL: " + signal.getAssetReadable(SignalsFragment.this.getContext()));
                        priceText.setText("CANCEL");

                        priceText.setVisibility(View.GONE);
                    }
                }
            }

            fromText.setText(signal.f);

            directionText.setText(signal.getType());

            timeFrameText.setText(signal.getTimeframeString());

            // Buy or sell?
            if (signal.isBuy()) {
                // Buy
                arrowImage.setImageResource(R.drawable.arrow_up_svg);
                directionText.setTextColor(SignalsFragment.this.getResources().getColor(R.color.bo_green));
            } else {
                // Sell
                arrowImage.setImageResource(R.drawable.arrow_down_svg);
                directionText.setTextColor(SignalsFragment.this.getResources().getColor(R.color.bo_red));
            }

            // Updating the remaining time every second
            if (this.timer != null)
                this.timer.cancel();

            // Old signals get no new timer, so their rows stop refreshing until the adapter binds
            // them again.
            if (!signal.isOld()) {
                this.timer = new Timer();
                this.timer.schedule(new SignalRefreshTask(), 1000);
            }

            // Non-binary signals show stop loss and take profit in place of the timeframe; a type
            // containing "stop" prefixes the asset with STOP:, and a null type replaces the asset
            // text.
            if (!signal.isBo()) {
                // Forex signal
                timeFrameText.setText("Stop loss @" + signal.getStopLoss() + "\nTake profit @" + signal.getTakeProfit());
                if (signal.type != null) {
                    if (signal.type.contains("stop")) {
                        assetText.setText("STOP: " + signal.getAssetReadable(SignalsFragment.this.getContext()));
                    }
                }
                else
                    assetText.setText("No signal type");
            } else {
                timeFrameText.setText(signal.getTimeframeString());
            }

            if (!signal.isOld()) {
                // Remaining time is counted in whole seconds by integer division, so 90,500 ms to
                // expiry gives 90.
                timeText.setText(signal.getTimeframeString() +
                        " (" + ((signal.getExpiryTimeLong() - System.currentTimeMillis()) / 1000) +
                        " secs)" );
            }

            // openTime is kept in seconds (showTestSignal writes currentTimeMillis()/1000), so it
            // is multiplied by 1000 to get the milliseconds the formatter expects.
            timeText.setText("Signal received: " + SignalSettings.getDateTimeFormat().format((signal.getOpenTimeLong() * 1000)));
        }
    }


    /**
     * Adapter over a list loaded from SignalSettings; reloadSignals swaps in a fresh list, and
     * removeSignal edits that list in place by index.
     */
    class SignalAdapter extends RecyclerView.Adapter<SignalViewHolder> {
        private ArrayList<BOSignal> signals = new ArrayList<BOSignal>();

        public SignalAdapter(ArrayList<BOSignal> signals) {
            this.signals = signals;
        }

        @Override
        public void onBindViewHolder(SignalViewHolder holder, int position) {
            holder.bind(position, signals.get(position));
        }

        @Override
        public int getItemCount() {
            return signals.size();
        }

        @Override
        public SignalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row itself; parent is passed
            // so the row's layout params are resolved against it.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bosignal, parent, false);
            return new SignalViewHolder(view);
        }

        public void reloadSignals(Context context) {
            // Replaced before the removal pass, so removeSignal edits this fresh list and not the
            // previous one.
            this.signals = SignalSettings.loadSignals(context);

            // The stale-signal pass runs only when this setting is on; otherwise every loaded
            // signal stays listed.
            if (SignalSettings.isRemoveSignals(context)) {
                // Remove old signals
                for (int i = this.signals.size() - 1; i >= 0; i--)
                {
                    // The loop walks from the last index down, so a removal shifts only entries
                    // that have already been checked.
                    BOSignal signal = this.signals.get(i);

                    if (removeSignalIfDue(signal)) {
                        SignalSettings.removeSignal(SignalsFragment.this.getContext(), signal);
                    }
                }
            }

            // Full refresh because the list object was replaced, not edited position by position.
            notifyDataSetChanged();
        }
    }

    /**
     * Queries details for one in-app product through the static MainActivity.billingClient, which
     * must be non-null by then; a progress dialog covers the asynchronous wait and is closed in
     * the callback before either outcome is shown.
     */
    private void purchaseProduct(String productId) {
        List<String> skuList = new ArrayList<> ();
        skuList.add(productId);
        com.android.billingclient.api.SkuDetailsParams.Builder params = com.android.billingclient.api.SkuDetailsParams.newBuilder();
        params.setSkusList(skuList);
        // set setType() as SkuDetailsParams.SkuType.SUBS for subscriptions
        params.setType("inapp");

        final ProgressDialog progressDialog;
        progressDialog = new ProgressDialog(SignalsFragment.this.getActivity());
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        MainActivity.billingClient.querySkuDetailsAsync(params.build(), new com.android.billingclient.api.SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<com.android.billingclient.api.SkuDetails> skuDetailsList) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                Log.d("SignalsFragment","onSkuDetailsResponse() called with: responseCode = [" + responseCode + "], skuDetailsList = [" + skuDetailsList + "]");

                // Code 0 is the billing library's OK. Only a detail whose sku is "onetime_one"
                // opens the purchase dialog, so an OK reply without that sku shows nothing at all.
                if (responseCode == 0 && skuDetailsList != null) {
                    for (com.android.billingclient.api.SkuDetails skuDetails : skuDetailsList) {
                        String sku = skuDetails.getSku();
                        String price = skuDetails.getPrice();
                        if ("onetime_one".equals(sku)) {
                            showPurchaseDialog(skuDetails);
                        }
                    }
                } else {
                    // Any other code, or a null list, shows this error dialog with the code
                    // appended.
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(SignalsFragment.this.getActivity());
                    builder.title("Purchase error");
                    builder.content("Something didn't work please try again in a minute, possible reasons:\n- No internet connection\n- No Google Account set in Google Play\n- No Payment method set up in Google Play\n\nError Code: " + responseCode);
                    builder.positiveText(R.string.ok);
                    builder.show();
                }
            }
        });
    }

    /**
     * Shows the fetched product's title, description and price; Purchase starts the Play billing
     * flow for that sku as an in-app item, and Cancel has no callback of its own.
     */
    private void showPurchaseDialog(com.android.billingclient.api.SkuDetails skuDetails) {
        final com.android.billingclient.api.SkuDetails details = skuDetails;
        MaterialDialog.Builder builder = new MaterialDialog.Builder(SignalsFragment.this.getActivity());
        builder.title(details.getTitle());
        builder.content(details.getDescription() + " " + details.getPrice());
        builder.positiveText(R.string.purchase);
        builder.negativeText(R.string.cancel);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                com.android.billingclient.api.BillingFlowParams.Builder flowParamsBuilder = com.android.billingclient.api.BillingFlowParams.newBuilder();
                flowParamsBuilder.setSku(details.getSku());
                flowParamsBuilder.setType("inapp");
                com.android.billingclient.api.BillingFlowParams flowParams = flowParamsBuilder.build();
                MainActivity.billingClient.launchBillingFlow(SignalsFragment.this.getActivity(), flowParams);
            }
        });
        builder.show();
    }

    /**
     * Clears tutorial signals on the messaging service's handler and reloads the list. It then
     * shows the purchase overlay, whose dismissal shows the subscription layout only when no
     * purchase exists.
     */
    private void showPurchaseTutorial() {
        // Posting only queues the removal and reload, while the overlay below is built right away,
        // so the overlay can appear before the list changes.
        MyFirebaseMessagingService.handler.post(new Runnable() {
            @Override
            public void run() {
                SignalSettings.removeTutorialSignals(getContext());
                updateWaitingText();
            }
        });

        // This overlay has no focusOn, closes on any touch, and its inflate listener leaves the
        // tutorial_purchases layout as inflated.
        me.toptas.fancyshowcase.FancyShowCaseView.Builder builder =
                new me.toptas.fancyshowcase.FancyShowCaseView.Builder((Activity) getContext())
                        .customView(R.layout.tutorial_purchases, new me.toptas.fancyshowcase.listener.OnViewInflateListener() {
                            @Override
                            public void onViewInflated(View view) {
                            }
                        })
                        .focusShape(FocusShape.ROUNDED_RECTANGLE)
                        .closeOnTouch(true)
                        .dismissListener(new me.toptas.fancyshowcase.listener.DismissListener() {
                            @Override
                            public void onDismiss(String id) {
                                // Tutorial signals are cleared a second time when the overlay
                                // closes, and the list and waiting text are then refreshed again.
                                SignalSettings.removeTutorialSignals(getContext());
                                updateWaitingText();
                                if (!SignalSettings.hasPurchase(getActivity()))
                                    MainActivity.bannerView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onSkipped(String id) {
                            }
                        });
        // The built showcase is stored in no field, so only its own dismissal closes it.
        builder.build().show();
    }

    /**
     * Needs onCreateView to have run, since rootView is null before that.
     */
    public void showSubscriptionLayout() {
        rootView.findViewById(R.id.subscriptionLayout).setVisibility(View.VISIBLE);
    }

    /**
     * Entry point of the tutorial. The overlay closes only through its Next or Skip button, and
     * the one-element array lets their listeners, created before build(), reach the built
     * showcase.
     */
    public void showStartTutorial() {
        final me.toptas.fancyshowcase.FancyShowCaseView[] showcases = new me.toptas.fancyshowcase.FancyShowCaseView[1];
        me.toptas.fancyshowcase.FancyShowCaseView.Builder builder =
                new me.toptas.fancyshowcase.FancyShowCaseView.Builder((Activity) getContext())
                        .closeOnTouch(false)
                        .customView(R.layout.tutorial_start, new me.toptas.fancyshowcase.listener.OnViewInflateListener() {
                            @Override
                            public void onViewInflated(View view) {
                                view.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Next hides the overlay and writes the test signal whose
                                        // row then starts the pre tutorial.
                                        showcases[0].hide();
                                        showTestSignal();
                                    }
                                });
                                view.findViewById(R.id.skip).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Skip ends the tutorial here; like the last purchase
                                        // step, it reveals the subscription layout only when no
                                        // purchase exists.
                                        showcases[0].hide();

                                        if (!SignalSettings.hasPurchase(getActivity()))
                                            MainActivity.bannerView.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        })
                        .focusShape(FocusShape.ROUNDED_RECTANGLE);
        // Set after build() and before show(), so showcases[0] is already set when either button
        // can be tapped.
        showcases[0] = builder.build();
        showcases[0].show();
    }


    /**
     * Stores a manual pre tutorial signal and announces it like a received one; the pre type and
     * the "Tutorial" source are what bind checks before it opens the first overlay.
     */
    public void showTestSignal() {
        HashMap<String, String> map = new HashMap<String, String>();

        // The id is the current time in whole seconds and also serves as openTime, so 12,345,678
        // ms makes both "12345".
        String id = "" + (System.currentTimeMillis() / 1000);
        map.put("id", id);
        map.put("openTime", id);
        map.put("asset", "EURUSDbo");
        map.put("tf1", "1");
        map.put("type", "Buy");
        map.put("signaltype", "pre");
        map.put("manual", "true");
        map.put("f", "Tutorial");
        map.put("forexOrBinary", "binary");

        final String lastId = map.get("id");

        // integerId comes from generateUniqueId, not from the string id.
        map.put("integerId", "" + SignalSettings.generateUniqueId(getContext()));

        // Stored before the broadcast and the notification, so the entry already exists in storage
        // when they go out.
        SignalSettings.storeSignal(getContext(), lastId, map);
        SignalSettings.setLastId(getContext(), lastId);

        // Built from the same map that was just stored.
        BOSignal signal = new BOSignal(map);

        Intent intent = new Intent("com.ixmetia.nets.test_notification.notificationreceived");
        intent.putExtra("id", signal.id);
        getActivity().sendBroadcast(intent);


        MyFirebaseMessagingService.showSignalNotification(getContext(), signal);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = (ViewGroup) inflater
                .inflate(R.layout.signals_fragment, container, false);

        waitingText = rootView.findViewById(R.id.waitingText);

        // Set the version in the waiting text view
        waitingText.setText("Waiting for signals\nVersion: 1.4.2.4");

        // The button always requests "onetime_one", the same sku that purchaseProduct's callback
        // filters on.
        rootView.findViewById(R.id.purchaseNets).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseProduct("onetime_one");
            }
        });

        recyclerView = rootView.findViewById(R.id.recyclerView);

        // Signals are loaded here when the view is built; updateWaitingText and removeSignal
        // change the adapter's list afterwards.
        adapter = new SignalAdapter(SignalSettings.loadSignals(getContext()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // 12 dp side margins and a 1 dp line in the configured divider color, drawn under each
        // row.
        recyclerView.addItemDecoration(new SpacingItemDecoration(getContext(),
                SignalSettings.getDividerColor(getContext()),
                SignalSettings.dpToPx(12),
                SignalSettings.dpToPx(1)));

        if (SignalSettings.hasPurchase(getActivity())) {
            rootView.findViewById(R.id.subscriptionLayout).setVisibility(View.GONE);
        }

        // Published as a static so the tutorial dismiss and skip handlers can reveal the
        // subscription layout; it is reassigned on every onCreateView.
        MainActivity.bannerView = rootView.findViewById(R.id.subscriptionLayout);

        // Without a last id the list is not reloaded here, so waitingText keeps its layout
        // visibility and the stale-signal pass in reloadSignals does not run.
        if (SignalSettings.getLastId(getActivity()) != null)
            updateWaitingText();

        return rootView;
    }

    /**
     * Reloads from storage and shows the waiting text only for an empty list; it uses adapter and
     * waitingText, so it must not run before onCreateView.
     */
    void updateWaitingText() {
        adapter.reloadSignals(getContext());
        if (adapter.getItemCount() > 0) {
            waitingText.setVisibility(View.GONE);
        } else {
            waitingText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Stops the refresh loop; onResume starts it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        // A null token removes every callback and message on handler, which includes the repeating
        // runnable from onResume.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebinds visible rows at once, so their texts are current straight after a pause.
        adapter.notifyDataSetChanged();

        // Cleared first so that repeated onResume calls never leave two loops running.
        handler.removeCallbacksAndMessages(null);

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Reposts itself before refreshing, so the loop keeps running every 60 seconds
                // until onPause clears handler.
                handler.postDelayed(this, 60000); // refresh the list every 60 sec
                adapter.notifyDataSetChanged();
            }
        };
        handler.postDelayed(runnable, 60000); // first refresh after 60 sec
    }

    /**
     * Storage reports the removed index, or -1 when the signal was not stored; any index from 0
     * is removed from the adapter's list.
     */
    private void removeSignal(BOSignal signal) {
        int removePosition = SignalSettings.removeSignal(getContext(), signal);
        if (removePosition >= 0) {
            // The stored index is used directly on adapter.signals, so that list must be in the
            // same order as the stored one, as it is right after reloadSignals loads it.
            adapter.signals.remove(removePosition);
            adapter.notifyItemRemoved(removePosition);
            // Later rows take their "n." label from their position, so they are rebound: removing
            // index 1 of four leaves three, and the former third row now reads "2.".
            adapter.notifyItemRangeChanged(removePosition, adapter.getItemCount());
        }

        if (adapter.getItemCount() > 0) {
            waitingText.setVisibility(View.GONE);
        } else {
            waitingText.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Returns true when removeNow() reports the signal as due, after removeSignal has removed it
     * from storage and from the adapter list.
     */
    private boolean removeSignalIfDue(BOSignal s) {
        if (s.removeNow()) {
            // Need to remove signal
            removeSignal(s);

            return true;
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement SettingsListener; any other context makes attach fail with a
        // RuntimeException.
        if (context instanceof SettingsListener) {
            SettingsListener settingsListener = (SettingsListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

        // Registers this fragment as the messaging service's static controller, so the instance
        // attached last is the one referenced.
        MyFirebaseMessagingService.mainController = this;
    }
}
