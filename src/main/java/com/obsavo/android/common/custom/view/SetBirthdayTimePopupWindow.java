/*
 * Shows a full-screen popup with three cyclic number wheels for year, month and day, and reports
 * the choice as an eight-digit yyyyMMdd string. The constructor inflates the layout, computes the
 * year range, builds one adapter per wheel and wraps the view in a ViewFlipper that becomes the
 * content. Changes on the year or month wheel rebuild the day adapter so its length fits that
 * month and year. setInitTime does the same when a caller presets the wheels, and it needs the
 * wheels the constructor sets up. The OK button reads the three wheel indexes, formats them and
 * passes the string to the listener.
 */
package com.obsavo.android.common.custom.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import com.obsavo.android.R;
import com.obsavo.android.common.util.MyLog;
import com.obsavo.android.common.widget.wheel.NumericWheelAdapter;
import com.obsavo.android.common.widget.wheel.OnWheelChangedListener;
import com.obsavo.android.common.widget.wheel.WheelView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class SetBirthdayTimePopupWindow extends PopupWindow implements View.OnClickListener{
	private View mMenuView;
	
	private Activity mContext;
	
	private static final int WHEEL_TEXT_COLOR = 0xFFA9A9A9; 

	private static final int WHEEL_TEXT_SIZE = 17;
	private ImageButton mOkBtn;
	private ImageButton mOutBtn;
	
	private WheelView mYearWheel;
	private NumericWheelAdapter mYearAdapter;
	/**
	 * First and last selectable year, set by initYearTime; year wheel index i maps to year
	 * mStartYear + i.
	 */
	private int mStartYear;
    private int mEndYear;
    
	private WheelView mMonthWheel;
	private NumericWheelAdapter mMonthAdapter;
	
	private WheelView mDayWheel;
	private NumericWheelAdapter mDayAdapter;
	
	private ViewFlipper viewfipper;
	
    /**
     * Months with 31 days are kept as strings so they can be matched against String.valueOf of a
     * month number; a month in neither list is February.
     */
    private String months_big[] = { "1", "3", "5", "7", "8", "10", "12" }; 
    private String months_little[] = { "4", "6", "9", "11" };  
  
    /**
     * List views over the two arrays, used for the contains checks that decide the day count.
     */
    final List<String> list_big = Arrays.asList(months_big);  
    final List<String> list_little = Arrays.asList(months_little);  
    private SetBirthdayTimeCompleteListener mCompleteListener;
    
    private LinearLayout mWholeLin;
	public SetBirthdayTimePopupWindow(Activity context, SetBirthdayTimeCompleteListener listener) {
		super(context);
		mContext = context;
		mCompleteListener=listener;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popupwindow_set_birthday_time, null);
		// Consumes every touch on the root view and dismisses the popup when a finger lifts while
		// it is showing.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP && isShowing()) {
					dismiss();
				}
				return true;
			}
		});
		// Single-child flipper that holds the inflated layout and is set as the popup's content
		// view below.
		viewfipper = new ViewFlipper(context);
		viewfipper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		mYearWheel = (WheelView) mMenuView.findViewById(R.id.date_time_wheel);
		mMonthWheel= (WheelView) mMenuView.findViewById(R.id.hour_time_wheel);
		mDayWheel=(WheelView) mMenuView.findViewById(R.id.song_hours_wheel);
		mOkBtn=(ImageButton) mMenuView.findViewById(R.id.pop_ok_imgbtn);
		mOutBtn=(ImageButton) mMenuView.findViewById(R.id.pop_out_imgbtn);
		mOkBtn.setOnClickListener(this);
		mOutBtn.setOnClickListener(this);
		mWholeLin=(LinearLayout) mMenuView.findViewById(R.id.whole_lin);
		// Clicks on this layout reach onClick, which has no case for its id, so they end in the
		// default branch.
		mWholeLin.setOnClickListener(this);
		Calendar.getInstance();
		// Must run before the year adapter is built, because the adapter range is read from
		// mStartYear and mEndYear.
		initYearTime();
		mYearAdapter= new NumericWheelAdapter(mContext, mStartYear,mEndYear);
		mYearAdapter.setTextColor(WHEEL_TEXT_COLOR);
		mYearAdapter.setTextSize(WHEEL_TEXT_SIZE);
		
		mYearWheel.setViewAdapter(mYearAdapter);
		mYearWheel.setCyclic(true);
		// The range holds 100 years at indexes 0 to 99, so index 99 preselects mEndYear, the year
		// before the current one.
		mYearWheel.setCurrentItem(99);
		mYearWheel.addChangingListener(yearWheelListener);
		
		// Month wheel shows 1 to 12, so a month's index is the month minus 1.
		mMonthAdapter=new NumericWheelAdapter(mContext, 1, 12);
		mMonthAdapter.setTextColor(WHEEL_TEXT_COLOR);
		mMonthAdapter.setTextSize(WHEEL_TEXT_SIZE);
		mMonthWheel.setViewAdapter(mMonthAdapter);
		mMonthWheel.setCyclic(true);
		mMonthWheel.setCurrentItem(0);
		mMonthWheel.addChangingListener(monthWheelListener);
		
		// Starts at 31 days to match month index 0; the wheel listeners swap in a shorter adapter
		// when needed.
		mDayAdapter =new NumericWheelAdapter(mContext, 1, 31);
		mDayAdapter.setTextColor(WHEEL_TEXT_COLOR);
		mDayAdapter.setTextSize(WHEEL_TEXT_SIZE);
		mDayWheel.setViewAdapter(mDayAdapter);
		mDayWheel.setCyclic(true);
		mDayWheel.setCurrentItem(0);
		viewfipper.addView(mMenuView);
		
		// 100 * 60 * 1000 ms is 6,000,000 ms, which is one hundred minutes.
		viewfipper.setFlipInterval(100 * 60 * 1000);
		this.setContentView(viewfipper);
		// Fill-parent width and height make the popup cover the screen, so the touch listener
		// above catches taps anywhere on it.
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xFFFFFFFF);
		this.setBackgroundDrawable(dw);
		this.update();
	}
	
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
	}
	
	/**
	 * Cancel dismisses without a callback; OK builds the date string and dismisses whether or not
	 * a listener was given.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pop_out_imgbtn:
			dismiss();
			break;
		case R.id.pop_ok_imgbtn:
			if(mCompleteListener!=null){
				// birthday as yyyyMMdd
				StringBuffer sb = new StringBuffer();
				// Year is the index plus mStartYear, so index 99 gives the current year minus 1.
				sb.append(mYearWheel.getCurrentItem()+mStartYear);
				// Indexes 0 to 8 stand for months 1 to 9 and get a leading zero: index 2 yields
				// "03" and index 10 yields "11". The day below is padded the same way.
				if(mMonthWheel.getCurrentItem() < 9)
				    sb.append("0").append(mMonthWheel.getCurrentItem()+1);
				else
				    sb.append(mMonthWheel.getCurrentItem()+1);
				if(mDayWheel.getCurrentItem() < 9)
					sb.append("0").append(mDayWheel.getCurrentItem()+1);
				else
					sb.append(mDayWheel.getCurrentItem()+1);
				
				mCompleteListener.birthdayTime(sb.toString());
			}
			dismiss();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sets the range to the 100 years ending with last year: start is the current year minus 100,
	 * end is the current year minus 1.
	 */
	public void initYearTime(){
		Calendar now = Calendar.getInstance();
		int  cYear = now.get(Calendar.YEAR);
		int  range = 100;		
		mStartYear = cYear - range;
		mEndYear = cYear -1;
	}
	
	/**
	 * Presets the wheels from a year, a 1-based month and a 1-based day; month and day are shifted
	 * to 0-based indexes, and the day adapter is rebuilt for the given month.
	 */
	public void setInitTime(int year,int month,int day){
		MyLog.d(getClass(), "year:"+year+",month:"+month+",day:"+day);
		mYearWheel.setCurrentItem(year-mEndYear-1);
		
		mMonthWheel.setCurrentItem(month-1);
		// Day count: 31 for months in list_big, 30 for months in list_little. Otherwise the month
		// is February, with 29 days when the year is divisible by 4 but not by 100, or is
		// divisible by 400, and 28 days in other years.
		if(list_big.contains(String.valueOf(month))){
        	mDayAdapter =new NumericWheelAdapter(mContext, 1, 31);
        }else if(list_little.contains(String.valueOf(month))){  
        	mDayAdapter =new NumericWheelAdapter(mContext, 1, 30);

        }else {
        	if( ((year % 4==0) && (year % 100!=0)) || (year % 400==0))
        		mDayAdapter =new NumericWheelAdapter(mContext, 1, 29);
        	else
        		mDayAdapter =new NumericWheelAdapter(mContext, 1, 28);
        }
		mDayAdapter.setTextColor(WHEEL_TEXT_COLOR);
		mDayAdapter.setTextSize(WHEEL_TEXT_SIZE);
		mDayWheel.setViewAdapter(mDayAdapter);
		mDayWheel.setCurrentItem(day-1);
	}
	
	/**
	 * February's length depends on the year, so a year change also rebuilds the day adapter;
	 * newValue is the new index, so the year is newValue + mStartYear.
	 */
	OnWheelChangedListener yearWheelListener = new OnWheelChangedListener() {
	        public void onChanged(WheelView wheel, int oldValue, int newValue) {
	        	MyLog.d(getClass(), "yearWheelListener newValue:"+newValue);
	        	int year_num = newValue + mStartYear;
	            // day range depends on the selected month and, for February, on leap years
	            if(list_big.contains(String.valueOf(mMonthWheel.getCurrentItem() + 1))){  
	            	mDayAdapter =new NumericWheelAdapter(mContext, 1, 31);
	            } else if(list_little.contains(String.valueOf(mMonthWheel.getCurrentItem() + 1))){  
	            	mDayAdapter =new NumericWheelAdapter(mContext, 1, 30);

	            } else {
	                if( ((year_num % 4==0) && (year_num % 100!=0)) || (year_num % 400==0))
	                	mDayAdapter =new NumericWheelAdapter(mContext, 1, 29);
	                else
	                	mDayAdapter =new NumericWheelAdapter(mContext, 1, 28); 
	            }
	    		mDayAdapter.setTextColor(WHEEL_TEXT_COLOR);
	    		mDayAdapter.setTextSize(WHEEL_TEXT_SIZE);
	    		mDayWheel.setViewAdapter(mDayAdapter);

	        }  
	    };  
	       
	    /**
	     * Rebuilds the day adapter for the new month; for February's leap test, the year comes
	     * from the year wheel's current index + mStartYear.
	     */
	    OnWheelChangedListener monthWheelListener = new OnWheelChangedListener() {  
	        public void onChanged(WheelView wheel, int oldValue, int newValue) {  
	        	MyLog.d(getClass(), "monthWheelListener newValue:"+newValue);
	            int month_num = newValue  + 1;  
	            // day range depends on the month and, for February, on leap years
	            if(list_big.contains(String.valueOf(month_num))){  
	            	mDayAdapter =new NumericWheelAdapter(mContext, 1, 31);
	            }else if(list_little.contains(String.valueOf(month_num))){  
	            	mDayAdapter =new NumericWheelAdapter(mContext, 1, 30);
	            } else {  
	                // A year divisible by 100 but not by 400 fails both branches and gets 28 days,
	                // while one divisible by 400 gets 29.
	                if( (((mYearWheel.getCurrentItem() + mStartYear) % 4 ==0) && ((mYearWheel.getCurrentItem() + mStartYear) % 100!=0)) || ((mYearWheel.getCurrentItem() + mStartYear) % 400==0))  
	                	mDayAdapter =new NumericWheelAdapter(mContext, 1, 29);
	                else  
	                	mDayAdapter =new NumericWheelAdapter(mContext, 1, 28);
	            }
	    		mDayAdapter.setTextColor(WHEEL_TEXT_COLOR);
	    		mDayAdapter.setTextSize(WHEEL_TEXT_SIZE);
	    		mDayWheel.setViewAdapter(mDayAdapter);
	        }  
	    };
	
	/**
	 * Receives the chosen birthday as a yyyyMMdd string when OK is pressed.
	 */
	public interface SetBirthdayTimeCompleteListener{
		public void birthdayTime(String birthday);
	}
}
