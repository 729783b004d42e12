/*
 * Shows a summary of a KTV room booking. setupView looks up every view. initializedData then reads
 * the booking fields from the intent extras and fills the views, turning the start and end
 * timestamps into month/day text and a weekday label. onClick opens the guide map with the same
 * extras, or leaves the page. It goes to the shop's details when opened from order management,
 * otherwise to the main tabs, clearing activities above the target.
 */
package com.obsavo.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obsavo.android.R;
import com.obsavo.android.common.structure.KtvShopInfo;
import com.obsavo.android.common.structure.KtvShopProductInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class KtvOrderDetailsActivity extends BaseActivity implements View.OnClickListener {
    
    private TextView mKtvName;
    
    private TextView mBoxName;
    
    private ImageButton mCheckMapBtn;
    
    private TextView mStartDateTimeTxt;
    
    private TextView mEndDateTimeTxt;
    
    private TextView mStartWeekTxt;
    
    private TextView mEndWeekTxt;
    
    private TextView mStartHourTimeTxt;
    
    private TextView mEndHourTimeTxt;
    
    private TextView mTotalPriceTxt;
    
    private TextView mBackHomePageTxt;
    
    private TextView mSongHoursTxt;
    
    private TextView mUserNameTxt;
    
    private TextView mUserPhoneTxt;
    
    private KtvShopInfo mKtvShopInfo;
    
    private String mStartTime;
    
    private String mEndTime;
    
    private String mStartHourTime;
    
    private String mEndHourTime;
    
    private String mKtvBoxName;

    private int mSongHours;
    
    private int mTotalPrice;
    
    private String mUserName;
    
    private String mUserPhone;
    
    private KtvShopProductInfo mProductInfo;
    
    private String[] mWeekArrays;
    
    /**
     * Set from the "from_order_manage" extra; it changes both the label and the destination of the
     * back-home text.
     */
    private boolean mIsFromOrderManage = false;;
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_ktv_order_details;
    }
    
    @Override
    protected void setupView() {
        ImageButton backBtn = (ImageButton) findViewById(R.id.ktv_title_back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KtvOrderDetailsActivity.this.finish();
            }
        });
        
        TextView titleTxt = (TextView) findViewById(R.id.ktv_title_txt);
        titleTxt.setText(getString(R.string.title_order_details));
        
        mKtvName = (TextView) findViewById(R.id.ktv_name_txt);
        mBoxName = (TextView) findViewById(R.id.box_name_txt);
        mCheckMapBtn = (ImageButton) findViewById(R.id.check_map_imgbtn);
        
        mStartDateTimeTxt = (TextView) findViewById(R.id.start_date_time_txt);
        mEndDateTimeTxt = (TextView) findViewById(R.id.end_date_time_txt);
        mStartWeekTxt = (TextView) findViewById(R.id.start_week_txt);
        mEndWeekTxt = (TextView) findViewById(R.id.end_week_txt);

        mStartHourTimeTxt = (TextView) findViewById(R.id.start_hour_time_txt);
        mEndHourTimeTxt = (TextView) findViewById(R.id.end_hour_time_txt);
        mTotalPriceTxt = (TextView) findViewById(R.id.order_total_price_txt);
        mBackHomePageTxt = (TextView) findViewById(R.id.banck_home_page_txt);
        mSongHoursTxt = (TextView) findViewById(R.id.song_hours_txt);
        mUserNameTxt = (TextView) findViewById(R.id.user_name_txt);
        mUserPhoneTxt = (TextView) findViewById(R.id.user_phone_txt);
    }
    
    @Override
    protected void initializedData() {
        mWeekArrays = getResources().getStringArray(R.array.week_array);
        
        mIsFromOrderManage = getIntent().getBooleanExtra("from_order_manage", false);
        
        Bundle bundle = getIntent().getExtras();
        mKtvShopInfo = (KtvShopInfo) bundle.getSerializable("ktv_shop_info");
        mStartTime = bundle.getString("start_time");
        mEndTime = bundle.getString("end_time");
        mStartHourTime = bundle.getString("start_hour_time");
        mEndHourTime = bundle.getString("end_hour_time");
        mSongHours = bundle.getInt("song_hours");
        // The "current_price" extra is shown as the order total, formatted as an int with
        // price_format.
        mTotalPrice = bundle.getInt("current_price");
        mUserName = bundle.getString("user_name");
        mUserPhone = bundle.getString("user_phone");
        mKtvBoxName = bundle.getString("ktv_box_name");
        mProductInfo = (KtvShopProductInfo) bundle.getSerializable("ktv_shop_product_info");
        
        // A product sent in the extras overrides the "ktv_box_name" extra as the room name shown.
        if (mProductInfo != null) {
            mKtvBoxName = mProductInfo.name;
        }
        
        initDateAndWeek(mStartTime, true);
        initDateAndWeek(mEndTime, false);
        
        String ktvShopName = "";
        // With a non-empty subname, name and subname are joined through ktv_name_format; otherwise
        // only the name is shown.
        if (mKtvShopInfo.subname != null && mKtvShopInfo.subname.length() > 0) {
            ktvShopName = String.format(mContext.getString(R.string.ktv_name_format), mKtvShopInfo.name,
                    mKtvShopInfo.subname);
        } else {
            ktvShopName = mKtvShopInfo.name;
        }
        mKtvName.setText(ktvShopName);
        mBoxName.setText(mKtvBoxName);
        mStartHourTimeTxt.setText(mStartHourTime);
        mEndHourTimeTxt.setText(mEndHourTime);
        mTotalPriceTxt.setText(String.format(getString(R.string.price_format), mTotalPrice));
        mSongHoursTxt.setText(String.format(getString(R.string.song_hours_format), mSongHours));
        mUserNameTxt.setText(mUserName);
        mUserPhoneTxt.setText(mUserPhone);
        
        mBackHomePageTxt.setOnClickListener(this);
        mCheckMapBtn.setOnClickListener(this);
        
        if (mIsFromOrderManage) {
            mBackHomePageTxt.setText(getString(R.string.order_again));
        }
    }
    
    private void initDateAndWeek(String time, boolean isStartTime) {
        // Expects twelve digits: four-digit year, two-digit month, day, hour in 1–24 form (kk) and
        // minutes. If parsing fails, the calendar keeps the current time, so today's date and
        // weekday are shown instead.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddkkmm");
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(df.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (isStartTime) {
            mStartDateTimeTxt.setText(getTimeMonth(c) + "/" + getTimeDate(c));
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives indexes
            // 0–6. week_array therefore needs seven entries starting with Sunday for the labels to
            // match.
            mStartWeekTxt.setText(mWeekArrays[c.get(Calendar.DAY_OF_WEEK) - 1]);
        } else {
            mEndDateTimeTxt.setText(getTimeMonth(c) + "/" + getTimeDate(c));
            mEndWeekTxt.setText(mWeekArrays[c.get(Calendar.DAY_OF_WEEK) - 1]);
        }
        
    }
    
    /**
     * Calendar.MONTH is zero-based, so the pre-increment turns it into 1–12 before padding. For
     * example, MONTH 8 becomes 9 and gives "09", while MONTH 10 becomes 11 and gives "11".
     */
    private String getTimeMonth(Calendar c) {
        int month = c.get(Calendar.MONTH);
        return (++month < 10) ? "0" + month : month + "";
    }
    
    /**
     * Pads the day of month to two digits, for example 5 becomes "05" and 23 stays "23".
     */
    private String getTimeDate(Calendar c) {
        int month = c.get(Calendar.DAY_OF_MONTH);
        return (month < 10) ? "0" + month : month + "";
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_map_imgbtn:
                Intent mapIntent = new Intent();
                mapIntent.setClass(this, KtvShopDetailsGuideMapActivity.class);
                // Forwards every extra this activity received, including "ktv_shop_info", so the
                // map page sees the same booking data.
                mapIntent.putExtras(getIntent().getExtras());
                startActivity(mapIntent);
                break;
            case R.id.banck_home_page_txt:
                Intent intent = new Intent();
                // From order management, the text reads "order again" and reopens this shop's
                // details with only the shop info; otherwise it returns to the main tabs with no
                // extras.
                if (mIsFromOrderManage) {
                    intent.setClass(this, KtvShopDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("ktv_shop_info", mKtvShopInfo);
                    intent.putExtras(bundle);
                } else {
                    intent.setClass(this, MainTabActivity.class);
                }
                // If the target activity is already in the task, the activities above it,
                // including this one, are finished instead of stacking a new copy on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
    
}
