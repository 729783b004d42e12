/*
 * Fills a fixed 30-cell letter grid in which each cell is a Button whose background is taken from
 * letterArrays by position. getView picks one of four cell layouts so that cells in the last
 * column or the last row get their edge variants. Cell 26 also carries a text label, and only
 * cells 0 through 26 forward button clicks to the listener passed in, reporting their position
 * with a null parent and id 0.
 */
package com.obsavo.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.obsavo.android.R;

public class LetterGridViewAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private AdapterView.OnItemClickListener mItemClickListener;
    private Context mContext;

    public LetterGridViewAdapter(Context context, AdapterView.OnItemClickListener itemClickListener) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mItemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        // Fixed at 30 to match the length of letterArrays, which getView indexes by position, so
        // the two must change together.
        return 30;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * One drawable id per grid cell: indexes 0 to 25 follow the alphabetical names, and the last
     * four cells share the same empty drawable.
     */
    private final int[] letterArrays = {
            R.drawable.pop_letter_a, R.drawable.pop_letter_b,
            R.drawable.pop_letter_c, R.drawable.pop_letter_d,
            R.drawable.pop_letter_e, R.drawable.pop_letter_f,
            R.drawable.pop_letter_g, R.drawable.pop_letter_h,
            R.drawable.pop_letter_i, R.drawable.pop_letter_j,
            R.drawable.pop_letter_k, R.drawable.pop_letter_l,
            R.drawable.pop_letter_m, R.drawable.pop_letter_n,
            R.drawable.pop_letter_o, R.drawable.pop_letter_p,
            R.drawable.pop_letter_q, R.drawable.pop_letter_r,
            R.drawable.pop_letter_s, R.drawable.pop_letter_t,
            R.drawable.pop_letter_u, R.drawable.pop_letter_v,
            R.drawable.pop_letter_w, R.drawable.pop_letter_x,
            R.drawable.pop_letter_y, R.drawable.pop_letter_z,
            R.drawable.pop_letter_empty, R.drawable.pop_letter_empty,
            R.drawable.pop_letter_empty, R.drawable.pop_letter_empty
    };

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // The layout is chosen from the one-based index, treating the grid as rows of six.
            // Temp 30 is the bottom-right corner, multiples of 6 end a row, and 25 to 29 form the
            // bottom row. For example, position 11 gives temp 12, a right-edge cell, and position
            // 26 gives 27, a bottom cell. A recycled convertView keeps the layout it was inflated
            // with.
            int temp = position + 1;
            if (temp == 30) {
                convertView = mInflater.inflate(R.layout.item_for_letter_grid_right_and_bottom, null);
            } else if (temp % 6 == 0) {
                convertView = mInflater.inflate(R.layout.item_for_letter_grid_right, null);
            } else if (temp >= 25) {
                convertView = mInflater.inflate(R.layout.item_for_letter_grid_bottom, null);
            } else {
                convertView = mInflater.inflate(R.layout.item_for_letter_grid, null);
            }
            viewHolder = new ViewHolder();
            viewHolder.letterImgbtn = (Button) convertView.findViewById(R.id.letter_imgbtn);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.letterImgbtn.setBackgroundDrawable(mContext.getResources().getDrawable(letterArrays[position]));
        // Only cell 26 gets the label text, and every other cell clears it, so a recycled view
        // that once showed cell 26 does not carry the label over.
        if (position == 26) {
            viewHolder.letterImgbtn.setText(mContext.getString(R.string.singer_hot_letter));
        } else {
            viewHolder.letterImgbtn.setText("");
        }
        if (position <= 26) {
            viewHolder.letterImgbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mItemClickListener.onItemClick(null, view, position, 0);
                }
            });
        }
        return convertView;
    }

    public class ViewHolder {
        Button letterImgbtn;
    }
}
