/*
 * Shows a grid of nine song category buttons and, when one is tapped, swaps in a
 * WirelessSongInfoListFragment set up to list that category. onCreateView connects the title bar
 * back button to the hosting activity's back(), hides the search button and routes every category
 * button to this fragment's onClick. onClick turns the tapped view id into an index from 0 to 8.
 * That one index picks both the display name from the song_type_classify_array resource and the
 * request type from mSongTypes. The resulting argument bundle goes to the new fragment, which
 * BaseFragment.replaceFragment places into R.id.fragment_container.
 */
package com.obsavo.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obsavo.android.R;
import com.obsavo.android.activity.WirelessSongFragmentActivity;
import com.obsavo.android.common.util.MyLog;
import com.umeng.analytics.MobclickAgent;

public class WirelessSongClassifyFragment extends BaseFragment implements View.OnClickListener{

	private Context mContext;
	
	@Override
	public void onAttach(Activity activity) {
		MyLog.d(WirelessSongClassifyFragment.class, "onAttach");
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MyLog.d(WirelessSongClassifyFragment.class, "onCreate");
		// getActivity is already non-null here because onAttach has run; mContext is used later in
		// onCreateView for the title text.
		mContext = (Context) getActivity();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MyLog.d(WirelessSongClassifyFragment.class, "onCreateView");
		View view = inflater.inflate(R.layout.fragment_wireless_song_type, container, false);
		// The cast requires the hosting activity to be a WirelessSongFragmentActivity; any other
		// host throws ClassCastException when the button is tapped.
		ImageButton backBtn = (ImageButton)view.findViewById(R.id.title_bar_back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((WirelessSongFragmentActivity)getActivity()).back();
			}
		});
		
		ImageButton backHomeBtn = (ImageButton)view.findViewById(R.id.title_bar_search_btn);
		backHomeBtn.setVisibility(View.GONE);
		TextView titleTxt = (TextView)view.findViewById(R.id.title_bar_title_txt);
		titleTxt.setText(mContext.getText(R.string.title_wireless_song_classify));
		
		ImageButton partyImgBtn = (ImageButton)view.findViewById(R.id.song_classify_party_imgbtn);
		ImageButton popularImgBtn = (ImageButton)view.findViewById(R.id.song_classify_popular_imgbtn);
		ImageButton doubleImgBtn = (ImageButton)view.findViewById(R.id.song_classify_double_imgbtn);
		ImageButton birthdayImgBtn = (ImageButton)view.findViewById(R.id.song_classify_birthday_imgbtn);
		ImageButton oldImgBtn = (ImageButton)view.findViewById(R.id.song_classify_old_imgbtn);
		ImageButton childrenImgBtn = (ImageButton)view.findViewById(R.id.song_classify_children_imgbtn);
		ImageButton djImgBtn = (ImageButton)view.findViewById(R.id.song_classify_dj_imgbtn);
		ImageButton dramaImgBtn = (ImageButton)view.findViewById(R.id.song_classify_drama_imgbtn);
		ImageButton armyImgBtn = (ImageButton)view.findViewById(R.id.song_classify_army_imgbtn);
		
		// All nine buttons share this fragment as their listener, so onClick tells them apart by
		// view id.
		partyImgBtn.setOnClickListener(this);
		popularImgBtn.setOnClickListener(this);
		doubleImgBtn.setOnClickListener(this);
		birthdayImgBtn.setOnClickListener(this);
		oldImgBtn.setOnClickListener(this);
		childrenImgBtn.setOnClickListener(this);
		djImgBtn.setOnClickListener(this);
		dramaImgBtn.setOnClickListener(this);
		armyImgBtn.setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		MyLog.d(WirelessSongClassifyFragment.class, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		MyLog.d(WirelessSongClassifyFragment.class, "onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		MyLog.d(WirelessSongClassifyFragment.class, "onResume");
		super.onResume();
		MobclickAgent.onPageStart("WirelessSongClassifyFragment"); 
	}

	@Override
	public void onPause() {
		MyLog.d(WirelessSongClassifyFragment.class, "onPause");
		super.onPause();
		MobclickAgent.onPageEnd("WirelessSongClassifyFragment"); 
	}

	@Override
	public void onStop() {
		MyLog.d(WirelessSongClassifyFragment.class, "onStop");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		MyLog.d(WirelessSongClassifyFragment.class, "onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		MyLog.d(WirelessSongClassifyFragment.class, "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		MyLog.d(WirelessSongClassifyFragment.class, "onDetach");
		super.onDetach();
	}

	/**
	 * Request type codes indexed by the same position as the switch in onClick and the resource
	 * name array; inserting or reordering an entry in one place without the others pairs a name
	 * with the wrong type.
	 */
	private final String[] mSongTypes = {"contact","fashion","love","birthday",
					"old","child","dance","opera","military"};
	@Override
	public void onClick(View v) {
		int typeNamePosition = 0;
		switch (v.getId()) {
		case R.id.song_classify_party_imgbtn:
			typeNamePosition = 0;
			break;
		case R.id.song_classify_popular_imgbtn:
			typeNamePosition = 1;
			break;
		case R.id.song_classify_double_imgbtn:
			typeNamePosition = 2;
			break;
		case R.id.song_classify_birthday_imgbtn:
			typeNamePosition = 3;
			break;
		case R.id.song_classify_old_imgbtn:
			typeNamePosition = 4;
			break;
		case R.id.song_classify_children_imgbtn:
			typeNamePosition = 5;
			break;
		case R.id.song_classify_dj_imgbtn:
			typeNamePosition = 6;
			break;
		case R.id.song_classify_drama_imgbtn:
			typeNamePosition = 7;
			break;
		case R.id.song_classify_army_imgbtn:
			typeNamePosition = 8;
			break;
		// An unmatched id keeps position 0, so it opens the first category rather than doing
		// nothing.
		default :
			break;
		}
		Bundle bundle = new Bundle();
		// For example, the drama button gives position 7, so the bundle carries the eighth
		// resource name with type "opera"; the resource array needs at least nine entries or this
		// index throws.
		bundle.putString("classify_name", getResources().getStringArray(R.array.song_type_classify_array)[typeNamePosition]);
		bundle.putString("request_interface", "/media/list.php");
		bundle.putString("type", mSongTypes[typeNamePosition]);
		bundle.putInt("page", 0);
		replaceWirelessSongInfoListFragment(bundle);
	}
	
	/**
	 * Creates a new list fragment on each tap and sets its arguments before BaseFragment swaps it
	 * into the shared container.
	 */
	private void replaceWirelessSongInfoListFragment(Bundle bundle) {
		WirelessSongInfoListFragment fragement = new WirelessSongInfoListFragment();
		fragement.setArguments(bundle);
		super.replaceFragment(R.id.fragment_container, fragement);
	}
}
