/*
 * Shows a list of songs as artist names and colors each name by the song's checked flag. Callers
 * can flip that flag by position and read it back. setPressedItem toggles the flag on the Song
 * object itself and then notifies the list, so the next getView pass recolors the row, and
 * isArtistSelected reads the same flag. A nested click listener can open a song info screen or
 * start and stop a single song, keeping the song now playing in an adapter field shared by every
 * row.
 */
package com.garrono.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrono.R;
import com.garrono.application.GarroNoApp;
import com.garrono.models.Song;
import com.garrono.ui.activities.Player.SongInfoActivity;

import java.lang.ref.WeakReference;
import java.util.List;

public class AddMusicArtistAdapter extends ArrayAdapter<Song> {

    /**
     * Song last started through the play button. It is compared by reference, so a second press on
     * the same Song object stops playback instead of restarting it.
     */
    private Song mInPlayState;
    private boolean mSelected = false;

    public AddMusicArtistAdapter(Context context, List<Song> songs) {
        super(context, 0, songs);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Song song = getItem(position);
        ViewHolder viewHolder;
        // A new row is inflated, and its holder stored in the view tag, only when no recycled view
        // is passed in; otherwise the cached holder is reused.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_add_music_artist, parent, false);
            viewHolder.mMainLayout = (RelativeLayout) view.findViewById(R.id.layout_background);
            viewHolder.mName       = (TextView) view.findViewById(R.id.category_name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Set on every call because a recycled row may still carry the previous song's color:
        // checked songs use the main app color, unchecked ones the default tag text color.
        viewHolder.mName.setTextColor(getContext().getResources().getColor(song.isChecked() ? R.color.colorAppMain : R.color.colorTagTextDefault));
        viewHolder.mName.setText(song.getArtist());

        return view;
    }

    public void setPressedItem(int nPos)
    {
        Song item = getItem( nPos );

        // Flips the flag on the model, e.g. checked becomes unchecked, and the notify below
        // redraws rows so the name color follows.
        if( item.isChecked() ) item.setIsChecked(false);
        else item.setIsChecked( true );

        notifyDataSetChanged();
    }

    public boolean isArtistSelected(int nPos)
    {
        Song item = getItem( nPos );
        return item.isChecked();
    }

    private static class OnClickListener implements View.OnClickListener {
        /**
         * Holds the adapter weakly, so a click that arrives after the adapter is gone does
         * nothing.
         */
        private WeakReference<AddMusicArtistAdapter> mWeakRef;
        private Song mSong;

        private OnClickListener(final AddMusicArtistAdapter adapter, final Song song) {
            mWeakRef = new WeakReference<>(adapter);
            mSong = song;
        }

        @Override
        public void onClick(View v) {
            final AddMusicArtistAdapter adapter = mWeakRef.get();

            if (adapter != null) {
                switch (v.getId()) {
                    case R.id.music_info:
                        adapter.getContext().startActivity(new Intent(adapter.getContext(), SongInfoActivity.class)
                                .putExtra("Song", mSong));
                        break;
                    case R.id.music_play:
                        // Pressing play on the song already playing clears the state and stops it;
                        // any other song starts and replaces it, and the list is redrawn either
                        // way.
                        if (adapter.mInPlayState == mSong) {
                            adapter.mInPlayState = null;
                            GarroNoApp.stopSingle();
                        } else {
                            GarroNoApp.playSingleSong(mSong);
                            adapter.mInPlayState = mSong;
                        }
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        }
    }

    private static class ViewHolder {
        private TextView         mName;
        private RelativeLayout   mMainLayout;
        private ImageView        mIcon;
    }
}
