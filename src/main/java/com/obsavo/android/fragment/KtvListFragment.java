/*
 * Shows a paged list of KTV shops fetched over HTTP. The request is filtered by the city, keyword,
 * shop ids, distance and sort order given in the fragment arguments, plus a stored location.
 * Requests run on the host activity's thread pool. parse turns the response body into a shop list,
 * onSuccess or onFail posts a message, and mHandler applies the result, either replacing the list
 * or appending a page depending on mCurrentRequestType. Pulling to load more bumps the page
 * counter. A failure either steps the counter back or shows a fail panel whose retry button
 * reissues the same request.
 */
package com.obsavo.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsavo.android.R;
import com.obsavo.android.activity.BaseFragmentActivity;
import com.obsavo.android.activity.KtvShopDetailsActivity;
import com.obsavo.android.adapter.KtvListAdapter;
import com.obsavo.android.common.custom.view.PullToRefreshListView;
import com.obsavo.android.common.structure.KtvShopInfo;
import com.obsavo.android.common.util.Constant;
import com.obsavo.android.common.util.JsonParser;
import com.obsavo.android.common.util.MyLog;
import com.obsavo.android.common.util.PreferencesUtils;
import com.obsavo.android.common.util.Utils;
import com.obsavo.android.network.http.AsyncHttpGet;
import com.obsavo.android.network.http.ParseCallback;
import com.obsavo.android.network.http.ResultCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class KtvListFragment extends BaseFragment implements
        ParseCallback, ResultCallback, OnItemClickListener{

    private LayoutInflater mInflater;
    private PullToRefreshListView mKtvListView;
    private Context mContext;
    private KtvListAdapter mAdapter;
    private ArrayList<KtvShopInfo> mKtvShopList;
    private ImageView mFailedImageView;
    private TextView mFailedMainText;
    private ImageButton mFailRetryBtn;
    private LinearLayout mLoadFailLin;
    private String mParamCity;
    /**
     * 0.0 means no stored coordinate. getLocationPref overwrites both fields; a zero value keeps
     * that coordinate out of the request and stops the automatic first load in onCreateView.
     */
    private Double mLatitude = 0.0;
    private Double mLongtitude = 0.0;
    /**
     * Zero-based page sent as shopfilter[page]. It is raised before each load-more request and
     * lowered again if that request fails, so the next attempt asks for the same page.
     */
    private int mReuqestParamPage = 0;
    private String mParamKeyword;
    private String mParamSids;
    private int mParamDistanceValue;
    private String mParamOrderType;
    /**
     * 0 : 首次加载
     * 1 : 加载更多
     */
    private int mCurrentRequestType = 0;

    private static final int MSG_GET_LOCATION_SUCCESS = 0;
    private static final int MSG_GET_KTV_LIST_SUCCESS = 1;
    private static final int MSG_GET_KTV_LIST_FAILED = 2;
    private static final int MSG_GET_NEXT_PAGE_KTV_LIST_SUCCESS = 3;

    /**
     * Sent as the version parameter of every list request.
     */
    private static final int PARAM_VERSION_CODE = 3;

    @Override
    public void onAttach(Activity activity) {
        MyLog.d(KtvListFragment.class, "onAttach");
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MyLog.d(KtvListFragment.class, "onCreate");
        mContext = getActivity();
        // Reads all filters once, at creation, so getArguments() must be non-null. Absent string
        // keys leave the fields null and an absent distance reads as 0; sendGetKtvListHttpRequest
        // treats both as not set.
        mParamCity = getArguments().getString("city");
        mParamKeyword = getArguments().getString("shopfilter[keyword]");
        mParamSids = getArguments().getString("shopfilter[sids]");
        mParamDistanceValue = getArguments().getInt(Constant.PARAM_SHOPFILTER_DISTANCE);
        mParamOrderType = getArguments().getString(Constant.PARAM_SHOPFILTER_ORDER_TYPE);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MyLog.d(KtvListFragment.class, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_ktv_list_fragment, container, false);
        mKtvListView = (PullToRefreshListView) view.findViewById(R.id.ktv_list);
        mKtvListView.setOnItemClickListener(this);
        mFailedImageView = (ImageView)view.findViewById(R.id.load_fail_icon_img);
        mLoadFailLin = (LinearLayout)view.findViewById(R.id.ktv_load_fail_lin);
        mFailedMainText = (TextView)view.findViewById(R.id.load_fail_main_msg_txt);
        mFailRetryBtn = (ImageButton)view.findViewById(R.id.retry_imgbtn);
        mLoadFailLin.setVisibility(View.GONE);
        // Must run before the coordinate check below, since the first request is sent here only
        // when both coordinates are non-zero.
        getLocationPref();
        // Each load-more asks for the next page and marks the request as paging, so its result is
        // appended instead of replacing the list.
        mKtvListView.setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                mCurrentRequestType = 1;
                mReuqestParamPage++;
                sendGetKtvListHttpRequest();
            }
        });
        // Shown before the coordinate check; mHandler dismisses it once it handles a success or
        // failure message.
        showLoadingDialog(mContext.getString(R.string.loding_default_message));
        if(mLatitude != 0 && mLongtitude != 0){
            sendGetKtvListHttpRequest();
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        MyLog.d(KtvListFragment.class, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        MyLog.d(KtvListFragment.class, "onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        MyLog.d(KtvListFragment.class, "onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        MyLog.d(KtvListFragment.class, "onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        MyLog.d(KtvListFragment.class, "onStop");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        MyLog.d(KtvListFragment.class, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        MyLog.d(KtvListFragment.class, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        MyLog.d(KtvListFragment.class, "onDetach");
        super.onDetach();
    }

    @Override
    public void onSuccess(final Object obj) {
        // A null parse result counts as a failure; otherwise the message is chosen by whether this
        // was a first load or a load-more.
        if (obj == null) {
            sendMessage(MSG_GET_KTV_LIST_FAILED, null);
        } else if(mCurrentRequestType == 0) {
            sendMessage(MSG_GET_KTV_LIST_SUCCESS, obj);
        } else if(mCurrentRequestType == 1) {
            sendMessage(MSG_GET_NEXT_PAGE_KTV_LIST_SUCCESS, obj);
        }
    }

    @Override
    public void onFail(int errCode) {
        sendMessage(MSG_GET_KTV_LIST_FAILED, null);
    }

    @Override
    public Object parse(String content) {
        MyLog.d(getClass(),"parse str:" + content);
        ArrayList<KtvShopInfo> result = null;
        // Empty content and any parse exception both yield null, which onSuccess turns into the
        // failure message.
        if (!TextUtils.isEmpty(content)) {
            try {
                result = JsonParser.toParserKtvShopList(content);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private void sendMessage(int messageType, Object value) {
        // Null payloads are sent as empty messages, and every failure path uses that form.
        if (value != null) {
            Message message = new Message();
            message.what = messageType;
            message.obj = value;
            mHandler.sendMessage(message);
        } else {
            mHandler.sendEmptyMessage(messageType);
        }
    }

    /**
     * Applies request results to the list, the adapter and the fail panel on the looper of the
     * thread that created the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_LOCATION_SUCCESS:
                    sendGetKtvListHttpRequest();
                    break;
                case MSG_GET_KTV_LIST_SUCCESS:
                    // A first-page result replaces the whole list. Any adapter from an earlier
                    // load is told to cancel its tasks before a new adapter is built around the
                    // new list.
                    mKtvShopList = (ArrayList<KtvShopInfo>) msg.obj;
                    if (mAdapter != null) {
                        mAdapter.cancelAllTasks();
                    }
                    if (mKtvShopList != null) {
                        mAdapter = new KtvListAdapter(
                                mContext,
                                mKtvShopList,
                                mKtvListView);
                        mKtvListView.setAdapter(mAdapter);
                    }
                    mKtvListView.onRefreshComplete();
                    mKtvListView.onLoadMoreComplete();
                    // A full page is 20 shops: 20 or more turns load-more on, and fewer means
                    // there is nothing further to fetch.
                    if(mKtvShopList != null && mKtvShopList.size() >= 20 ) {
                        mKtvListView.setCanLoadMore(true);
                    } else {
                        mKtvListView.setCanLoadMore(false);
                    }
                    // An empty first page hides the list and shows the search-empty panel, whose
                    // text includes the keyword.
                    if(mKtvShopList.size() == 0 ) {
                        mKtvListView.setVisibility(View.GONE);
                        initFailView(LoadFailReason.KTV_SEARCH_LIST_EMPTY);
                    } else {
                        mLoadFailLin.setVisibility(View.GONE);
                        mKtvListView.setVisibility(View.VISIBLE);
                    }
                    dismissLoadingDialog();
                    break;
                case MSG_GET_KTV_LIST_FAILED:
                    mKtvListView.onRefreshComplete();
                    mKtvListView.onLoadMoreComplete();
                    // A failed first load replaces the list with the retry panel. A failed
                    // load-more keeps the rows already shown and steps the page back: if page 3
                    // fails, the counter returns to 2 and the next pull asks for 3 again.
                    if(mCurrentRequestType == 0) {
                        mKtvListView.setVisibility(View.GONE);
                        initFailView(LoadFailReason.KTV_LIST_FAIL);
                    } else if (mCurrentRequestType == 1 && mReuqestParamPage > 0) {
                        mReuqestParamPage--;
                    }
                    dismissLoadingDialog();
                    break;
                case MSG_GET_NEXT_PAGE_KTV_LIST_SUCCESS:
                    @SuppressWarnings("unchecked")
                    ArrayList<KtvShopInfo> nextPageResult = (ArrayList<KtvShopInfo>) msg.obj;
                    // Appends into the same list the adapter holds, so notifyDataSetChanged is
                    // enough to show the new rows; a page of fewer than 20 turns load-more off.
                    mKtvShopList.addAll(nextPageResult);
                    if(mAdapter == null) {
                        mAdapter = new KtvListAdapter(
                                mContext,
                                mKtvShopList, mKtvListView
                        );
                        mKtvListView.setAdapter(mAdapter);
                        mKtvListView.setAdapter(mAdapter);
                    }
                    mAdapter.notifyDataSetChanged();
                    mKtvListView.onLoadMoreComplete();
                    if(nextPageResult.size() < 20) {
                        mKtvListView.setCanLoadMore(false);
                    }
                    dismissLoadingDialog();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Reads the stored coordinates as strings; a missing map or an empty entry leaves that field
     * at 0.0.
     */
    private void getLocationPref () {
        HashMap<String, String> locationMap = PreferencesUtils.getLocationPreference(mContext);
        if (locationMap != null) {
            String locationLng = locationMap.get("key_longitude");
            if (!TextUtils.isEmpty(locationLng)) {
                mLongtitude = Double.valueOf(locationLng);
            }
            String locationLat = locationMap.get("key_latitude");
            if (!TextUtils.isEmpty(locationLat))
            {
                mLatitude = Double.valueOf(locationLat);
            }

        }
    }

    /**
     * Builds the query from the current filters and sends only the non-empty ones. The city falls
     * back to a string resource. The page is always included because it never drops below zero.
     */
    private void sendGetKtvListHttpRequest() {
        if (Utils.IsNetworkAvailable(mContext)) {
            HashMap<String, String> parameter = new HashMap<String, String>();
            parameter.put("version", String.valueOf(PARAM_VERSION_CODE));
            if(!TextUtils.isEmpty(mParamCity)){
                parameter.put("shopfilter[city]",mParamCity);
            } else {
                parameter.put("shopfilter[city]", mContext.getString(R.string.city_shanghai));
            }
            if(!TextUtils.isEmpty(mParamKeyword)) {
                parameter.put("shopfilter[keyword]", mParamKeyword);
            }
            if(!TextUtils.isEmpty(mParamSids)) {
                parameter.put("shopfilter[sids]", mParamSids);
            }
            // Zero coordinates are left out, so the server gets a location only if one was stored.
            if (mLongtitude != 0) {
                parameter.put("shopfilter[lng]", String.valueOf(mLongtitude));
            }
            if (mLatitude != 0) {
                parameter.put("shopfilter[lat]", String.valueOf(mLatitude));
            }
            if (mParamDistanceValue > 0) {
                parameter.put("shopfilter[distance]", String.valueOf(mParamDistanceValue));
            }
            if (!TextUtils.isEmpty(mParamOrderType)) {
                parameter.put(Constant.PARAM_SHOPFILTER_ORDER_TYPE, mParamOrderType);
            }
            if (mReuqestParamPage >= 0) {
                parameter.put("shopfilter[page]", "" + mReuqestParamPage);
            }

            // If the request object cannot be built, or the network is unavailable, the failure
            // goes through the same message path as a server error, so all UI handling stays in
            // mHandler.
            AsyncHttpGet httpGet = null;
            try {
                httpGet = new AsyncHttpGet("http://testapi.kshop.example/shops/list", parameter, this, this);
            } catch (IOException e) {
                MyLog.e(getClass(), "sendGetKtvListHttpRequest e.message:" + e.getMessage());
                e.printStackTrace();
                sendMessage(MSG_GET_KTV_LIST_FAILED, null);
                return;
            }
            ((BaseFragmentActivity) getActivity()).mDefaultThreadPool.execute(httpGet);
        } else {
            sendMessage(MSG_GET_KTV_LIST_FAILED, null);
        }
    }

    /**
     * Sets the icon, text and retry visibility of the fail panel and shows it. Only KTV_LIST_FAIL
     * shows the retry button; the empty cases hide it.
     */
    private void initFailView (LoadFailReason type) {
        switch (type) {
            case KTV_LIST_FAIL:
                // 请求列表 失败
                setFailLayoutTxt(
                        R.drawable.prompt_expression_grievance, R.string.exception_default, -1,
                        true);
                mLoadFailLin.setVisibility(View.VISIBLE);
                break;
            case KTV_LIST_EMPTY:
                // 请求列表 为空
                setFailLayoutTxt(
                        R.drawable.prompt_expression_sweat, R.string.exception_ktv_no_match,
                        R.string.sub_prompt_modify_condition, false);
                mLoadFailLin.setVisibility(View.VISIBLE);
            case KTV_SEARCH_LIST_EMPTY:
                // 搜索列表 为空
                setFailLayoutTxt(
                        R.drawable.prompt_expression_sweat, R.string.ktv_seach_is_empty, -1,
                        false);
                mLoadFailLin.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void setFailLayoutTxt(int imgId,
                                  int mainMsgId,
                                  int subMsgId,
                                  boolean isRetryVisible) {
        // Ids of zero or less mean "leave unset": the image keeps its current resource, and a
        // missing main message hides the text.
        if (imgId > 0) {
            mFailedImageView.setImageResource(imgId);
        }
        if (mainMsgId > 0) {
            // The search-empty string is a format string filled with the current keyword; any
            // other id is shown as plain text.
            if(mainMsgId == R.string.ktv_seach_is_empty) {
                mFailedMainText.setText(String.format(mContext.getString(R.string.ktv_seach_is_empty), mParamKeyword));
            } else {
                mFailedMainText.setText(mContext.getString(mainMsgId));
            }
            mFailedMainText.setVisibility(View.VISIBLE);
        } else {
            mFailedMainText.setVisibility(View.GONE);
        }
        // Retry hides the panel, shows the loading dialog and reissues the request with the
        // current page and request type unchanged.
        mFailRetryBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadFailLin.setVisibility(View.GONE);
                showLoadingDialog(mContext.getString(R.string.loding_default_message));
                sendGetKtvListHttpRequest();
            }
        });
        if (isRetryVisible) {
            mFailRetryBtn.setVisibility(View.VISIBLE);
        } else {
            mFailRetryBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent detailsIntent = new Intent();
        detailsIntent.setClass(getActivity(), KtvShopDetailsActivity.class);
        Bundle bundle = new Bundle();
        // Subtracts one because position 1 maps to the first shop: the list view puts one row
        // ahead of the shop entries.
        bundle.putSerializable("ktv_shop_info", mKtvShopList.get(position - 1));
        detailsIntent.putExtras(bundle);
        startActivity(detailsIntent);
    }

    /**
     * 加载失败的原因 分为4类
     */
    public enum LoadFailReason {
        /**
         * Chooses the fail panel content in initFailView; NORMAL falls to the default branch there
         * and changes nothing.
         */
        NORMAL,
        //请求列表 失败
        KTV_LIST_FAIL,
        //请求列表 为空
        KTV_LIST_EMPTY,
        // 搜索列表 为空
        KTV_SEARCH_LIST_EMPTY
    }
}
