/*
 * Implements a venue search screen where every edit of the search box sends an HTTP search and
 * fills one ListView with results, or with saved search keys when the box is empty. Pressing Enter
 * or choosing a list row saves the key through KtvSearchKeyService and swaps a KtvListFragment
 * into a container that takes the list's place. HTTP work runs on mDefaultThreadPool, and parse,
 * onSuccess and onFail forward their outcome to mHandler, which updates the views. mIsSearchResult
 * records which adapter the list holds, and onItemClick reads positions by it. The list, the
 * fragment container and the failure panel mLoadFailLin share the screen, and their visibilities
 * are switched together.
 */
package com.obsavo.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavo.android.R;
import com.obsavo.android.adapter.KtvSearchRecordListAdapter;
import com.obsavo.android.adapter.KtvSearchResultListAdapter;
import com.obsavo.android.common.structure.KtvSearchResultInfo;
import com.obsavo.android.common.util.JsonParser;
import com.obsavo.android.common.util.MyLog;
import com.obsavo.android.common.util.Utils;
import com.obsavo.android.db.KtvSearchKeyService;
import com.obsavo.android.fragment.KtvListFragment;
import com.obsavo.android.network.http.AsyncHttpGet;
import com.obsavo.android.network.http.ParseCallback;
import com.obsavo.android.network.http.ResultCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * SearchActivity
 */
