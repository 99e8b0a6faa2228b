/*
 * Shows signal history in a RecyclerView and keeps it in step with the Firebase "signals_10" node.
 * onCreateView builds the adapter, seeds it with StatisticsFragment.historySignals, and then
 * subscribes. Each child added or changed event goes to the adapter's upsert and each removal to
 * its remove, both only once an adapter exists. onAttach registers this instance with
 * MyFirebaseMessagingService, and onDetach removes the child listener from the query.
 */
package com.ixmetia.nets;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import java.util.ArrayList;
import java.util.Comparator;

public class SignalHistoryFragment extends BaseFragment {

	/**
	 * Sorts newest first by comparing rhs to lhs; e.g. an open time of 200 is placed before 100.
	 */
	public static final Comparator<BOSignal> OPEN_TIME_COMPARATOR = new Comparator<BOSignal>() {
		@Override
		public int compare(BOSignal lhs, BOSignal rhs) {
			return rhs.openTimeLong.compareTo(lhs.openTimeLong);
		}
	};
	private RecyclerView recyclerView;
	private SignalHistoryAdapter adapter = null;
	private ChildEventListener childListener = null;
	/**
	 * Kept together with childListener so onDetach can remove that listener from the same query it
	 * was added to.
	 */
	private Query query = null;

	public SignalHistoryFragment() {
		new Handler();
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Removal needs both the query and the listener; only the listener reference is cleared
		// afterwards.
		if (query != null && childListener != null) {
			query.removeEventListener(childListener);
			childListener = null;
		}
	}

	/**
	 * Each call builds a new listener and query. Only the most recent pair is kept for removal in
	 * onDetach.
	 */
	public void subscribeToSignals() {
		childListener = new ChildEventListener() {
			@Override
			public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey) {
				upsertSignal(dataSnapshot);
			}

			@Override
			public void onChildChanged(DataSnapshot dataSnapshot, String previousChildKey) {
				upsertSignal(dataSnapshot);
			}

			@Override
			public void onChildRemoved(DataSnapshot dataSnapshot) {
				removeSignal(dataSnapshot);
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {

			}

			@Override
			public void onChildMoved(DataSnapshot dataSnapshot, String previousChildKey) {

			}
		};

		// Orders children by openTime and keeps only the last 5000, i.e. those with the latest
		// open times.
		query = FirebaseDatabase.getInstance().getReference().child("signals_10").orderByChild("openTime").limitToLast(500 * 10);
		query.addChildEventListener(childListener);
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	private void upsertSignal(final DataSnapshot dataSnapshot) {
		// Events that arrive before onCreateView has created the adapter are dropped.
		if (adapter != null) {
			adapter.upsertSignal(dataSnapshot);
		}
	}

	private void removeSignal(final DataSnapshot dataSnapshot) {
		if (adapter != null) {
			adapter.removeSignal(dataSnapshot);
		}
	}

	public interface SignalsListener {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		LinearLayoutManager ll = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.history_fragment, container, false);
		recyclerView = view.findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(ll);

		adapter = new SignalHistoryAdapter(new ArrayList<BOSignal>(), getContext(), LayoutInflater.from(getContext()), recyclerView, new SignalsListener() {
		}, this);
		// setSignals replaces the list reference, so the adapter then works on
		// StatisticsFragment.historySignals itself, and its upserts and removals change that
		// shared list.
		adapter.setSignals(StatisticsFragment.historySignals);
		recyclerView.setAdapter(adapter);

		recyclerView.addItemDecoration(new SpacingItemDecoration(getContext(),
				SignalSettings.getDividerColor(getContext()),
				SignalSettings.dpToPx(12),
				SignalSettings.dpToPx(1)));

		// Subscribing after the adapter exists means the initial child events reach it instead of
		// being dropped.
		subscribeToSignals();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// A static reference to this fragment is stored in MyFirebaseMessagingService whenever it
		// attaches.
		MyFirebaseMessagingService.historyFragment = this;
	}
}
