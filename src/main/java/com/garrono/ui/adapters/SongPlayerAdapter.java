/*
 * Shows songs in the shared category row layout with its music layout and checkbox hidden, leaving
 * just an icon and a title. The checked song gets the play icon and a black bold title; others get
 * the plain song icon and a dark grey normal title.
 */
package com.garrono.ui.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrono.R;
import com.garrono.models.Song;

import java.util.List;

/**
 * @file SongPlayerAdapter.java
 * @brief Song list adapter that highlights the checked song.
 */
public class SongPlayerAdapter extends ArrayAdapter<Song> {

  /**
   * Caches the row's views at inflation and is stored as the row's tag.
   */
  static private class ViewHolder{
    private RelativeLayout mMainLayout;
    private TextView mName;
    private ImageView mIcon;
    private CheckBox mEnable;
    private LinearLayout mMusicLayout;
  }

  public SongPlayerAdapter(Context context, List<Song> list) {
    super(context, 0, list);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Song song = getItem(position);

    ViewHolder viewHolder;
    if (convertView == null) {
      viewHolder = new ViewHolder();
      convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_category,parent,false);
      viewHolder.mName = convertView.findViewById(R.id.category_name);
      viewHolder.mMainLayout = convertView.findViewById(R.id.layout_background);
      viewHolder.mEnable = convertView.findViewById(R.id.selector);
      viewHolder.mMusicLayout = convertView.findViewById(R.id.music_layout);
      viewHolder.mIcon = convertView.findViewById(R.id.image);
      // The multiply tint is applied once at inflation and never reset, so recycled rows keep it.
      viewHolder.mIcon.setColorFilter(0xffc07743, PorterDuff.Mode.MULTIPLY);
      //위의 layout id 를 참고하여, 변수를 매칭한다.
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }
    // Visibilities are reset on every bind because rows are recycled from any earlier state.
    viewHolder.mMusicLayout.setVisibility(View.GONE);
    viewHolder.mIcon.setVisibility(View.VISIBLE);
    viewHolder.mEnable.setVisibility(View.GONE);
    // All three styling calls depend only on isChecked, so exactly the checked songs look
    // highlighted.
    viewHolder.mIcon.setImageResource(song.isChecked()?R.drawable.ic_play_new:R.drawable.ic_song_white);
    viewHolder.mName.setTextColor(getContext().getResources().getColor(song.isChecked()? android.R.color.black:R.color.colorDarkGrey));
    viewHolder.mName.setTypeface(null, song.isChecked() ? Typeface.BOLD : Typeface.NORMAL);
    viewHolder.mName.setText(song.getTitle());


    return convertView;
  }
}
