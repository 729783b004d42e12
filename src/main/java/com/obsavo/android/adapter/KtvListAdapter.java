/*
 * Binds a list of KTV shop records to the rows of a pull-to-refresh list, and loads each row's
 * icon only for rows on screen. The constructor makes this adapter the list's scroll listener.
 * getView fills a recycled row and tags its icon view with the icon URL. The scroll callbacks then
 * look up icon views by that tag and pass them to the inherited image loader. While the list is
 * moving, the inherited cancelAllTasks is called. When the list settles, the last recorded visible
 * range is loaded again.
 */
package com.obsavo.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obsavo.android.R;
import com.obsavo.android.common.custom.view.PullToRefreshListView;
import com.obsavo.android.common.structure.KtvShopInfo;
import com.obsavo.android.common.util.MyLog;
import com.obsavo.android.image.utils.HttpUtil;

import java.util.ArrayList;

public class KtvListAdapter extends ImageCacheAdapter implements OnScrollListener{
	
	private LayoutInflater mInflater;
	private Context mContext;
	private ArrayList<KtvShopInfo> mKtvShopList;
	private boolean isFirstEnter = true;
	/**
	 * The visible range saved by onScroll, so that onScrollStateChanged can reload it once
	 * scrolling stops.
	 */
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	
	private PullToRefreshListView mListView;

	
	public KtvListAdapter(Context context, ArrayList<KtvShopInfo> ktvShopList, PullToRefreshListView lv) {
		MyLog.d(getClass(), "KtvListAdapter");
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mKtvShopList = ktvShopList;
		
		// Passes this adapter, which implements OnScrollListener, to the list so that onScroll and
		// onScrollStateChanged below get its events; the list is also kept for the tag lookups in
		// loadBitmaps.
		lv.setOnScrollListener2(this);
		
		mListView = lv;
		
	}
	public int getCount() {
		return mKtvShopList.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		KtvShopInfo ktvShopInfo = mKtvShopList.get(position);
		String ktvIconLoadUrl = HttpUtil.getKtvShopIconImageLoadUrl(ktvShopInfo.sid);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_for_ktv_list, null);
			holder = new ViewHolder();
			holder.ktvIconImg = (ImageView)convertView.findViewById(R.id.ktv_icon_img);
			holder.ktvNameTxt = (TextView)convertView.findViewById(R.id.ktv_name);
			holder.groupon = (ImageView)convertView.findViewById(R.id.groupon);
			holder.coupon = (ImageView)convertView.findViewById(R.id.coupon);
			holder.orangeRatingBar = (RatingBar)convertView.findViewById(R.id.ratingbar_orange);
			holder.redRatingBar = (RatingBar)convertView.findViewById(R.id.ratingbar_red);
			holder.districtTxt = (TextView)convertView.findViewById(R.id.district);
			holder.distanceTxt = (TextView)convertView.findViewById(R.id.distance);
			holder.priceTxt = (TextView)convertView.findViewById(R.id.price_txt);
			holder.popularityNumTxt = (TextView)convertView.findViewById(R.id.popularity_num_txt);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		
		// Tagging the icon with its URL is what lets loadBitmaps find this view with
		// findViewWithTag. A recycled row takes the new shop's URL, so a lookup for the earlier
		// shop no longer matches it.
		holder.ktvIconImg.setTag(ktvIconLoadUrl);

		// A nonempty subname is merged with the name through ktv_name_format; a null or empty
		// subname leaves the name alone.
		if (ktvShopInfo.subname != null && ktvShopInfo.subname.length() > 0) {
			holder.ktvNameTxt.setText(String.format(mContext.getString(R.string.ktv_name_format), ktvShopInfo.name,ktvShopInfo.subname));
		} else {
			holder.ktvNameTxt.setText(ktvShopInfo.name);
		}

		// group_sales and coupons are strings, and the badge shows only when the length is above
		// 2, so a value of two characters or fewer hides it.
		if (ktvShopInfo.group_sales.length() > 2) {
			holder.groupon.setVisibility(View.VISIBLE);
		} else {
			holder.groupon.setVisibility(View.GONE);
		}

