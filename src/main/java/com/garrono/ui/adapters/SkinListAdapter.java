/*
 * Shows album skins as a list of images, each with a radio button if purchased or a purchase
 * button if not, and tracks one selected skin. The skin names in arrayList and the "Y"/"N"
 * purchase flags in arrayListSkinPurchased are parallel lists read by the same index. Tapping a
 * purchased skin's image or radio button updates selectedPosition and redraws the list. The
 * hosting AlbumSkinActivity is then told which skin to show large, while the purchase button opens
 * the in-app store.
 */
package com.garrono.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.garrono.R;
import com.garrono.ui.activities.AlbumSkinActivity;
import com.garrono.ui.activities.InAppStoreActivity;
import com.garrono.utils.BitmapUtils;

import java.util.ArrayList;

public class SkinListAdapter extends BaseAdapter {


    public static final String TAG_MY_NAME = "TAG_SkinListAdapter";

    private Context context;
    private LayoutInflater inflater;
    private boolean isListView;
    /**
     * Skin names, each either a bundled drawable name or a file name under the external skin path.
     */
    private ArrayList<String> arrayList ;
    /**
     * Purchase flags matched to arrayList by index, so both lists must be at least as long as the
     * rows shown.
     */
    private ArrayList<String> arrayListSkinPurchased;
    /**
     * Index of the selected skin; -1 means none.
     */
    private int selectedPosition = -1;

    public SkinListAdapter(Context context, ArrayList<String> arrayList, int selPos, ArrayList<String>  arrayListPurchased ) {
        this.context = context;
        this.arrayList = arrayList;
        this.arrayListSkinPurchased = arrayListPurchased;
        selectedPosition = selPos;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return arrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.item_album_skin, viewGroup, false);
            viewHolder.imgSkin = (ImageView) view.findViewById(R.id.img_skin);

            viewHolder.radioButton = (RadioButton) view.findViewById(R.id.radio_button);
            viewHolder.purchaseButton = (ImageButton) view.findViewById(R.id.btn_purchase_player);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Only an exact "Y" counts as purchased here; any other flag shows the purchase button.
        if( arrayListSkinPurchased.get(i).equals("Y") ) {
            Log.d(TAG_MY_NAME, "list Y idx : " + i );
            viewHolder.purchaseButton.setVisibility(View.GONE);
            viewHolder.radioButton.setVisibility(View.VISIBLE);
        }else{
            Log.d(TAG_MY_NAME, "list N idx : " + i );

            viewHolder.purchaseButton.setVisibility(View.VISIBLE);
            viewHolder.radioButton.setVisibility(View.GONE);
        }

        viewHolder.radioButton.setChecked(i == selectedPosition);
        viewHolder.radioButton.setTag(i);
        viewHolder.imgSkin.setTag(i);

        // The radio button and the image share itemCheckChanged, which reads the row index from
        // the tag set just above.
        viewHolder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemCheckChanged(v);
            }
        });

        viewHolder.imgSkin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemCheckChanged(v);
            }
        });

        viewHolder.purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, InAppStoreActivity.class));
            }
        });

        String res = arrayList.get(i);

        // Names that match a bundled drawable load from resources. Otherwise the file is decoded
        // from the external skin path, and if decoding fails the view is left empty.
        boolean bExistDrawable = BitmapUtils.isResource( context, res );

        if( bExistDrawable){
            int drawableId = context.getResources().getIdentifier( res, "drawable", context.getPackageName());
            Drawable d = context.getResources().getDrawable(drawableId);
            viewHolder.imgSkin.setImageDrawable(d);
        }
        else{
            String  strFilePath = BitmapUtils.getExternalAlbumSkinFilePath( res);

            Bitmap myBitmap = BitmapFactory.decodeFile(strFilePath );
            if( myBitmap!=null ) {
                viewHolder.imgSkin.setImageBitmap(myBitmap);
            } else {
                viewHolder.imgSkin.setImageDrawable(null);
            }
        }

        if (selectedPosition == i) {
            viewHolder.radioButton.setChecked(true);
        }

        return view;
    }

    private void setTapeSkin( int nPos, final ImageView imgTape ){

    }

    /**
     * Selection is refused only for the flag "N". Once it is accepted, the cast below requires the
     * context to be an AlbumSkinActivity, which is then given the chosen skin's name.
     */
    private void itemCheckChanged(View v) {
        // An unpurchased skin ("N") is not selected: nothing changes.
        int nPos = (Integer) v.getTag();

        if( !arrayListSkinPurchased.get(nPos).equals("N")) {
            selectedPosition = nPos;

            Log.d(TAG_MY_NAME, "itemCheckChanged position : " + selectedPosition);
            notifyDataSetChanged();
            ((AlbumSkinActivity) context).updateBigTapeImage(arrayList.get(selectedPosition));

        }
    }

    // method to set first radio button of list view selected by default
    public void setSelFirstItem() {
        selectedPosition = 0;
        notifyDataSetChanged();
    }

    public void setSelLastItem() {
        // On an empty list this gives -1, the same value as no selection.
        selectedPosition = arrayList.size()-1;
        notifyDataSetChanged();
    }


    // method to get selected item value from list view
    public String getSelectedItem() {
        // Returns an empty string when nothing is selected; otherwise it shows a toast and returns
        // the name.
        String str="";
        if (selectedPosition != -1) {
            Toast.makeText(context, "Selected Item : " + arrayList.get(selectedPosition), Toast.LENGTH_SHORT).show();
            str = arrayList.get(selectedPosition);
        }
        return str;
    }

    // method to delete selected row from listview items (array list)
    public void deleteSelectedPosition() {
        if (selectedPosition != -1) {
            // Removes the name at the selected index and clears the selection, so a second call
            // does nothing.
            arrayList.remove(selectedPosition);
            selectedPosition = -1;
            notifyDataSetChanged();
        }
    }

    // class holding reference of item views
    private class ViewHolder {
        private ImageView imgSkin;
        private RadioButton radioButton;
        private ImageButton purchaseButton;
    }
}
