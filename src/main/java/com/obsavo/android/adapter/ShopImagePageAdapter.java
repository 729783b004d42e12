/*
 * Supplies a ViewPager with four pages of shop photos. instantiateItem inflates a page, builds an
 * image URL from the shop id and the one-based page number, and passes the URL and its ImageView
 * to the inherited setImageView before adding the page to the container. destroyItem removes the
 * page view that instantiateItem returned.
 */
package com.obsavo.android.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obsavo.android.R;

public class ShopImagePageAdapter extends ImageCachePageAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private String mSid;

    public ShopImagePageAdapter(Context context, String sid) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mSid = sid;
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public int getDefaultImageResource() {
        // Drawable id handed to the base class through its getDefaultImageResource hook.
        return R.drawable.ktv_picture_default;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        View tempView = mInflater.inflate(R.layout.item_for_ktv_shop_image_page, null);
        // Page positions 0 to 3 map to image numbers 1 to 4 in the URL path; for example, the
        // first page requests image 1.
        String imgUrl = new StringBuilder("http://static.shop-images.example/shopshow/").append(mSid).append("/").append(position + 1).append(".jpg").append("!a90").toString();
        ImageView shopImg = (ImageView) tempView.findViewById(R.id.shop_img);
        shopImg.setTag(imgUrl);
        ProgressBar progressbar = (ProgressBar) tempView.findViewById(R.id.img_loading_progress);
        setImageView(imgUrl, shopImg);
        ((ViewPager) container).addView(tempView);
        return tempView;
    }
}
