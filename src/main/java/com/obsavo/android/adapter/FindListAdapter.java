/*
 * Binds a list of FindEventInfo records to rows that show the poster's avatar, an event picture, a
 * nickname, a title, a description and a short start-time label, and it opens a details screen
 * when a row's detail area is tapped. getView builds two image URLs from each record's fields. It
 * hands the avatar to a separate DefaultAdapter that has its own placeholder, and the event
 * picture to the inherited image loader. friendlyTime parses the record's fourteen-digit start
 * time through toDate and turns it into a clock time, a day label or a month-day. The list passed
 * to the constructor is held directly, so changes the caller makes to it show on the next refresh.
 */
package com.obsavo.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsavo.android.R;
import com.obsavo.android.activity.FindDetailsActivity;
import com.obsavo.android.common.custom.view.CircleAvatarImageView;
import com.obsavo.android.common.util.FindEventInfo;
import com.obsavo.android.common.util.MyLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class FindListAdapter extends ImageCacheAdapter {

	private LayoutInflater mInflater;
	private ArrayList<FindEventInfo> mFindList;

	private Context mContext;

	/**
	 * A second loader used only for avatars, so they fall back to a different default drawable
	 * than event pictures do.
	 */
	private DefaultAdapter mHeadLoadAdapter;
	/**
	 * SimpleDateFormat is not thread-safe, so each thread gets its own instance; this day-only
	 * pattern is used to compare calendar dates.
	 */
	private static final ThreadLocal<SimpleDateFormat> dateFormater2 = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd");
		}
	};

	/**
	 * Parses the start-time strings; the same pattern fixes the character positions friendlyTime
	 * slices: 4-5 month, 6-7 day, 8-9 hour and 10-11 minute.
	 */
	private final ThreadLocal<SimpleDateFormat> dateFormater = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyyMMddHHmmss");
		}
	};

	public FindListAdapter(Context context, ArrayList<FindEventInfo> findList) {
		mContext = context;
		mFindList = findList;
		mInflater = LayoutInflater.from(context);

		mHeadLoadAdapter = new DefaultAdapter();

		mHeadLoadAdapter.setmDefaultImgId(R.drawable.find_hand);
	}

	@Override
	public int getCount() {
		return mFindList.size();
	}

	@Override
	public Object getItem(int position) {

		return mFindList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FindEventInfo info = mFindList.get(position);

		final String headLoadUrl = "http://static-img.example/userface/avatar_" + info.uid + ".jpg!small";

		String eventPicLoadUrl = "http://static-img.example/findactivity/" + info.picture + "small" + info.small + ".jpg";
		FindViewHolder holder;
		// A row is inflated only once and its child views are cached in a FindViewHolder tag; a
		// recycled row reuses them and only the bound values change.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_for_find_list, null);
			holder = new FindViewHolder();
			holder.detailLin = (LinearLayout) convertView.findViewById(R.id.event_details_lin);
			holder.userHeadImg = (CircleAvatarImageView) convertView.findViewById(R.id.event_user_avatar_img);
			holder.eventPicImg = (ImageView) convertView.findViewById(R.id.event_img);

			holder.nickNameTxt = (TextView) convertView.findViewById(R.id.event_user_nick_name_txt);
			holder.timeTxt = (TextView) convertView.findViewById(R.id.event_time_txt);
			holder.titleTxt = (TextView) convertView.findViewById(R.id.event_title_txt);
			holder.desripTxt = (TextView) convertView.findViewById(R.id.event_descrip_txt);

			convertView.setTag(holder);
		} else {
			holder = (FindViewHolder) convertView.getTag();
		}

		// Each image view's tag is set to this row's URL before the load call, so a recycled
		// view's tag never names a previous row's image.
		holder.userHeadImg.setTag(headLoadUrl);
		mHeadLoadAdapter.setImageView(headLoadUrl, holder.userHeadImg);

		holder.eventPicImg.setTag(eventPicLoadUrl);
		setImageView(eventPicLoadUrl, holder.eventPicImg);

		holder.nickNameTxt.setText(info.nick_name);
		holder.titleTxt.setText(info.title);
		holder.desripTxt.setText(info.description);
		// A new listener is attached on every bind and replaces the old one, so a recycled row
		// opens the record it currently shows. Passing the object to putExtra requires
		// FindEventInfo to be Serializable or Parcelable.
		holder.detailLin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, FindDetailsActivity.class);
				intent.putExtra("find_event_info", info);
				mContext.startActivity(intent);
			}
		});
		holder.timeTxt.setText(friendlyTime(info.start_time));

		return convertView;
	}

	/**
	 * The drawable the base image adapter asks for as the event picture's default; avatars use
	 * find_hand, which is set in the constructor.
	 */
	@Override
	public int getDefaultImageResource() {

		return R.drawable.event_pic;
	}

	/**
	 * Calendar.MONTH is zero-based, so one is added and a single digit is padded: index 2 becomes
	 * "03".
	 */
	private String getTimeMonth(Calendar c) {
		int month = c.get(Calendar.MONTH);
		month++;
		return month < 10 ? "0" + month : month + "";
	}

	/**
	 * Pads the day of month to two digits, so 5 gives "05".
	 */
	private String getTimeDate(Calendar c) {
		int date = c.get(Calendar.DAY_OF_MONTH);
		return date < 10 ? "0" + date : date + "";
	}

	/**
	 * Returns "Unknown" when parsing fails. Otherwise it shows hours and minutes for today, fixed
	 * labels for one and two days back, and month-day for anything else, taken straight from the
	 * string. A start time in the future gives a negative day count and also falls through to
	 * month-day.
	 */
	public String friendlyTime(String sdate) {
		MyLog.d(getClass(), "sdate:" + sdate);
		Date time = toDate(sdate);

		if (time == null) {
			return "Unknown";
		}
		String ftime = "";
		Calendar cal = Calendar.getInstance();

		// 判断是否是同一天
		String curDate = dateFormater2.get().format(cal.getTime());
		String paramDate = dateFormater2.get().format(time);
		if (curDate.equals(paramDate)) {
			// On the same calendar day the time comes from the raw string, so an hour-minute part
			// of 0930 shows "09:30".
			return ftime += sdate.substring(8, 10) + ":" + sdate.substring(10, 12);
		}

		// The local zone offset is added before dividing by 86400000, so whole local days are
		// counted, matching the calendar-day comparison above.
		long lt = (time.getTime() + cal.getTimeZone().getOffset(time.getTime())) / 86400000;
		long ct = (cal.getTimeInMillis() + cal.getTimeZone().getOffset(cal.getTimeInMillis())) / 86400000;
		// For example, an event late in the evening two local days ago gives ct - lt = 2, even
		// though only about 26 hours may have passed.
		int days = (int) (ct - lt);
		if (days == 0) {
			ftime += sdate.substring(8, 10) + ":" + sdate.substring(10, 12);
		} else if (days == 1) {
			ftime = "昨天";
		} else if (days == 2) {
			ftime = "前天";
		} else {
			ftime = sdate.substring(4, 6) + "-" + sdate.substring(6, 8);
		}
		return ftime;

	}

	/**
	 * Returns null instead of throwing when the text doesn't match yyyyMMddHHmmss, and
	 * friendlyTime turns that null into "Unknown".
	 */
	public Date toDate(String sdate) {
		Date time = null;
		try {
			time = dateFormater.get().parse(sdate);
		} catch (ParseException e) {

		}
		return time;
	}

	/**
	 * Caches the row's child views, so findViewById runs only when a row is first inflated.
	 */
	public class FindViewHolder {
		LinearLayout detailLin;
		CircleAvatarImageView userHeadImg;
		ImageView eventPicImg;

		TextView nickNameTxt;
		TextView timeTxt;
		TextView titleTxt;
		TextView desripTxt;

	}
}
