/*
 * Shows every tape from the app database in a grid with a count of tapes. It opens
 * TapeEditActivity for a tapped tape, or with no tape from the add menu item. The list is reloaded
 * in onStart, so coming back from the editor shows the current tapes, and the grid's click
 * listener is attached only between onStart and onStop.
 */
package com.garrono.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrono.R;
import com.garrono.application.GarroNoApp;
import com.garrono.models.Tape;
import com.garrono.ui.adapters.TapeAdapter;

import java.util.List;

public class GroupingOnTapeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private GridView mTapesList;
	private TextView mTapeCount;

	@SuppressLint("InflateParams")
	@Override
	protected View setView() {

		View v = LayoutInflater.from(this).inflate(R.layout.activity_group_on_tape, null);
		((ImageView) v.findViewById(R.id.header_image)).setImageResource(R.drawable.ic_song_header);
		TextView headerText = (TextView) v.findViewById(R.id.header_text);
		headerText.setText(getString(R.string.tapes_you_have));
		mTapeCount = (TextView) v.findViewById(R.id.tag_count);
		mTapeCount.setVisibility(View.VISIBLE);
		mTapesList = (GridView) v.findViewById(R.id.grid_view);
		return v;
	}

	/**
	 * Builds a new adapter from a fresh database read each time, and the count shown is the size
	 * of that same list.
	 */
	private void updateTapeList() {
		List<Tape> tapes = GarroNoApp.mDataBase.getTapesList();
		mTapesList.setAdapter(new TapeAdapter(this, tapes));
		mTapeCount.setText(String.valueOf(tapes.size()));
	}

	@Override
	protected void onStart() {
		super.onStart();

		updateTapeList();
		mTapesList.setOnItemClickListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		mTapesList.setOnItemClickListener(null);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu_grouping, menu);
		return true;
	}

	@Override
	protected boolean setNativeAd() {
		return false;
	}

	@Override
	protected boolean setBannerAd() {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = true;

		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			// Starts the editor with no Tape extra, unlike onItemClick, which passes the chosen
			// tape.
			case R.id.action_add:
				startActivity(new Intent(this, TapeEditActivity.class));
				break;
			// Unhandled items go to the base class, and its result is returned.
			default:
				processed = super.onOptionsItemSelected(item);
				break;
		}

		return processed;
	}

	@Override
	protected boolean setBackArrow() {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tape is read from the adapter at the tapped position and sent under the key Tape;
		// putExtra accepts it only because Tape is Serializable or Parcelable.
		Tape tape = (Tape) parent.getItemAtPosition(position);
		startActivity(new Intent(this, TapeEditActivity.class).putExtra("Tape", tape));
	}
}
