/*
 * Full-screen popup listing plain strings one per row under an optional title, used to pick one
 * value. A row tap reports the index and its text to FillTypeSelectedListener and then dismisses.
 * The cancel button or a finger lift on the background dismisses without a choice. The adapter and
 * the click handler read the caller's list directly, so its contents define both the rows and what
 * is reported.
 */
package com.obsavo.android.common.custom.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obsavo.android.R;

import java.util.List;

public class KtvOrderItemSelectPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener{
	private Context mContext;
	private List<String> mFillInfoList;
	private Button mCancelBtn;
	private ListView mFillListView;
	private LayoutInflater mInflater;
	private View mMenuView;
	private FillListAdapter mAdapter;
	private FillTypeSelectedListener mListener;
	
	public KtvOrderItemSelectPopupWindow(Context context, String title, List<String> fillInfoList, FillTypeSelectedListener listener){
		super(context);
		mContext = context;
		mFillInfoList = fillInfoList;
		mListener = listener;
		mInflater = LayoutInflater.from(mContext);
		mMenuView = mInflater.inflate(R.layout.popupwindow_order_item_fill_type, null);
		// A finger lift on the root view closes the popup; returning true consumes every touch
		// that reaches it.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					if(isShowing()){
						dismiss();
					}
				}
				return true;
			}
		});
		
		mFillListView = (ListView) mMenuView.findViewById(R.id.fill_list);
		mFillListView.setOnItemClickListener(this);
		mAdapter = new FillListAdapter();
		mFillListView.setAdapter(mAdapter);

		
		mCancelBtn = (Button) mMenuView.findViewById(R.id.select_cancel_btn);
		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		TextView typeTitleTxt = (TextView) mMenuView.findViewById(R.id.fill_type_title_txt);
		LinearLayout  titleLin = (LinearLayout)mMenuView.findViewById(R.id.fill_type_title_lin);
		// When the title is null or empty, the whole title row is hidden, not just its text.
		if(TextUtils.isEmpty(title)){
			titleLin.setVisibility(View.GONE);
		}else{
			typeTitleTxt.setText(title);
		}
		
        setContentView(mMenuView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(R.color.white));
        // Focusable lets the popup take key events, and MATCH_PARENT on both sides makes it fill
        // the window.
        setFocusable(true);
        update();
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// With no listener the tap still closes the popup.
		if(mListener != null){
			// The reported text is the element shown in that row; for example, position 2 of
			// ["A","B","C"] reports "C".
			mListener.seclect(position, mFillInfoList.get(position));
		}
		dismiss();
	}

	@Override
	public void setAnimationStyle(int animationStyle) {
		// Whatever style is requested, popwindow_anim_style is applied, so callers cannot choose
		// another animation through this method.
		super.setAnimationStyle(R.style.popwindow_anim_style);
	}

	private class FillListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The fillInfoList given to the constructor must be non-null, since its size drives
			// the row count.
			return mFillInfoList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored and each row is inflated fresh.
			View itemView = mInflater.inflate(R.layout.item_for_popupwindow_order_item_fill_list, null);
			TextView itemTxt = (TextView) itemView.findViewById(R.id.fill_item_txt);
			itemTxt.setText(mFillInfoList.get(position));
			return itemView;
		}
		
	}

	/**
	 * Called once per selection with the row index and its displayed string.
	 */
	public interface FillTypeSelectedListener{
		void seclect(int position, String itemText);
	}
}
