/*
 * Lists the songs of one tape, each with a delete button, info and play buttons and a title that
 * toggles selection. getView binds each row and gives every clickable view its own OnClickListener
 * carrying that row's song; the listener dispatches on the clicked view's id. Delete removes the
 * song from the tape in GarroNoApp's database, using the tape id given at construction, and then
 * from the adapter. A title click flips the song's checked flag, which getView shows through the
 * icon and the title colour.
 */
package com.garrono.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrono.R;
import com.garrono.application.GarroNoApp;
import com.garrono.models.Song;

import java.lang.ref.WeakReference;
import java.util.List;

public class SongDeleteAdapter extends ArrayAdapter<Song> {

    /**
     * Caches the row's views at inflation and is stored as the row's tag for reuse.
     */
    static private class ViewHolder{
        private TextView mName;
        private ImageView mDeleteImage;
        private ImageView mIcon;
        private ImageView mMusicInfo;
        private ImageView mMusicPlay;
        private FrameLayout mMainLayout;
        private RelativeLayout mFrontLayout;
    }

    /**
     * It holds the adapter weakly, so a leftover listener does not keep it reachable; clicks after
     * collection are ignored.
     */
    static private class OnClickListener implements View.OnClickListener{
        private WeakReference<SongDeleteAdapter> mWeakRef;
        private Song mSong;
        private int mPosition;
        private OnClickListener(SongDeleteAdapter adapter, Song song, int position){
            mWeakRef = new WeakReference<>(adapter);
            mSong = song;
            mPosition = position;
        }

        @Override
        public void onClick(View view) {
            SongDeleteAdapter adapter = mWeakRef.get();

            if(adapter == null) return;

            // The title view's id matches none of the three cases, so title clicks reach default.
            switch (view.getId()){
                case R.id.delete_image:
                    // The song goes from the database first, by tape id and the song id as a
                    // string, then from the adapter's list.
                    GarroNoApp.mDataBase.removeSongFromTape(adapter.mTapeId, String.valueOf(mSong.getId()));
                    adapter.remove(mSong);
                    adapter.notifyDataSetChanged();
                    break;
                case R.id.music_info:
                    // Info and play only show short toasts here.
                    Toast.makeText(adapter.getContext(), "Music Info", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.music_play:
                    Toast.makeText(adapter.getContext(), "Music Play", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    // The toggled flag is read by getView, so the notify redraws the icon and
                    // title colour.
                    mSong.setIsChecked(!mSong.isChecked());
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Tape whose songs are listed; it is used only as the key for database removal.
     */
    private String mTapeId;

    public SongDeleteAdapter(Context context, List<Song> list, String tapeId) {
        super(context, 0, list);
        mTapeId = tapeId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Song song = getItem(position);

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_delete_song,parent,false);
            viewHolder.mName = convertView.findViewById(R.id.name);
            viewHolder.mDeleteImage = convertView.findViewById(R.id.delete_image);
            viewHolder.mMainLayout = convertView.findViewById(R.id.main_layout);
            viewHolder.mFrontLayout = convertView.findViewById(R.id.front);
            viewHolder.mIcon = convertView.findViewById(R.id.music);
            viewHolder.mMusicInfo = convertView.findViewById(R.id.music_info);
            viewHolder.mMusicPlay = convertView.findViewById(R.id.music_play);
            //위의 layout id 를 참고하여, 변수를 매칭한다.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Listeners are recreated on every bind so a recycled row acts on the song it now shows.
        viewHolder.mMusicInfo.setOnClickListener(new OnClickListener(this, song, position));
        viewHolder.mMusicPlay.setOnClickListener(new OnClickListener(this, song, position));
        viewHolder.mName.setOnClickListener(new OnClickListener(this, song, position));
        viewHolder.mDeleteImage.setOnClickListener(new OnClickListener(this, song, position));

        // The icon and colour are set on every bind to overwrite a recycled row's state. Checked
        // rows get the selected icon and primary colour.
        viewHolder.mIcon.setVisibility(View.VISIBLE);
        viewHolder.mIcon.setImageResource(song.isChecked()?R.drawable.ic_song_selected:R.drawable.ic_song);
        viewHolder.mName.setTextColor(getContext().getResources().getColor(song.isChecked()? R.color.colorPrimary:R.color.colorDarkGrey));
        viewHolder.mName.setText(song.getTitle());

        // Alternating stripes: odd positions get the accent colour and even ones light grey, so
        // position 3 is accent. Both expressions yield the same colour for the two layouts.
        viewHolder.mMainLayout.setBackgroundColor(getContext().getResources().getColor(position%2==1?R.color.colorAccent:R.color.colorLightGrey));
        viewHolder.mFrontLayout.setBackgroundColor(getContext().getResources().getColor(position%2!=1?R.color.colorLightGrey:R.color.colorAccent));

        return convertView;
    }
}