		if (ktvShopInfo.coupons.length() > 2) {
			holder.coupon.setVisibility(View.VISIBLE);
		} else {
			holder.coupon.setVisibility(View.GONE);
		}

		// Scores above 4.0 use the red bar; scores of 4.0 or less use the orange one. For example,
		// 4.5 shows red at 4.5 and exactly 4.0 shows orange. Only one bar is left visible, which
		// also resets recycled rows.
		if (ktvShopInfo.total_score > 4.0) {
			holder.redRatingBar.setVisibility(View.VISIBLE);
			holder.redRatingBar.setRating((float) ktvShopInfo.total_score);
			holder.orangeRatingBar.setVisibility(View.GONE);
		} else {
			holder.redRatingBar.setVisibility(View.GONE);
			holder.orangeRatingBar.setRating((float) ktvShopInfo.total_score);
			holder.orangeRatingBar.setVisibility(View.VISIBLE);
		}

		holder.districtTxt.setText(ktvShopInfo.district);
		// Distances above 100 hide the label; otherwise formatDistance picks kilometres or metres.
		if (ktvShopInfo.distance > 100) {
			holder.distanceTxt.setVisibility(View.GONE);
		} else {
			holder.distanceTxt.setVisibility(View.VISIBLE);
			String distanseStr = formatDistance(ktvShopInfo.distance);
			holder.distanceTxt.setText(distanseStr);
		}

		holder.priceTxt.setText(String.format(
				mContext.getString(R.string.ktv_price_format),
				ktvShopInfo.minprice));
		holder.popularityNumTxt.setText(String.format(
				mContext.getString(R.string.ktv_orders_format),
				ktvShopInfo.orders));
		return convertView;
	}
	
	/**
	 * Values above 1 go to the km format unchanged. Values up to 1 are multiplied by 1000 and
	 * truncated to an int for the metre format, so 0.2567 becomes 256.
	 */
	private String formatDistance(double distance) {
		if (distance > 1) {
			return String.format(
					mContext.getString(R.string.ktv_distance_format_km),
					distance);
		} else {
			return String.format(
					mContext.getString(R.string.ktv_distance_format_m),
					(int) (distance * 1000));
		}
	}
	

	class ViewHolder {
		public ImageView ktvIconImg;
		public TextView ktvNameTxt;
		public ImageView groupon;
		public ImageView coupon;
		public RatingBar orangeRatingBar;
		public RatingBar redRatingBar;
		public TextView districtTxt;
		public TextView distanceTxt;
		public TextView priceTxt;
		public TextView popularityNumTxt;
	}
	
	@Override
	public int getDefaultImageResource() {
		return R.drawable.ktv_pic_none;
	}


	/**
	 * Stores the visible range and loads icons for it on every scroll event that has at least one
	 * visible row.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mFirstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
        if (visibleItemCount > 0) {
        	loadBitmaps(firstVisibleItem, visibleItemCount);
        }
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any state other than idle cancels the inherited image tasks; returning to idle reloads
		// the range stored by the last onScroll.
		if (scrollState == SCROLL_STATE_IDLE) {
			loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
		} else {
			MyLog.d(getClass(), "onScrollStateChanged cancelAllTasks");
			cancelAllTasks();
		}
		
	}
	
	private void loadBitmaps(int firstVisibleItem, int visibleItemCount) {
        try {
            // iconImgCount is one past the last visible position, so the loop covers
            // firstVisibleItem through firstVisibleItem + visibleItemCount - 1. For example, 3 and
            // 5 give rows 3 to 7. A position beyond mKtvShopList makes get throw; the catch prints
            // the trace and skips the remaining rows.
            int iconImgCount = firstVisibleItem + visibleItemCount;
            KtvShopInfo shopInfo;
            String locadUrl;
            for (int i = firstVisibleItem; i <= iconImgCount - 1; i++) {
            	shopInfo = mKtvShopList.get(i);
            	locadUrl = HttpUtil.getKtvShopIconImageLoadUrl(shopInfo.sid);
                // Only a row whose icon still carries this URL is found; rows that are not laid
                // out return null and are skipped.
                ImageView ratingsImg = (ImageView) mListView.findViewWithTag(locadUrl);
                if (ratingsImg != null) {
                	setImageView(locadUrl, ratingsImg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
