/*
 * Full-screen popup that lays out MenuInfo entries in a grid, each cell showing the entry's icon
 * and title, with an optional heading above. Selecting a cell hands the MenuInfo and its index to
 * the MenuClickListener and then closes the popup. The cancel button and a finger lift on the
 * background also close it. The list passed in is read directly by the adapter and the click
 * handler, so it must stay unchanged while the popup is showing.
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
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obsavo.android.R;
import com.obsavo.android.common.structure.MenuInfo;
import com.obsavo.android.common.util.MyLog;

import java.util.ArrayList;

public class GridMenuPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener{
	
	private Context mContext;
	private ArrayList<MenuInfo> mMenuList;
	private View mMenuView;
	private LayoutInflater mInflater;
	private ImageButton mCancelBtn;
	private GridView mGridView;
	MenuClickListener mMenuClickListener;

	public GridMenuPopupWindow(Context context, ArrayList<MenuInfo> menuList, String menuTypeTitle, MenuClickListener menuClickListener) {
		super(context);
		mContext = context;
		mMenuList = menuList;
		// menuList must be non-null, since its size is read here and by the adapter.
		MyLog.d(getClass(), "mMenuList.size:" + mMenuList.size());
		mMenuClickListener = menuClickListener;
		mInflater = LayoutInflater.from(mContext);
		mMenuView = mInflater.inflate(R.layout.popupwindow_menu_grid, null);
		// A finger lift on the root view dismisses the popup; returning true consumes every touch
		// that reaches this view.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (isShowing()) {
						dismiss();
					}
				}
				return true;
			}
		});
		mGridView = (GridView) mMenuView.findViewById(R.id.menu_gridview);
		mGridView.setOnItemClickListener(this);
		MenuGridAdapter adpter = new MenuGridAdapter();
		mGridView.setAdapter(adpter);
		
		mCancelBtn = (ImageButton) mMenuView.findViewById(R.id.cancel_imgbtn);
		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		TextView typeTitleTxt = (TextView) mMenuView.findViewById(R.id.menu_type_title_txt);
		// A null or empty title hides the heading entirely instead of leaving a blank line.
		if(TextUtils.isEmpty(menuTypeTitle)){
			typeTitleTxt.setVisibility(View.GONE);
		}else{
			typeTitleTxt.setText(menuTypeTitle);
		}
		
        setContentView(mMenuView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // The resource id is resolved to the color that it refers to.
        setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.white)));
        // Being focusable lets the popup take key events such as back, and MATCH_PARENT on both
        // sides makes it cover the whole window.
        setFocusable(true);
        update();

	}
	


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A null listener is allowed; the popup still dismisses after the tap.
		if(mMenuClickListener != null){
			// The index is the grid position, which matches the list index because the adapter
			// shows the list in order.
			mMenuClickListener.menuSelect(mMenuList.get(position), position);
		}
		dismiss();
	}

	class MenuGridAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mMenuList.size();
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
			// convertView is ignored and a new cell is inflated on each call.
			View view = mInflater.inflate(R.layout.item_for_popowindow_menu_grid, null);
			ImageView iconImg = (ImageView) view.findViewById(R.id.menu_icon_img);
			TextView titleTxt = (TextView) view.findViewById(R.id.menu_title_txt);
			iconImg.setImageResource(mMenuList.get(position).iconId);
			titleTxt.setText(mMenuList.get(position).titleName);
			return view;
		}
	}
	
	/**
	 * Receives the chosen entry together with its position in the list given to the constructor.
	 */
	public interface MenuClickListener{
		void menuSelect(MenuInfo menuInfo, int position);
	}

}
