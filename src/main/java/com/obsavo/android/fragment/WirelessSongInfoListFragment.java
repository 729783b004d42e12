/*
 * Shows a paged list of songs fetched by HTTP POST from the KTV server, using a request path and
 * filters taken from the fragment arguments. The request hands its raw body to parse and then
 * reports the outcome through onSuccess or onFail. Those callbacks post messages to mHandler,
 * which updates the list, the dialog and any toast. mCurrentRequestType tells a first load (0)
 * from a next-page load (1), and mReuqestParamPage counts pages, with a negative value turning
 * paging off. Songs whose serial id is in the locally stored order list are flagged before
 * display. For the singer-songs path, a singer avatar is also downloaded and the adapter is
 * rebuilt when it arrives.
 */
package com.obsavo.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsavo.android.R;
import com.obsavo.android.activity.BaseFragmentActivity;
import com.obsavo.android.activity.WirelessSongFragmentActivity;
import com.obsavo.android.adapter.SongInfoListAdapter;
import com.obsavo.android.common.custom.view.PullToRefreshListView;
import com.obsavo.android.common.structure.SingerInfo;
import com.obsavo.android.common.structure.SongInfo;
import com.obsavo.android.common.util.JsonParser;
import com.obsavo.android.common.util.MyLog;
import com.obsavo.android.common.util.Utils;
import com.obsavo.android.db.SongHaveService;
import com.obsavo.android.image.utils.AsyncBitmapLoader;
import com.obsavo.android.image.utils.HttpUtil;
import com.obsavo.android.network.http.AsyncHttpPost;
import com.obsavo.android.network.http.ParseCallback;
import com.obsavo.android.network.http.ResultCallback;
import com.obsavo.android.network.socket.KTVServerInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class WirelessSongInfoListFragment extends BaseFragment implements ParseCallback,ResultCallback,
AdapterView.OnItemClickListener {
    /**
     * What codes for the four outcomes mHandler handles; failures of both first and next-page
     * loads share code 1.
     */
    private static final int MSG_GET_SONG_LIST_SUCCESS = 0;
    private static final int MSG_GET_SONG_LIST_FAILED = 1;
    private static final int MSG_GET_NEXT_PAGE_SONG_LIST_SUCCESS = 2;
    private static final int MSG_GET_SINGER_AVATAR_SUCCESS = 3;
    /**
     * Stays -1 until the first successful parse reads totalNumber. Later pages therefore never
     * overwrite it, and refreshListViewState compares the list size against it.
     */
    public int mSongCounts = -1;// 总共歌曲数，服务器返回
    private Context mContext;
    private PullToRefreshListView mSongListView;
    private SongInfoListAdapter mAdapter;
    private String mRequestInterface;
    private String mClassifyName = "";
    /**
     * Taken from the arguments with a default of 0. A negative value means no page parameter is
     * sent and no load-more listener is installed.
     */
    private int mReuqestParamPage = 0;
    private String mParamType;
    private String mParamLanguage;
    private String mParamSid;
    private String mParamLid;
    private String mParamSearchSongName;
    private String mParamSearchSongPinyin;
    private String mSingerName;
    private TextView mSearchNumTxt;   
    private boolean mIsSearch = false;
    // 0：首次加载，1：加载下一页
    private int mCurrentRequestType;
    private boolean mIsShowPosition = false;//是否显示点歌顺序
    /**
     * Set in onDestroy so that an avatar arriving afterwards does not rebuild the adapter.
     */
    private boolean mIsDestroy;
    private ArrayList<SongInfo> mSongInfoList = new ArrayList<SongInfo>();
    /**
     * Snapshot of ordered-song serial ids taken once in onCreateView and used for every page.
     */
    private ArrayList<String> mHaveOrderSongSerialIdList;
    private SongHaveService mSongHaveService;
    /**
     * Stays null until the avatar download succeeds; each adapter built before then gets null.
     */
    private Bitmap mSingerAvatarBitmap;
    private SingerInfo mSingerInfo;

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_GET_SONG_LIST_SUCCESS:
                // A first load replaces the whole list and builds a new adapter rather than
                // appending.
                mSongInfoList = refreshHaveOrderSong((ArrayList<SongInfo>) msg.obj);
                // Passes the size of this page only, so a first page shorter than 20 turns
                // load-more off at once.
                refreshListViewState(mSongInfoList.size());
                mAdapter = new SongInfoListAdapter(mContext, WirelessSongInfoListFragment.this,mSongInfoList,mSingerInfo,mSingerAvatarBitmap);
                if(mIsShowPosition) {
                    mAdapter.setShowPosition();
                }
                mSongListView.setAdapter(mAdapter);
                
                dismissLoadingDialog();
                // Ends the pull-to-refresh indicator; the loading dialog from onCreateView is
                // dismissed on the line above.
                mSongListView.onRefreshComplete();
                //搜索项才有搜索歌曲数
                if(mIsSearch) {
                    // mSearchNumTxt is bound only in search mode, so this guard keeps it from
                    // being used otherwise.
                    mSearchNumTxt.setText(String.format(mContext.getString(R.string.search_num_msg), mSongCounts));
                }

                break;
            case MSG_GET_SONG_LIST_FAILED:
                // Both indicators are ended because either a first load or a next-page load may
                // have failed.
                mSongListView.onRefreshComplete();
                mSongListView.onLoadMoreComplete();
                dismissLoadingDialog();
                String result = (String) msg.obj;
                if(mIsSearch) {
                    mSearchNumTxt.setText(String.format(mContext.getString(R.string.search_num_msg), 0));
                    // In search mode with no songs shown, the search-failed text replaces any
                    // server error. If a server error "x" comes back and the list is empty, the
                    // toast shows the search-failed string instead of "x".
                    if(mSongInfoList != null &&mSongInfoList.size() == 0) {
                        result = mContext.getString(R.string.song_serch_failed);
                    }
                }
                // Failures sent with no text arrive with a null obj, such as the network check or
                // onFail, and fall back to the generic load-failed string.
                if(TextUtils.isEmpty(result)) {
                    result = mContext.getString(R.string.exception_load_failed);
                }
                showToast(result);
                break;
                
            case MSG_GET_NEXT_PAGE_SONG_LIST_SUCCESS:
                // New songs are appended to the existing list. Only this page's count goes to
                // refreshListViewState, so a short last page ends paging.
                ArrayList<SongInfo> songInfos = refreshHaveOrderSong((ArrayList<SongInfo>) msg.obj);
                mSongInfoList.addAll(songInfos);
                refreshListViewState(songInfos.size());             
                // An adapter is built here only if none exists yet; otherwise the existing one is
                // told the shared list grew.
                if(null == mAdapter) {
                    mAdapter = new SongInfoListAdapter(getActivity(),
                            WirelessSongInfoListFragment.this, mSongInfoList,mSingerInfo,mSingerAvatarBitmap);
                    if(mIsShowPosition) {
                        mAdapter.setShowPosition();
                    }
                    mSongListView.setAdapter(mAdapter);
                }
                mAdapter.notifyDataSetChanged();
                mSongListView.onLoadMoreComplete();
                break;
                
            case MSG_GET_SINGER_AVATAR_SUCCESS:
                // removeMessages in onDestroy clears only messages already queued. A bitmap that
                // arrives later posts a new message, so this flag is still needed.
                if(!mIsDestroy) {
                    // The adapter takes the bitmap when it is built, so a new one is made to show
                    // the avatar.
                    mAdapter = new SongInfoListAdapter(getActivity(), WirelessSongInfoListFragment.this, mSongInfoList,mSingerInfo,mSingerAvatarBitmap);
                    if(mIsShowPosition) {
                        mAdapter.setShowPosition();
                    }
                    mSongListView.setAdapter(mAdapter);
                }
                break;                
            }
        }
    };
    
    /**
     * Handles the avatar download. A null bitmap is ignored, which leaves the list without an
     * avatar and sends no message.
     */
    AsyncBitmapLoader.ImageCallBack imageCallBack = new AsyncBitmapLoader.ImageCallBack() {

        @Override
        public void receiveBitmap(BitmapDrawable bitmap) {
            MyLog.d(getClass(), "receiveBitmap bitmap:"+bitmap);
            if(null != bitmap) {
                mSingerAvatarBitmap = bitmap.getBitmap();
                sendMessage(MSG_GET_SINGER_AVATAR_SUCCESS, bitmap);
            }         
        }
    
    };

    @Override
    public void onAttach(Activity activity) {
        MyLog.d(WirelessSongInfoListFragment.class, "onAttach");
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MyLog.d(WirelessSongInfoListFragment.class, "onCreate");
        // onAttach has run, so the host activity is available for all later string, network and
        // service calls.
        mContext = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MyLog.d(WirelessSongInfoListFragment.class, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_wireless_song_info_list, container, false);
        // The arguments must be present. Missing strings read as null, missing booleans as false,
        // and a missing page as 0, so paging is on unless the caller passes a negative page.
        Bundle bundle = getArguments();
        mClassifyName = bundle.getString("classify_name");
        mRequestInterface = bundle.getString("request_interface");
        MyLog.d(getClass(),"mRequestInterface:"+mRequestInterface);
        mReuqestParamPage = bundle.getInt("page", 0);
        mParamType = bundle.getString("type");
        mParamLanguage = bundle.getString("language");
        MyLog.d(getClass(), "mParamLanguage:"+mParamLanguage);
        mParamSid = bundle.getString("sid");
        mParamLid = bundle.getString("lid");
        mParamSearchSongName = bundle.getString("name");
        mParamSearchSongPinyin = bundle.getString("pinyin");
        mIsSearch = bundle.getBoolean("is_search");
        // Only the singer-songs path takes the singer name from the classify name; the avatar URL
        // is built from it.
        if("/singer/songs.php".equals(mRequestInterface)) {
           mSingerName = mClassifyName;
        }
        mSingerInfo = (SingerInfo) bundle.getSerializable("singerinfo");
        // The first request is always a first load.
        mCurrentRequestType = 0;

        //是否显示点歌顺序,歌曲如果已经在顺序列表中显示麦序;
        mIsShowPosition = bundle.getBoolean("show_position");
        
      //是否为搜索歌曲，搜索项需显示搜索歌曲数
        RelativeLayout titleRel = (RelativeLayout) view.findViewById(R.id.title_rel);
        RelativeLayout searchNumRel = (RelativeLayout) view.findViewById(R.id.search_num_bar);
        // Search mode hides the title bar and shows the result-count bar instead.
        if(mIsSearch) {
            titleRel.setVisibility(View.GONE);
            searchNumRel.setVisibility(View.VISIBLE);            
            mSearchNumTxt = (TextView) view.findViewById(R.id.search_num_txt);
        }
        
        
        // Assumes the host is a WirelessSongFragmentActivity; any other host fails with a
        // ClassCastException on click.
        ImageButton leftBtn = (ImageButton) view.findViewById(R.id.title_bar_back_btn);
        leftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((WirelessSongFragmentActivity) getActivity()).back();
            }
        });
        ImageButton rightBtn = (ImageButton) view.findViewById(R.id.title_bar_search_btn);
        TextView titleTxt = (TextView) view.findViewById(R.id.title_bar_title_txt);
        titleTxt.setText(mClassifyName);
        mSongListView = (PullToRefreshListView) view.findViewById(R.id.song_list);
        titleTxt.setText(mClassifyName);

        // Load-more marks the request as next-page and moves the page forward before sending, so
        // page 0 becomes 1. onFail steps both back if that request fails.
        if(mReuqestParamPage >= 0) {
            mSongListView.setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener() {

                @Override
                public void onLoadMore() {
                    mCurrentRequestType = 1;
                    mReuqestParamPage ++;
                    // 发送http请求
                    sendGetSongListHttpRequest();
                }
            });
        }
        
        //是否为歌手歌曲请求接口,若是接口需要显示歌手头像
        if("/singer/songs.php".equalsIgnoreCase(mRequestInterface)) {
            // The adapter is built early on this path so it can later receive the singer info and
            // avatar; the avatar request starts right after.
            mAdapter = new SongInfoListAdapter(mContext,WirelessSongInfoListFragment.this, mSongInfoList,mSingerInfo,mSingerAvatarBitmap);
            sendGetSingerAvatarHttpRequest();
        }
       
        //发送首次加载数据
        showLoadingDialog(mContext.getString(R.string.loding_default_message));
        sendGetSongListHttpRequest();
        //获取已点顺序歌曲串号，作比对
        mHaveOrderSongSerialIdList = getHaveOrderSongSerialIdList();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        MyLog.d(WirelessSongInfoListFragment.class, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        MyLog.d(WirelessSongInfoListFragment.class, "onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        MyLog.d(WirelessSongInfoListFragment.class, "onResume");
        super.onResume();
        MobclickAgent.onPageStart("WirelessSongInfoListFragment");
    }

    @Override
    public void onPause() {
        MyLog.d(WirelessSongInfoListFragment.class, "onPause");
        super.onPause();
        MobclickAgent.onPageEnd("WirelessSongInfoListFragment");
    }

    @Override
    public void onStop() {
        MyLog.d(WirelessSongInfoListFragment.class, "onStop");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        MyLog.d(WirelessSongInfoListFragment.class, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        MyLog.d(WirelessSongInfoListFragment.class, "onDestroy");
        // Sets the flag and drops pending avatar messages so no adapter is built for a destroyed
        // fragment.
        mIsDestroy = true;
        mHandler.removeMessages(MSG_GET_SINGER_AVATAR_SUCCESS);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        MyLog.d(WirelessSongInfoListFragment.class, "onDetach");
        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    }

    @Override
    public Object parse(String str) {
        MyLog.d(WirelessSongInfoListFragment.class, "parse str:"+str);
        ArrayList<SongInfo> songlist = null;
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONObject json = new JSONObject(JsonParser.JSONTokener(str));
                Boolean success = JsonParser.jsonToBoolean(json, "status");
                if (!success) {
                    MyLog.d(getClass(), "parse success is false!");
                    String error = JsonParser.jsonToString(json, "error");
                    sendMessage(MSG_GET_SONG_LIST_FAILED, error);
                } else {
                    if (json.has("result")) {
                        String result = json.getString("result");
                        JSONObject jsonResult = new JSONObject(result);
                        // Only the first successful response records the total. For a singer list,
                        // the same number is written into the singer's song count for the header
                        // row.
                        if (mSongCounts < 0) {
                            mSongCounts = JsonParser.jsonToInt(jsonResult, "totalNumber");
                            //歌手歌曲需设置列表第一行歌手歌曲数
                            if(null != mSingerInfo) {
                                mSingerInfo.song_count = String.valueOf(mSongCounts);
                            }
                        }                                                
                        // The song entries are parsed from the same result string that totalNumber
                        // was read from.
                        songlist = JsonParser.toParserSongInfoList(result);                     
                    }
                }
            } catch (Exception e) {
                
                e.printStackTrace();
            }
        }
        return songlist;
    }

    @Override
    public void onSuccess(Object oj) {
        MyLog.d(WirelessSongInfoListFragment.class, "onSuccess oj:"+oj);
        // A null list, from any of parse's null cases, is reported as a failure with no text.
        // Otherwise the request type chooses between replacing the list and appending to it.
        if (null == oj) {
            sendMessage(MSG_GET_SONG_LIST_FAILED, null);
        } else {
            if (mCurrentRequestType == 0) {
                sendMessage(MSG_GET_SONG_LIST_SUCCESS, oj);
            } else if (mCurrentRequestType == 1) {
                sendMessage(MSG_GET_NEXT_PAGE_SONG_LIST_SUCCESS, oj);
            }
        }

    }

    @Override
    public void onFail(int errCode) {
        MyLog.d(WirelessSongInfoListFragment.class, "onFail errCode"+errCode);
        // Steps the type back from 1 to 0 so that the next result is treated as a first load. The
        // page counter is stepped back too, so the same page is requested again.
        if (mCurrentRequestType == 1) {
            mCurrentRequestType--;
            mReuqestParamPage--;
        }
        sendMessage(MSG_GET_SONG_LIST_FAILED, null);
    }

    // 发送message
    private void sendMessage(int msgIndex, Object result) {
        // A null result goes out as an empty message, so the handler sees a null obj and uses its
        // fallback strings.
        if (null != result) {
            Message msg = new Message();
            msg.what = msgIndex;
            msg.obj = result;
            mHandler.sendMessage(msg);
        } else {
            mHandler.sendEmptyMessage(msgIndex);
        }
    }

    // 发送http请求
    private void sendGetSongListHttpRequest() {
        // With no network, the request is never sent and the failure path runs at once; an empty
        // request path sends nothing.
        if (!Utils.IsNetworkAvailable(mContext)) {
            sendMessage(MSG_GET_SONG_LIST_FAILED, null);
        } else if(!TextUtils.isEmpty(mRequestInterface)){
            // Only non-empty filter values become parameters, so callers can leave out any of
            // them.
            HashMap<String, String> parameMap = new HashMap<String, String>();
            if(!TextUtils.isEmpty(mParamType)) {
                parameMap.put("type", mParamType);
            }
            if (!TextUtils.isEmpty(mParamLanguage)) {
                parameMap.put("language", mParamLanguage);
            }
            if (!TextUtils.isEmpty(mParamSid)) {
                parameMap.put("sid", mParamSid);
            }
            if (!TextUtils.isEmpty(mParamLid)) {
                parameMap.put("lid", mParamLid);
            }
            if (!TextUtils.isEmpty(mParamSearchSongName)) {
                parameMap.put("name", mParamSearchSongName);
            }
            if (!TextUtils.isEmpty(mParamSearchSongPinyin)) {
                parameMap.put("pinyin", mParamSearchSongPinyin);
            }
           
            // The page is sent only when paging is enabled. The fixed size of 20 matches the
            // short-page threshold in refreshListViewState.
            if(mReuqestParamPage >= 0) {
                parameMap.put("page",""+mReuqestParamPage);
            }
            parameMap.put("number", "20");
            
            AsyncHttpPost post = null;
            try {
                // The URL is the server base from KTVServerInfo joined with the request path; the
                // post reports back to this fragment as both parser and result callback.
                post = new AsyncHttpPost(KTVServerInfo.getInstance().getKTVServer(mContext)+mRequestInterface, parameMap, this,this);
            } catch (Exception e) {
                MyLog.e(getClass(), "sendGetSongListHttpRequest e.message:"+e.getMessage());
                e.printStackTrace();
            }
            ((BaseFragmentActivity) getActivity()).mDefaultThreadPool.execute(post);
        }      
    }
    
    //获取点歌顺序列表中的歌曲串号
    private ArrayList<String> getHaveOrderSongSerialIdList() {
        // The service is created on first use and kept for later calls.
        if(null == mSongHaveService) {
            mSongHaveService = new SongHaveService(mContext);
        }
        return mSongHaveService.getAllHaveOrderSongSerialIdList();
    }
    
    //更新歌曲中已点顺序歌曲
    private ArrayList<SongInfo> refreshHaveOrderSong(ArrayList<SongInfo> songList) {
        // Flags songs in place and returns the same list. With no ordered ids, the list passes
        // through untouched. If the ordered ids are {"a", "c"} and the page has "a", "b", "c",
        // only "a" and "c" get is_add set.
        if(null == mHaveOrderSongSerialIdList || mHaveOrderSongSerialIdList.size() == 0) {
            return songList;
        } else {
            if(null != songList && songList.size() !=0 ) {
                for(int i=0; i<songList.size(); i++) {
                    if(mHaveOrderSongSerialIdList.contains(songList.get(i).serial_id)) {
                        songList.get(i).is_add = true;
                    }
                }
            }
        }
        return songList;
    }

    // 根据获取的歌曲数量判断是否能继续加载数据
    private void refreshListViewState(int count) {
        MyLog.d(getClass(), "refreshListViewState count:"+count);
        // Runs only when paging is enabled. With a total of 45 and pages of 20, 20 and 5, the
        // third call sees a size of 45, reaching the total, and a count of 5, below 20, so
        // load-more is turned off.
        if (mReuqestParamPage >= 0
                && (null != mSongInfoList && mSongInfoList.size() >= 0)) {
            MyLog.d(getClass(), "refreshListViewState songlist size:"+mSongInfoList.size());            
            if (mSongInfoList.size() >= mSongCounts ||  count < 20) {
                    mSongListView.setCanLoadMore(false);
            } else {//设置加载更多可用
                    // When load-more is currently off but more songs remain, a new listener with
                    // the same page-increment behaviour is set.
                    if (!mSongListView.getCanloadMore()) {
                            mSongListView
                                            .setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener() {

                                                    @Override
                                                    public void onLoadMore() {
                                                            mCurrentRequestType = 1;
                                                            mReuqestParamPage ++;
                                                            // 发送http请求
                                                            sendGetSongListHttpRequest();
                                                    }
                                            });
                    }
            }
        }
    }

    //获取歌手头像
    private void sendGetSingerAvatarHttpRequest() {
        // The avatar is requested only when the network is available; without it no request or
        // message is made. The host is cast to WirelessSongFragmentActivity to reach its thread
        // pool.
        if (Utils.IsNetworkAvailable(mContext)) {
            MyLog.d(getClass(), "HttpUtil.getSingerAvatarImageLoadUrl(mSingerName):"
                            + HttpUtil.getSingerAvatarImageLoadUrl(mSingerName, mContext));
            AsyncBitmapLoader loader = new AsyncBitmapLoader(
                            HttpUtil.getSingerAvatarImageLoadUrl(mSingerName, mContext), imageCallBack);
            ((WirelessSongFragmentActivity)getActivity()).mDefaultThreadPool.execute(loader);
        }
    }
}
