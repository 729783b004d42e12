package com.obsavo.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavo.android.R;
import com.obsavo.android.fragment.WirelessSingerInfoListFragment;
import com.obsavo.android.fragment.WirelessSongInfoListFragment;

/**
 * 点歌搜索：按歌名或拼音搜歌曲（页签“歌曲”）或歌手（页签“歌手”）。
 * 关键字全是字母时按拼音搜，否则按名字搜；空关键字不搜。选中的歌手以结果码100带回点歌页，由点歌页显示其歌曲。
 */
public class WirelessSongSearchFragmentActivity extends BaseFragmentActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, TextView.OnEditorActionListener {

	private EditText mSearchEdit;
	private RadioGroup mSearchTabRadioGroup;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_fragment_search;
	}

	@Override
	protected void setupView() {
		mSearchEdit = (EditText) findViewById(R.id.search_edittxt);
		mSearchTabRadioGroup = (RadioGroup) findViewById(R.id.search_tab_radiogroup);
	}

	@Override
	protected void initializedData() {
		((ImageButton) findViewById(R.id.search_back)).setOnClickListener(this);
		findViewById(R.id.search_btn).setOnClickListener(this);
		((ImageButton) findViewById(R.id.search_clear_btn)).setOnClickListener(this);
		mSearchEdit.setOnEditorActionListener(this);
		mSearchTabRadioGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_back:
			finish();
			break;
		case R.id.search_clear_btn:
			mSearchEdit.setText("");
			break;
		case R.id.search_btn:
			search();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			search();
			return true;
		}
		return false;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Switching tabs reruns the search with the same keyword.
		search();
	}

	private void search() {
		String keyword = mSearchEdit.getText().toString().trim();
		// Whitespace-only input counts as empty and shows a toast instead of searching.
		if (keyword.length() == 0) {
			Toast.makeText(this, getString(R.string.search_key_is_null), Toast.LENGTH_SHORT).show();
			return;
		}
		Bundle args = new Bundle();
		args.putString("classify_name", keyword);
		// ASCII letters only go to "pinyin", e.g. "abc". Anything else, such as "abc1" or Chinese
		// text, goes to "name".
		args.putString(keyword.matches("[A-Za-z]+") ? "pinyin" : "name", keyword);
		args.putBoolean("is_search", true);
		// Results always start from the first page.
		args.putInt("page", 0);
		Fragment fragment;
		// Only the singer tab searches singers. Any other checked id searches songs.
		if (mSearchTabRadioGroup.getCheckedRadioButtonId() == R.id.search_singer_radiobtn) {
			args.putString("request_interface", "/singer/list.php");
			fragment = new WirelessSingerInfoListFragment();
		} else {
			args.putString("request_interface", "/media/list.php");
			fragment = new WirelessSongInfoListFragment();
		}
		fragment.setArguments(args);
		// Each search replaces the previous results fragment.
		getSupportFragmentManager().beginTransaction().replace(R.id.seach_result_fragment_container, fragment)
				.commitAllowingStateLoss();
	}
}
