package com.ixmetia.nets;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.Collections;

/**
 * RecyclerView adapter over a list of BOSignal. The list is replaced, not copied, by setSignals,
 * and the tasks below parse in the background, then change it in place on the main thread.
 */
public class SignalHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	ArrayList<BOSignal> signals = new ArrayList<>();
	Context context = null;
	LayoutInflater inflater = null;

	public SignalHistoryAdapter(ArrayList<BOSignal> sourceSignals, Context context, LayoutInflater inflater, RecyclerView recyclerView, final SignalHistoryFragment.SignalsListener signalsListener, SignalHistoryFragment signalHistoryFragment) {
		// The returned value is discarded; the read has no effect on this adapter.
		PreferenceManager.getDefaultSharedPreferences(context).getString("SAVED_FILTER_CHANNEL_2", "");

		// The list passed in is kept by reference, so later changes made by the caller show up
		// here on the next refresh.
		this.signals = sourceSignals;
		this.context = context;
		this.inflater = inflater;
	}

	@Override
	public int getItemCount()
	{
		return this.signals.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// Passing false keeps the inflated row detached; RecyclerView attaches it itself.
		View itemView = inflater.inflate(R.layout.bosignal_history, parent, false);

		return new SignalViewHolder(itemView);
	}

	/**
	 * Swaps the backing list and redraws every row. Passing the same list again still triggers a
	 * full redraw.
	 */
	public void setSignals(ArrayList<BOSignal> signals) {
		this.signals = signals;
		notifyDataSetChanged();
	}

	/**
	 * Inserts or replaces the signal in the snapshot, matched by id, then re-sorts by open time.
	 * The snapshot is parsed off the main thread; the list that the rows read is changed and the
	 * UI refreshed only in onPostExecute, on the main thread.
	 */
	public void upsertSignal(final DataSnapshot dataSnapshot) {
		new AsyncTask<Void, Void, BOSignal>() {
			boolean updated = false;

			@Override
			protected BOSignal doInBackground(Void... voids) {
				final BOSignal changedSignal = dataSnapshot.getValue(BOSignal.class);
				// Keeps the source snapshot on the parsed signal.
				changedSignal.child = dataSnapshot;
				return changedSignal;
			}

			@Override
			protected void onPostExecute(BOSignal changedSignal) {
				for (int i = 0; i < signals.size(); i++) {
					BOSignal boSignal = signals.get(i);

					// A signal equal to the stored one means nothing changed, so there is neither
					// an add nor a refresh.
					if (changedSignal.id.equals(boSignal.id)) {
						if (changedSignal.equals(boSignal)) {
							return;
						}

						// Replaces every entry with this id, not only the first one, because the
						// loop does not break.
						signals.set(i, changedSignal);
						updated = true;
					}
				}

				// No existing id matched, so this is a new signal.
				if (!updated) {
					signals.add(changedSignal);
				}
				// Sorted newest first, as defined by OPEN_TIME_COMPARATOR.
				Collections.sort(signals, SignalHistoryFragment.OPEN_TIME_COMPARATOR);

				setSignals(signals);
			}
		}.execute();
	}

	/**
	 * Removes the first entry equal to the parsed signal, using BOSignal.equals rather than the
	 * id. The view refreshes only if something was removed.
	 */
	public void removeSignal(final DataSnapshot dataSnapshot) {
		new AsyncTask<Void, Void, BOSignal>() {
			@Override
			protected BOSignal doInBackground(Void... voids) {
				return dataSnapshot.getValue(BOSignal.class);
			}

			@Override
			protected void onPostExecute(BOSignal changedSignal) {
				boolean removed = SignalHistoryAdapter.this.signals.remove(changedSignal);
				if (removed) {
					setSignals(signals);
				}
			}
		}.execute();
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int pos)
	{
		// Every view type shares the SignalViewHolder built in onCreateViewHolder, so this cast
		// holds for all positions.
		SignalViewHolder vh = (SignalViewHolder) holder;
		BOSignal signal = signals.get(pos);
		vh.bind(context, pos, signal);
	}

	@Override
	public int getItemViewType(int position)
	{
		// Position 0 is always type 0. Otherwise an id of "DUMMY" gives type 2 and anything else
		// gives type 1.
		if (position == 0) {
			return 0;
		} else {
			if (signals.get(position).getId().equals("DUMMY")) {
				return 2;
			} else {
				return 1;
			}
		}
	}

	static class TimestampedId {
		Long timestamp;
		String text;

		public TimestampedId(long timestamp, String text) {
			this.timestamp = timestamp;
			this.text = text;
		}
	}
}
