/*
 * Shows a pageable list of singers fetched by HTTP POST, either for a category browse or for a
 * search, and lets the user narrow it by initial letter. onCreate copies the fragment arguments
 * into request fields. onCreateView builds the bars and starts the first request unless a list
 * survives from an earlier view. sendGetSigerListHttpRequest then runs an AsyncHttpPost on the
 * activity's thread pool, with this fragment as both parse and result callback. parse turns the
 * reply into a SingerInfo list and records the total, onSuccess or onFail posts a message, and
 * mHandler replaces or extends the list and sets load-more state through refreshListViewState.
 * mCurrentRequestType, mReuqestParamPage, mRequestParamHead and mSingerCounts are shared by all
 * these steps and are reset together when a letter is picked.
 */
package com.obsavo.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavo.android.R;
import com.obsavo.android.activity.BaseFragmentActivity;
import com.obsavo.android.activity.WirelessSongFragmentActivity;
import com.obsavo.android.activity.WirelessSongSearchFragmentActivity;
import com.obsavo.android.adapter.LetterGridViewAdapter;
import com.obsavo.android.adapter.SingerInfoListAdapter;
import com.obsavo.android.common.custom.view.PullToRefreshListView;
import com.obsavo.android.common.structure.SingerInfo;
import com.obsavo.android.common.util.JsonParser;
import com.obsavo.android.common.util.MyLog;
import com.obsavo.android.common.util.Utils;
import com.obsavo.android.network.http.AsyncHttpPost;
import com.obsavo.android.network.http.ParseCallback;
import com.obsavo.android.network.http.ResultCallback;
import com.obsavo.android.network.socket.KTVServerInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class WirelessSingerInfoListFragment extends BaseFragment implements ParseCallback,ResultCallback,AdapterView.OnItemClickListener{   
    
    /**
     * Message codes posted by sendMessage and handled by mHandler; the FAILED code covers both
     * first-page and next-page failures.
     */
    private static final int MSG_GET_SINGER_LIST_SUCCESS = 0;
    private static final int MSG_GET_SINGER_LIST_FAILED = 1;
    private static final int MSG_GET_NEXT_PAGE_SINGER_LIST_SUCCESS = 2;
    
    private Context mContext;
   
    /**
     * Path appended to the KTV server base for every list request; when it is empty no request is
     * sent.
     */
    private String mRequestInterface;
    private String mClassifyName = "";
    /**
     * Page index sent as the page parameter; raised before each load-more request and lowered
     * again on failure. A negative value from the arguments leaves the parameter out and stops
     * onCreateView and refreshListViewState from installing load-more listeners.
     */
    private int mReuqestParamPage = 0;
    private String mParamType;
    
    private PullToRefreshListView mListView;
    private SingerInfoListAdapter mAdapter;
    
    /**
     * 0 means the next successful reply replaces the list, 1 means it is appended as a further
     * page; onSuccess picks the message code from it.
     */
    private int mCurrentRequestType;
    
    /**
     * Rows behind the adapter; kept across view recreation so onCreateView can rebuild the adapter
     * without fetching again.
     */
    public ArrayList<SingerInfo> mSingerInfoList;
    
    private PopupWindow mLetterPopupWindow;
    private TextView mHeadTxt;
    /**
     * Initial letter sent as header; empty means the unfiltered list of up to 100 singers, for
     * which load-more is turned off outside search.
     */
    private String mRequestParamHead = "";
    
    //服务器返回的歌手总数，-1表示尚未获取
    private int mSingerCounts = -1;
    
    //与搜索相关的参数
    private boolean mIsSearch = false;
    /**
     * Search terms from the arguments; each is sent only when non-empty.
     */
    private String mParamSearchSingerName;
    private String mParamSearchSingerPinyin;
    private TextView mSearchNumTxt;
    
    /**
     * 27 values matching letter grid positions 0 to 26: A to Z, then an empty string that clears
     * the filter.
     */
    private String [] mLetterValueArrays = {"A","B","C","D","E","F","G",
            "H","I","J","K","L","M","N","O","P","Q","R","S","T","U",
            "V","W","X","Y","Z",""};
    
    
    /**
     * Bound to the looper of the thread that constructs the fragment; onSuccess and onFail reach
     * it only through sendMessage, so list, adapter and view changes run there and not in the
     * callbacks' thread.
     */
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_GET_SINGER_LIST_SUCCESS:
                // A first page replaces the list and adapter outright, which also drops rows from
                // a previous letter filter. In search mode the bar then shows mSingerCounts, the
                // total that parse took from the reply.
                mSingerInfoList = (ArrayList<SingerInfo>) msg.obj;
                mAdapter = new SingerInfoListAdapter(mContext, WirelessSingerInfoListFragment.this, mSingerInfoList);
                mListView.setAdapter(mAdapter);
                refreshListViewState(mSingerInfoList.size());
                dismissLoadingDialog();
                if (mIsSearch) {
                    mSearchNumTxt.setText(String.format(mContext.getString(R.string.search_num_msg), mSingerCounts));
                }
                break;
            case MSG_GET_NEXT_PAGE_SINGER_LIST_SUCCESS:
                ArrayList<SingerInfo> singerList = (ArrayList<SingerInfo>) msg.obj;
                // Starts an empty list if no first page arrived earlier.
                if (mSingerInfoList == null) {
                    mSingerInfoList = new ArrayList<SingerInfo>();
                }
                // Appends the page; refreshListViewState gets only the new page's size, which
                // decides whether another page may follow.
                mSingerInfoList.addAll(singerList);
                if (mAdapter == null) {
                    mAdapter = new SingerInfoListAdapter(mContext, WirelessSingerInfoListFragment.this, mSingerInfoList);
                    mListView.setAdapter(mAdapter);
                }
                refreshListViewState(singerList.size());
                mAdapter.notifyDataSetChanged();
                mListView.onLoadMoreComplete();
                break;

            case MSG_GET_SINGER_LIST_FAILED:
                // Undoes the increment made before the load-more request, so a failed page 2
                // leaves the index at 1 and the next load-more asks for page 2 again. Page 0 stays
                // 0.
                if (mReuqestParamPage > 0) {
                    mReuqestParamPage--;
                }
                mListView.onLoadMoreComplete();
                dismissLoadingDialog();
                // Search failures get the search-specific text, all others the generic
                // load-failure text.
                String errMsg = null;
                if (mIsSearch) {
                    mSearchNumTxt.setText(String.format(mContext.getString(R.string.search_num_msg), 0));
                    errMsg = mContext.getString(R.string.singer_serch_failed);
                }
                if (TextUtils.isEmpty(errMsg)) {
                    errMsg = mContext.getString(R.string.exception_load_failed);
                }
                Toast.makeText(mContext, errMsg, Toast.LENGTH_LONG).show();
                break;
            }
        }
    };
    
    @Override
    public void onAttach(Activity activity) {
        MyLog.d(WirelessSingerInfoListFragment.class, "onAttach");
        super.onAttach(activity);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        MyLog.d(WirelessSingerInfoListFragment.class, "onCreate");
        // getArguments must be non-null here, so the fragment has to be created with an arguments
        // bundle; missing keys give null strings, page 0 and false.
        mContext = getActivity();
        mClassifyName = getArguments().getString("classify_name");
        mRequestInterface = getArguments().getString("request_interface");
        mParamType = getArguments().getString("type");
        mReuqestParamPage = getArguments().getInt("page",0);
        // Each new instance starts unfiltered and in replace mode.
        mRequestParamHead = "";   
        mCurrentRequestType = 0;
        mIsSearch = getArguments().getBoolean("is_search"); 
        mParamSearchSingerName = getArguments().getString("name");
        mParamSearchSingerPinyin = getArguments().getString("pinyin");
        
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        MyLog.d(WirelessSingerInfoListFragment.class, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_wireless_singer_info_list, container,false);
        RelativeLayout titleBarRel = (RelativeLayout) view.findViewById(R.id.title_rel);
        RelativeLayout searchBarRel = (RelativeLayout) view.findViewById(R.id.search_num_bar);
        RelativeLayout headBarRel = (RelativeLayout) view.findViewById(R.id.head_bar);
        // Search mode hides the title and letter-head bars and shows the result-count bar instead.
        if (mIsSearch) {
            titleBarRel.setVisibility(View.GONE);
            headBarRel.setVisibility(View.GONE);
            searchBarRel.setVisibility(View.VISIBLE);
            mSearchNumTxt = (TextView) view.findViewById(R.id.search_num_txt);
        }
        ImageButton backBtn = (ImageButton) view.findViewById(R.id.title_bar_back_btn);
        // The click handler casts the host to WirelessSongFragmentActivity, so any other host
        // makes it throw on click.
        backBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ((WirelessSongFragmentActivity) getActivity()).back();
            }
        });
        
        ImageButton button = (ImageButton) view.findViewById(R.id.title_bar_search_btn);
        
        ImageButton letterFilterBtn = (ImageButton) view.findViewById(R.id.title_bar_letter_filter);
        letterFilterBtn.setVisibility(View.VISIBLE);
        letterFilterBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showLetterPopupWindow(v);
            }
        });
        
        
        TextView titleTxt = (TextView) view.findViewById(R.id.title_bar_title_txt);
        titleTxt.setText(mClassifyName);
        
        mHeadTxt = (TextView) view.findViewById(R.id.head_txt);
        // mRequestParamHead lives as long as the instance, so a recreated view shows the letter
        // still in force.
        if (TextUtils.isEmpty(mRequestParamHead)) {
            mHeadTxt.setText(mContext.getString(R.string.singer_hot_letter));
        } else {
            mHeadTxt.setText(mRequestParamHead);
        }
        
        mListView = (PullToRefreshListView) view.findViewById(R.id.singer_list);
        // On first creation the list is null and the listener is installed; on a recreated view it
        // is installed only while fewer rows are held than the reported total. Example: 40 rows of
        // 45 installs it, 45 of 45 does not.
        if (mReuqestParamPage >= 0 && (mSingerInfoList == null || mSingerInfoList.size() < mSingerCounts)) {
            mListView.setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener() {
                
                @Override
                public void onLoadMore() {
                    // Switches to append mode before the page is raised and the request sent, so
                    // onSuccess posts the next-page message.
                    mCurrentRequestType = 1;
                    mReuqestParamPage ++;
                    sendGetSigerListHttpRequest();
                }
            });
        } 
        
         
       
        mListView.setOnItemClickListener(this);
        // Both survive when only the view is rebuilt; a new adapter over the kept rows is attached
        // to the new ListView and no request is made.
        if (mAdapter != null && mSingerInfoList != null) {
            mAdapter = new SingerInfoListAdapter(mContext, this, mSingerInfoList);
            mListView.setAdapter(mAdapter);
        } else {
            // Otherwise fetches the first page behind a loading dialog, which the handler
            // dismisses on first-page success or on failure.
            showLoadingDialog(mContext.getString(R.string.loding_default_message));
            sendGetSigerListHttpRequest();
        }
        
        return view;
        
    }
    
    

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        MyLog.d(WirelessSingerInfoListFragment.class, "onActivityCreated mAdapter:" + mAdapter);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        MyLog.d(WirelessSingerInfoListFragment.class, "onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        MyLog.d(WirelessSingerInfoListFragment.class, "onResume");
        if (mSingerInfoList != null && mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        
        //需要将ListView的is canLoadMore设置为false
        if (!mIsSearch && TextUtils.isEmpty(mRequestParamHead)) {
            // Runs after onCreateView, so for the unfiltered non-search list this overrides any
            // load-more state left by the listener installed there.
            mListView.setCanLoadMore(false);
        }
        
        super.onResume();
        MobclickAgent.onPageStart("WirelessSingerAreaFragment");
    }

    @Override
    public void onPause() {
        MyLog.d(WirelessSingerInfoListFragment.class, "onPause");
        super.onPause();
        MobclickAgent.onPageEnd("WirelessSingerInfoListFragment");
    }
    
    @Override
    public void onStop() {
        MyLog.d(WirelessSingerInfoListFragment.class, "onStop");
        // Closes the letter popup so it does not stay on screen once the fragment stops.
        dismissLetterPopupWindow();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        MyLog.d(WirelessSingerInfoListFragment.class, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        MyLog.d(WirelessSingerInfoListFragment.class, "onDestroy");
        super.onDestroy();
    }
    
    @Override
    public void onDetach() {
        MyLog.d(WirelessSingerInfoListFragment.class, "onDetach");
        super.onDetach();
    }

    @Override
    public void onSuccess(Object obj) {
        MyLog.d(WirelessSingerInfoListFragment.class, "onSuccess mCurrentRequestType:" + mCurrentRequestType);
        // A null object means parse found no list (empty body, false status, no result field or a
        // parse exception) and is treated as a failure. A type other than 0 or 1 posts nothing.
        if (obj == null) {
            sendMessage(MSG_GET_SINGER_LIST_FAILED, null);
        } else if (mCurrentRequestType == 0){
            sendMessage(MSG_GET_SINGER_LIST_SUCCESS, obj);
        } else if(mCurrentRequestType == 1) {
            sendMessage(MSG_GET_NEXT_PAGE_SINGER_LIST_SUCCESS, obj);
        }
    }

    @Override
    public Object parse(String str) {
        MyLog.d(getClass(), "singerinfolist parse:" + str);
        ArrayList<SingerInfo> singerList = null;
        if (!TextUtils.isEmpty(str)) {
            try {
                // Runs on the worker thread. It only sets mSingerCounts, and returns the list
                // that onSuccess forwards.
                JSONObject jsonObject = new JSONObject(JsonParser.JSONTokener(str));
                // A false status only logs the server's error text, so null is returned.
                if (!JsonParser.jsonToBoolean(jsonObject,"status")) {
                    String errMsg = JsonParser.jsonToString(jsonObject, "error");
                    MyLog.d(getClass(), "parse success is false! errmsg:" + errMsg);
                } else if (jsonObject.has("result")) {
                    // result is read as a string and parsed twice: here for totalNumber and by
                    // JsonParser for the rows.
                    String result = jsonObject.getString("result");
                    JSONObject jsonObj = new JSONObject(result);
                    // Only the first reply after a reset stores the total, so later pages keep the
                    // count recorded when the instance was created or the letter last changed.
                    if (mSingerCounts < 0) {
                        mSingerCounts = JsonParser.jsonToInt(jsonObj,"totalNumber");
                    }
                    singerList = JsonParser.toParserSingerInfoList(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return singerList;
    }

    @Override
    public void onFail(int errCode) {
        MyLog.d(getClass(), "onFail errCode" + errCode);
        sendMessage(MSG_GET_SINGER_LIST_FAILED, null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MyLog.d(getClass(), "onItemClick arg2:" + position);
        Bundle bundle = new Bundle();
        // The list index is position minus one, so position 1 opens the first singer. The bundle
        // asks the song list for that singer's songs from page 0.
        bundle.putString("classify_name", mSingerInfoList.get(position - 1).singer_name);
        bundle.putString("request_interface", "/singer/songs.php");
        bundle.putString("sid", mSingerInfoList.get(position - 1).sid);
        bundle.putInt("page", 0);
        bundle.putSerializable("singerinfo", mSingerInfoList.get(position - 1));
        // In search mode the chosen singer goes back to the search activity as result code 100 and
        // that activity finishes; otherwise this fragment is replaced in the container.
        if (mIsSearch) {
            Intent i = new Intent();
            i.putExtras(bundle);
            getActivity().setResult(100, i);
            ((WirelessSongSearchFragmentActivity) getActivity()).finish();
        } else {
            replaceWirelessSongInfoListFragment(bundle);
        }
        
    }
    
    private void replaceWirelessSongInfoListFragment(Bundle bundle) {
        WirelessSongInfoListFragment fragement = new WirelessSongInfoListFragment();
        fragement.setArguments(bundle);
        super.replaceFragment(R.id.fragment_container, fragement);
    }
    
    private void sendGetSigerListHttpRequest() {
        // With no network a failure is posted at once, so the dialog closes, a toast appears and,
        // for load-more, the page index is rolled back.
        if (!Utils.IsNetworkAvailable(mContext)) {
            sendMessage(MSG_GET_SINGER_LIST_FAILED, null);
        } else {
            // Without an interface path there is nothing to post to, and the method returns
            // without a request or a message.
            if (TextUtils.isEmpty(mRequestInterface)) {
                return;
            }
            
            AsyncHttpPost post = null;
            HashMap<String, String> parameter = new HashMap<String, String>();
            if (!TextUtils.isEmpty(mParamType)) {
                parameter.put("type", mParamType);
            }
            if (!TextUtils.isEmpty(mParamSearchSingerName)) {
                parameter.put("name", mParamSearchSingerName);
            }
            if (!TextUtils.isEmpty(mParamSearchSingerPinyin)) {
                parameter.put("pinyin", mParamSearchSingerPinyin);
            }
            MyLog.d(getClass(), "mParamSearchSingerName:" + mParamSearchSingerName +",,mParamSearchSingerPinyin:" + mParamSearchSingerPinyin);
           
            // page is sent only for non-negative indices; page 0 is the first page.
            if (mReuqestParamPage >= 0) {
                parameter.put("page", ""+mReuqestParamPage);
            }
            //如果有请求歌手拼音英文字母则将number值设置为20，当作分页来处理
            if (!TextUtils.isEmpty(mRequestParamHead)) {
                parameter.put("header", mRequestParamHead);
                parameter.put("number", "20");
            } else {
                parameter.put("number", "100");
            }
            
            
            // If construction throws, post stays null, a failure is posted and nothing is
            // executed.
            try {
                // The URL is the current KTV server base followed by the interface path.
                post = new AsyncHttpPost(
                        KTVServerInfo.getInstance().getKTVServer(mContext)+mRequestInterface,
                        parameter,this,this);
            } catch (Exception e) {
                MyLog.e(getClass(), "sendGetSongStarListHttpRequest e.message:" + e.getMessage());
                e.printStackTrace();
                sendMessage(MSG_GET_SINGER_LIST_FAILED, null);
                return;
            }
            ((BaseFragmentActivity) getActivity()).mDefaultThreadPool.execute(post);
        }
    }
    
    /**
     * Decides whether pull-up load-more stays available after a reply, given count, the size of
     * the page just received.
     */
    private void refreshListViewState(int count) {
        // The unfiltered non-search list comes in one request of up to 100 rows, so it never
        // pages.
        if (!mIsSearch & TextUtils.isEmpty(mRequestParamHead)) {
            mListView.setCanLoadMore(false);
        } else if (mReuqestParamPage >= 0 && mSingerInfoList != null && mSingerInfoList.size() >= 0) {
            MyLog.d(getClass(), "refreshListViewState singerlist size:" + mSingerInfoList.size() + ",mSingerCounts:" + mSingerCounts);
            // Another page is assumed only while fewer rows than the total are held and the last
            // page was full. Example: a total of 45 gives pages of 20, 20 and 5; after the 5 the
            // list holds 45 and load-more is turned off.
            if (mSingerInfoList.size() < mSingerCounts && count >= 20) {
                // A listener is installed only while load-more is off, so one that is already
                // active is kept.
                if (!mListView.getCanloadMore()) {
                    mListView.setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener() {
                    
                        @Override
                        public void onLoadMore() {
                            mReuqestParamPage ++;
                            sendGetSigerListHttpRequest();
                        } 
                    });
                } 
            } else {
                mListView.setCanLoadMore(false);
            }
        } 
    }
    
    private void sendMessage(int what,Object obj) {
        // Null payloads become empty messages. Only the failure code is sent that way, since
        // onSuccess routes a null object to failure, so the success cases always get a list.
        if (obj != null) {
            Message msg = new Message();
            msg.what = what;
            msg.obj = obj;
            mHandler.sendMessage(msg);
        } else {
            mHandler.sendEmptyMessage(what);
        }
    }
    
    private void showLetterPopupWindow(View v) {
        // Works as a toggle: a showing popup is closed, otherwise a new popup is built each time.
        if (mLetterPopupWindow != null && mLetterPopupWindow.isShowing()) {
            mLetterPopupWindow.dismiss();
        } else {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.popupwindow_letter_grid, null);
            // Any touch reaching the popup's root dismisses it; returning false leaves the touch
            // unconsumed.
            layout.setOnTouchListener(new View.OnTouchListener() {
                
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(mLetterPopupWindow.isShowing()) {
                        mLetterPopupWindow.dismiss();
                    }
                    return false;
                }
            });
            
            // Menu and Back close the popup; every key is consumed here, so none reaches other
            // handlers while the root has focus.
            layout.setOnKeyListener(new View.OnKeyListener() {
                
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if ((KeyEvent.KEYCODE_MENU == keyCode || KeyEvent.KEYCODE_BACK == keyCode) && mLetterPopupWindow.isShowing()) {
                        mLetterPopupWindow.dismiss();
                    }
                    return true;
                }
            });
            
            // Lets the root take focus in touch mode so its key listener receives Back and Menu.
            layout.setFocusableInTouchMode(true);
            
            // Full-screen popup; it is made focusable so it gets keys, and outside-touchable so a
            // touch outside it closes it.
            mLetterPopupWindow = new PopupWindow(layout,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            
            GridView letterGrid = (GridView) layout.findViewById(R.id.letter_gridview);
            
            
            LetterGridViewAdapter adapter = new LetterGridViewAdapter(mContext,mPopupGridItemClickListener);
            letterGrid.setAdapter(adapter);
            letterGrid.setOnItemClickListener(mPopupGridItemClickListener);
            
           
            mLetterPopupWindow.setFocusable(true);
            letterGrid.requestFocus();
            mLetterPopupWindow.setOutsideTouchable(true);
            mLetterPopupWindow.setBackgroundDrawable(new ColorDrawable(R.color.black_transparent_half));
            mLetterPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        } 
    }
    
    /**
     * Grid selections: positions 0 to 26 index mLetterValueArrays, and later positions are
     * ignored.
     */
    AdapterView.OnItemClickListener mPopupGridItemClickListener = new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
           
            if (position <= 26) {
                mLetterPopupWindow.dismiss();
                // Picking the letter already in force only closes the popup; picking the last cell
                // while unfiltered matches the empty head in the same way.
                if (mLetterValueArrays[position].equals(mRequestParamHead)) {
                    return;
                } else {
                    // Resets to a first-page replace request with an unknown total, so parse
                    // records the new filter's total. Example: picking C at position 2 sends
                    // header C, page 0 and number 20.
                    mCurrentRequestType = 0;
                    mReuqestParamPage = 0;
                    mSingerCounts = -1;
                    if (position == 26) {
                        mRequestParamHead = "";
                        mHeadTxt.setText(mContext.getString(R.string.singer_hot_letter));
                    } else {
                        mRequestParamHead = mLetterValueArrays[position];
                        mHeadTxt.setText(mRequestParamHead);
                    }
                    // Re-enables load-more, which refreshListViewState turns off again once a
                    // reply shows no further page.
                    mListView.setCanLoadMore(true);
                    showLoadingDialog(mContext.getString(R.string.loding_default_message));
                    sendGetSigerListHttpRequest();
                }
            }
        }
    };
    
    private void dismissLetterPopupWindow() {
        if (mLetterPopupWindow != null && mLetterPopupWindow.isShowing()) {
            mLetterPopupWindow.dismiss();
        }
    }
}
