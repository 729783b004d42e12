/*
 * Shows one menu row per entry of the icon id array, each with an icon and a name taken from the
 * same position in two parallel arrays. Both the whole row and its arrow button report clicks to
 * the supplied listener with the row position, a null parent and id 0. The divider under the last
 * row is hidden.
 */
package com.obsavo.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsavo.android.R;

public class SongClassifyMenuListAdapter extends BaseAdapter {

    private int[] mIconResIds;
    private String[] mClassifyNameArray;
    private LayoutInflater mInflater;
    private AdapterView.OnItemClickListener mItemClickListener;
    private Context mContext;

    public SongClassifyMenuListAdapter(Context context, int[] imageId, String[] classifyNameArray, AdapterView.OnItemClickListener itemClickListener) {
        mContext = context;
        mIconResIds = imageId;
        mClassifyNameArray = classifyNameArray;
        mInflater = LayoutInflater.from(mContext);
        mItemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        // The row count comes from the icon array alone, so classifyNameArray needs at least as
        // many entries, or getView throws ArrayIndexOutOfBoundsException.
        return mIconResIds.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_for_song_classify_list, null);
            viewHolder = new ViewHolder();
            viewHolder.songClassifyRel = (RelativeLayout) convertView.findViewById(R.id.song_classify_rel);
            viewHolder.iconImg = (ImageView) convertView.findViewById(R.id.icon_img);
            viewHolder.classifyNameTxt = (TextView) convertView.findViewById(R.id.song_classify_name);
            viewHolder.skipArrowBtn = (ImageButton) convertView.findViewById(R.id.arrow_imgbtn);
            viewHolder.bottomLine = (ImageView) convertView.findViewById(R.id.bottom_line_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.classifyNameTxt.setText(mClassifyNameArray[position]);
        viewHolder.iconImg.setImageDrawable(mContext.getResources().getDrawable(mIconResIds[position]));
        // Listeners are replaced on every bind because a recycled row may have shown another
        // position; each new listener captures the final position parameter.
        viewHolder.songClassifyRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mItemClickListener.onItemClick(null, view, position, 0);
            }
        });
        viewHolder.skipArrowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mItemClickListener.onItemClick(null, view, position, 0);
            }
        });
        // Visibility is set in both branches because a recycled view may have been the last row
        // with its line hidden; for example, with 5 icons only position 4 hides the line.
        if (position == mIconResIds.length - 1) {
            viewHolder.bottomLine.setVisibility(View.GONE);
        } else {
            viewHolder.bottomLine.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Holds the row's five child views in the convertView tag so that rebinding skips
     * findViewById.
     */
    private class ViewHolder {
        RelativeLayout songClassifyRel;
        ImageView iconImg;
        TextView classifyNameTxt;
        ImageView bottomLine;
        ImageButton skipArrowBtn;
    }
}