public class KtvSearchActivity extends BaseFragmentActivity implements View.OnClickListener, TextWatcher, ParseCallback,
        ResultCallback, AdapterView.OnItemClickListener {

    /**
     * Codes for mHandler: success carries the parsed result list in obj, while failure is sent as
     * an empty message.
     */
    private static final int MSG_GET_KTV_SEARCH_RESULT_SUCCESS = 0;
    private static final int MSG_GET_KTV_SEARCH_RESULT_FAILED = 1;
    private Context mContext;

    /**
     * 加载失败时的界面状态
     */
    public enum LoadFailReason {
        NORMAL, // 正常
        KTV_SEARCH_LIST_FAIL, // 搜索结果列表加载失败
        KTV_SEARCH_LIST_EMPTY
        // 搜索结果为空
    }

    private FrameLayout mKtvListContainerFrg; // ktv列表容器
    private LinearLayout mLoadFailLin; // 加载失败页面
    /**
     * Replaced on each successful response, and indexed by row position in onItemClick while
     * mIsSearchResult is true.
     */
    private ArrayList<KtvSearchResultInfo> mKtvSearchList; // ktv搜索结果列表
    /**
     * Snapshot of the saved keys, reloaded from mKtvSearchKeyService after each add or clear, and
     * used as the duplicate check before saving a key.
     */
    private ArrayList<String> mKeyRecordList;
    private KtvSearchResultListAdapter mKtvSearchResultAdapter;
    private KtvSearchRecordListAdapter mKtvSearchRecordListAdapter;
    private EditText mKtvSearchEdit;
    private TextView mCancelTxt;
    private ListView mListView;
    private KtvSearchKeyService mKtvSearchKeyService;
    private ImageButton mClearBtn;
    private String mParamCity; // 用户选中的城市

    /**
     * True once a response has been handled, even an empty one, and false once the record adapter
     * is installed. An empty record list leaves it unchanged.
     */
    private boolean mIsSearchResult = false;

    /**
     * The Handler is built while the activity is constructed, so it binds to that thread's Looper.
     * Callbacks from the thread pool post here so that view changes run on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_KTV_SEARCH_RESULT_SUCCESS:
                    // obj is the ArrayList returned by parse, since onSuccess only posts non-null
                    // objects.
                    mKtvSearchList = (ArrayList<KtvSearchResultInfo>) msg.obj;
                    refreshKtvSearchResultAdapter();
                    break;
                case MSG_GET_KTV_SEARCH_RESULT_FAILED:
                    initFailView(LoadFailReason.KTV_SEARCH_LIST_FAIL);
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ktv_search;
    }

    @Override
    protected void setupView() {
        // These lookups must be done before initializedData, which attaches listeners to the same
        // views.
        mCancelTxt = (TextView) findViewById(R.id.ktv_search_cancel);
        mClearBtn = (ImageButton) findViewById(R.id.ktv_search_clear_btn);
        mKtvSearchEdit = (EditText) findViewById(R.id.ktv_search_edittxt);
        mListView = (ListView) findViewById(R.id.ktv_search_result_list);

        mKtvListContainerFrg = (FrameLayout) findViewById(R.id.ktv_list_container);

        mLoadFailLin = (LinearLayout) findViewById(R.id.ktv_load_fail_lin);

    }

    @Override
    protected void initializedData() {
        mContext = this;
        // City chosen earlier, sent as the city parameter of each search. It is null when the
        // intent lacks the extra.
        mParamCity = getIntent().getStringExtra("city");
        mCancelTxt.setOnClickListener(this);
        mClearBtn.setOnClickListener(this);
        // From here on, every text change goes through afterTextChanged.
        mKtvSearchEdit.addTextChangedListener(this);
        mKtvSearchEdit.setOnKeyListener(keyListenrer);
        mListView.setOnItemClickListener(this);
        mLoadFailLin.setVisibility(View.GONE);
        // The screen opens on the saved keys, since the box starts empty.
        refreshKtvSearchRecordAdapter(); // 刷新适配器
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ktv_search_cancel:
                finish();
                break;
            case R.id.ktv_search_clear_btn:
                // Setting empty text fires afterTextChanged, which hides the clear button and
                // reloads the saved keys.
                mKtvSearchEdit.setText("");
                break;
            default:
                break;
        }

    }

    /**
     * Enter hides the keyboard, saves the typed key, and loads the venue list by keyword in place
     * of the search list.
     */
    View.OnKeyListener keyListenrer = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                MyLog.d(getClass(), "get KEYCODE_ENTER");
                // 获取输入法管理对象
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }

                if (mKtvSearchKeyService == null) {
                    mKtvSearchKeyService = new KtvSearchKeyService(mContext);
                }
                // A null cache means the keys have not been loaded, so the key is saved anyway.
                // Example: with cached keys "a" and "b", entering "a" saves nothing, while
                // entering "c" saves it and reloads the cache.
                if (mKeyRecordList == null
                        || !mKeyRecordList.contains(mKtvSearchEdit.getText().toString())) {
                    mKtvSearchKeyService.addSerachKey(mKtvSearchEdit.getText().toString());
                    mKeyRecordList = mKtvSearchKeyService.getAllSearchKeyList();
                }

                // 替换fragment
                replaceKtvListFragment(mKtvSearchEdit.getText().toString(), "");

                // Returning true consumes the key, so the EditText does not also handle Enter.
                return true;
            }
            return false;
        }
    };

    @Override
    public void afterTextChanged(Editable s) {
        // This runs on every edit while the watcher is attached, including the clear button's
        // setText(""). Each edit hides the failure view and the fragment, returns to the list, and
        // then either searches or shows the records.
        mLoadFailLin.setVisibility(View.GONE);

        // Every edit returns from fragment mode to list mode before deciding what the list shows.
        mKtvListContainerFrg.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        // 设置清除按钮
        setClearBtnVisible(s.length() > 0);
        // 网络发送搜索请求
        if (!TextUtils.isEmpty(s.toString())) {
            // Each change sends its own request, so typing three characters sends three. The list
            // shows whichever response the handler processes last.
            sendKtvSearchHttpRequest(s.toString());
        } else {
            // 请求搜索记录
            refreshKtvSearchRecordAdapter();
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    private void setClearBtnVisible(boolean flag) {
        if (flag) {
            mClearBtn.setVisibility(View.VISIBLE);
        } else {
            mClearBtn.setVisibility(View.GONE);
        }
    }

    /**
     * sendKtvSearchHttpRequest:(发送搜索请求) void
     * 
     */
    private void sendKtvSearchHttpRequest(String searchKey) {
        // Without a network nothing is sent and no message is posted, so the screen keeps its
        // current state.
        if (Utils.IsNetworkAvailable(mContext)) {
            // 搜索的key
            HashMap<String, String> parameter = new HashMap<String, String>();
            parameter.put("key", searchKey);
            // 用户所在城市
            parameter.put("city", mParamCity);
            AsyncHttpGet httpGet = null;
            try {
                // The activity is passed as both the parse and the result callback, so parse
                // builds the list and onSuccess or onFail forwards the outcome to mHandler.
                httpGet = new AsyncHttpGet("http://ktv-service.example/search/shop", parameter, this,
                        this);
            } catch (IOException e) {
                MyLog.e(getClass(), "sendGetKtvListHttpRequest e.message:" + e.getMessage());
                e.printStackTrace();
            }
            // Runs on the thread pool provided by BaseFragmentActivity, so the callbacks above run
            // off the UI thread.
            mDefaultThreadPool.execute(httpGet);
        }
    }

    /**
     * HTTPRequest回调
     */
    public void onSuccess(Object object) {
        // A null result, such as parse returning null for empty text, posts nothing, and the
        // screen stays as it was.
        if (object != null) {
            // 成功返回
            sendMessage(MSG_GET_KTV_SEARCH_RESULT_SUCCESS, object);
        }
    }

    @Override
    public void onFail(int requestCode) {
        sendMessage(MSG_GET_KTV_SEARCH_RESULT_FAILED, null);
    }

    /**
     * Returns null for empty text. A parse exception posts the failure message and then also
     * returns null.
     */
    @Override
    public Object parse(String json) {
        ArrayList<KtvSearchResultInfo> list = null;
        MyLog.d(getClass(), "str:" + json);

        if (!TextUtils.isEmpty(json)) {
            try {
                list = JsonParser.toParserKtvSearchResult(json);
            } catch (Exception e) {
                sendMessage(MSG_GET_KTV_SEARCH_RESULT_FAILED, null);
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * sendMessage:(向Handler发送消息,obj为空时发送空消息) void
     */
    private void sendMessage(int what, Object obj) {
        // A null obj becomes an empty message, so the handler sees obj as null only for the
        // failure code.
        if (obj == null) {
            mHandler.sendEmptyMessage(what);
        } else {
            Message msg = new Message();
            msg.what = what;
            msg.obj = obj;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * showToast:(显示长时间Toast) void
     */
    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * 刷新adapter
     */
    private void refreshKtvSearchResultAdapter() {
        // Set before the emptiness check, so row clicks are read as search results even while the
        // empty view shows.
        mIsSearchResult = true;
        if (mKtvSearchList != null && mKtvSearchList.size() > 0) {
            // A new adapter is built for every non-empty response rather than updating the old
            // one.
            mKtvSearchResultAdapter = new KtvSearchResultListAdapter(mContext, mKtvSearchList);
            mListView.setAdapter(mKtvSearchResultAdapter);
            mListView.setVisibility(View.VISIBLE);
        }

        // Null and empty lists both lead to the empty view, whose message includes the current
        // search text.
        if (mKtvSearchList == null || mKtvSearchList.size() == 0) {
            // 搜索结果为空
            initFailView(LoadFailReason.KTV_SEARCH_LIST_EMPTY);
        }
    }

    /**
     * refreshKtvSearchRecordAdapter:(搜索框为空时的搜索记录列表) void
     */
    private void refreshKtvSearchRecordAdapter() {
        // The service is created lazily, and here and in the other places it is made only if no
        // earlier path has made it.
        if (mKtvSearchKeyService == null) {
            mKtvSearchKeyService = new KtvSearchKeyService(mContext);
        }
        mKeyRecordList = mKtvSearchKeyService.getAllSearchKeyList();
        // With no saved keys the list is hidden, and neither the adapter nor mIsSearchResult is
        // changed.
        if (mKeyRecordList == null || mKeyRecordList.size() == 0) {
            mListView.setVisibility(View.GONE);
            return;
        }
        MyLog.d(getClass(), "refreshKtvSearchRecordAdapter:" + mKeyRecordList.size());
        mIsSearchResult = false;
        mKtvSearchRecordListAdapter = new KtvSearchRecordListAdapter(mContext, mKeyRecordList);

        mListView.setAdapter(mKtvSearchRecordListAdapter);
        mLoadFailLin.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }

    /**
     * initFailView:(根据失败原因加载不同的失败界面) void
     */
    private void initFailView(LoadFailReason type) {
        switch (type) {
            // NORMAL leaves every view as it is.
            case NORMAL:
                break;
            case KTV_SEARCH_LIST_FAIL:
                // Request failure shows the retry button, while an empty result hides it (last
                // argument).
                setFailLayoutTxt(R.drawable.prompt_expression_grievance,
                        R.string.exception_default, -1, true);
                mLoadFailLin.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                break;
            case KTV_SEARCH_LIST_EMPTY:// 搜索结果为空
                setFailLayoutTxt(R.drawable.prompt_expression_sweat, R.string.ktv_seach_is_empty,
                        -1, false);
                mLoadFailLin.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * setFailLayoutTxt:(根据错误原因加载不通的界面)
     */
    private void setFailLayoutTxt(int iconId, int mainMsgId, int secondMsgId, boolean mIsRetryVis) {
        ImageView imageView = (ImageView) findViewById(R.id.load_fail_icon_img);
        if (iconId > 0) {
            imageView.setImageResource(iconId);
        }

        TextView mainTxt = (TextView) findViewById(R.id.load_fail_main_msg_txt);
        // The empty-result string is a format string filled with the box text, so a search for
        // "abc" shows a message built with "abc".
        if (mainMsgId == R.string.ktv_seach_is_empty) { // 如果设置为搜索结果为空的话,就需要显示特殊的提示语
            mainTxt.setText(String.format(mContext.getString(R.string.ktv_seach_is_empty),
                    mKtvSearchEdit.getText().toString()));
        } else if (mainMsgId > 0) {
            mainTxt.setText(getString(mainMsgId));
            mainTxt.setVisibility(View.VISIBLE);
        } else {
            mainTxt.setVisibility(View.GONE);
        }

        ImageButton retryBtn = (ImageButton) findViewById(R.id.retry_imgbtn);
        // The listener is attached again on each call, replacing the previous one. A retry hides
        // the panel and searches the current box text again.
        retryBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mLoadFailLin.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                sendKtvSearchHttpRequest(mKtvSearchEdit.getEditableText().toString());
            }
        });
        if (mIsRetryVis) { // 是否要显示重试按钮
            retryBtn.setVisibility(View.VISIBLE);
        } else {
            retryBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MyLog.d(getClass(), "arg2" + position);
        // Rows mean search results here, and saved keys otherwise.
        if (mIsSearchResult) {
            if (mKtvSearchKeyService == null) {
                mKtvSearchKeyService = new KtvSearchKeyService(mContext);
            }
            // Same duplicate check as the Enter path, but the key is the clicked result's key
            // field.
            if (mKeyRecordList == null || !mKeyRecordList.contains(mKtvSearchList.get(position).key)) {
                mKtvSearchKeyService.addSerachKey(mKtvSearchList.get(position).key);
                mKeyRecordList = mKtvSearchKeyService.getAllSearchKeyList();
            }

            // The watcher is detached while the text is set, so afterTextChanged does not hide
            // the fragment container or send a new search request.
            mKtvSearchEdit.removeTextChangedListener(this);
            mKtvSearchEdit.setText(mKtvSearchList.get(position).key);
            mKtvSearchEdit.addTextChangedListener(this);
            // With the watcher detached, the clear button must be updated here rather than by
            // afterTextChanged.
            setClearBtnVisible(mKtvSearchEdit.length() > 0);
            // Places the cursor after the inserted text, so further typing appends to it.
            Editable etext = mKtvSearchEdit.getText();
            if (etext instanceof Spannable) {
                Selection.setSelection((Spannable) etext, etext.length());
            }

            // 替换fragment
            replaceKtvListFragment("", mKtvSearchList.get(position).sids);
        } else {
            // Rows mean saved keys, so positions index mKeyRecordList.
            if (mKtvSearchKeyService == null) {
                mKtvSearchKeyService = new KtvSearchKeyService(mContext);
            }
            // A position one past the last key clears every saved key. Example: with three keys,
            // position 3 clears them, and positions 0 to 2 pick a key.
            if (position == mKeyRecordList.size()) {
                // Clears the stored keys and the cached list, then reloads from the service, which
                // now hides the list because it is empty.
                mKtvSearchKeyService.clearAllSearchKeyRecords();
                mKeyRecordList.clear();
                if (mKtvSearchRecordListAdapter != null) {
                    mKtvSearchRecordListAdapter.notifyDataSetChanged();
                }
                refreshKtvSearchRecordAdapter();
            } else {
                // As above, the watcher is detached while the text is set.
                mKtvSearchEdit.removeTextChangedListener(this);
                // Fills the box with the chosen key and loads the venue list by that keyword.
                mKtvSearchEdit.setText(mKeyRecordList.get(position));
                mKtvSearchEdit.addTextChangedListener(this);
                setClearBtnVisible(mKtvSearchEdit.length() > 0);
                Editable etext = mKtvSearchEdit.getText();
                if (etext instanceof Spannable) {
                    Selection.setSelection((Spannable) etext, etext.length());
                }
                // 替换fragment
                replaceKtvListFragment(mKeyRecordList.get(position), "");
            }
        }

    }

    /**
     * replaceKtvListFragment:(根据搜索的key或者子类的id加载ktv列表) void
     */
    private void replaceKtvListFragment(String searchKey, String sids) {
        // Switches to fragment mode. afterTextChanged switches back on the next edit.
        mListView.setVisibility(View.GONE);
        mKtvListContainerFrg.setVisibility(View.VISIBLE);
        MyLog.d(getClass(), "replaceKtvListFragment keyword:" + searchKey + ",sids:" + sids);
        // Starts from the intent's extras so the fragment also gets whatever extras the activity
        // was launched with, such as the city.
        Bundle param = getIntent().getExtras();
        // Callers fill only one filter: Enter and saved-key clicks pass a keyword, and result
        // clicks pass sids with an empty keyword.
        param.putString("shopfilter[keyword]", searchKey);
        param.putString("shopfilter[sids]", sids);
        KtvListFragment fragment = new KtvListFragment();
        fragment.setArguments(param);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.ktv_list_container, fragment);
        // The new fragment replaces any earlier one in the container. commitAllowingStateLoss
        // allows the commit even after instance state has been saved.
        fragmentTransaction.commitAllowingStateLoss();
    }

}
