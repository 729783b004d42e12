/*
 * Fills a grid with six menu buttons whose icons come from selector drawables, and forwards a tap
 * on any button to the AdapterView.OnItemClickListener given at construction. Because the buttons
 * handle the click themselves, the listener receives a null parent, the button as the view, the
 * cell position and an id of 0. The item count follows the icon array length, so adding an icon
 * adds a cell.
 */
package com.obsavo.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import com.obsavo.android.R;

public class WirelessSongMenuGridViewAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater mInflater;
	private AdapterView.OnItemClickListener mItemClickListener;
	
	private int[] menuIconIds = {R.drawable.wireless_song_new_selector, R.drawable.wireless_singer_area_selector,
								R.drawable.wireless_song_language_selector, R.drawable.wireless_song_classify_selector,
								R.drawable.wireless_song_rank_selector, R.drawable.wireless_song_waiting_selector,};
	
	
	public WirelessSongMenuGridViewAdapter(Context context, AdapterView.OnItemClickListener onItemClickListener) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mItemClickListener = onItemClickListener;
	}

	@Override
	public int getCount() {
		// Six today; getView indexes this same array by position, so the two always agree.
		return menuIconIds.length;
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
	public View getView(final int position, View convertview, ViewGroup parent) {
		MenuViewHolder holder = null;
		// Recycled cells keep their holder in the tag, so the button lookup happens only on first
		// inflation.
		if(convertview == null){
			convertview = mInflater.inflate(R.layout.item_for_wireless_song_menu_grid,null);
			
			holder = new MenuViewHolder();
			holder.menuImageBtn = (ImageButton) convertview.findViewById(R.id.menu_img_btn);
			convertview.setTag(holder);
		}
		else{
			holder = (MenuViewHolder) convertview.getTag();
		}
		
		holder.menuImageBtn.setImageDrawable(mContext.getResources().getDrawable(this.menuIconIds[position]));
		// A new listener is attached on every bind, replacing the one from the view's previous
		// position so a recycled button reports its current position.
		holder.menuImageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is called without a null check, so the constructor must be given a
				// non-null listener.
				mItemClickListener.onItemClick(null, v, position, 0);
			}
		});
		return convertview;
	}
	
	public class MenuViewHolder{
		public ImageButton menuImageBtn;
	}
}
