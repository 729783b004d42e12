/*
 * Shows the group-sale detail entries of a KTV shop coupon in a list. setupView wires the back
 * button and title and finds the list view. initializedData then reads the shop and coupon from
 * the intent extras, parses the coupon's detail JSON into entries and gives them to the adapter.
 * initializedData uses mGroupListView, so setupView must have run first.
 */
package com.obsavo.android.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.obsavo.android.R;
import com.obsavo.android.adapter.KtvGroupDetailsListAdapter;
import com.obsavo.android.common.structure.KtvShopCouponInfo;
import com.obsavo.android.common.structure.KtvShopGroupDetailInfo;
import com.obsavo.android.common.structure.KtvShopInfo;
import com.obsavo.android.common.util.JsonParser;

import java.util.ArrayList;

public class KtvGroupSalesDetailsActivity extends BaseActivity implements View.OnClickListener {
    
    public KtvShopInfo mKtvShopInfo;
    
    private ListView mGroupListView;
    
    private KtvGroupDetailsListAdapter mAdpter;
    
    public KtvShopCouponInfo mCouponInfo;
    
    /**
     * Starts empty, so the adapter still gets a non-null list when the coupon is absent, its
     * detail is too short, or parsing throws.
     */
    private ArrayList<KtvShopGroupDetailInfo> mDetailList = new ArrayList<KtvShopGroupDetailInfo>();
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_ktv_group_sales_details;
    }
    
    @Override
    protected void setupView() {
        ImageButton backBtn = (ImageButton) findViewById(R.id.ktv_title_back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KtvGroupSalesDetailsActivity.this.finish();
            }
        });
        
        TextView titleTxt = (TextView) findViewById(R.id.ktv_title_txt);
        titleTxt.setText(getString(R.string.title_group_sales_details));
        
        mGroupListView = (ListView) findViewById(R.id.group_listview);
        
    }
    
    @Override
    protected void initializedData() {
        
        mKtvShopInfo = (KtvShopInfo) getIntent().getExtras().getSerializable("ktv_shop_info");
        mCouponInfo = (KtvShopCouponInfo) getIntent().getExtras().getSerializable(
                "ktv_shop_coupon_info");
        
        // Detail strings of two characters or fewer, such as "[]", are not parsed and the list
        // stays empty.
        if (mCouponInfo != null && mCouponInfo.detail.length() > 2) {
            
            try {
                // If the parser throws, the assignment never happens and the earlier empty list is
                // kept.
                mDetailList = JsonParser.toParserGroupDetailsList(mCouponInfo.detail);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
        }
        
        mAdpter = new KtvGroupDetailsListAdapter(mContext, mDetailList);
        mGroupListView.setAdapter(mAdpter);
        
    }
    
    @Override
    public void onClick(View v) {
        
    }
}
