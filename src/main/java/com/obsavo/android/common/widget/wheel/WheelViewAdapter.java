package com.obsavo.android.common.widget.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter interface for wheel view
 */
public interface WheelViewAdapter {
    /**
     * Gets empty item view
     * 
     * @param convertView recycled history
     * @param parent View's parent
     * @return item view
     */
    View getEmptyItem(View convertView, ViewGroup parent);
    
    /**
     * Gets item view
     * 
     * @param index item index
     * @param convertView recycled history
     * @param parent View's parent
     * @return item view
     */
    View getItem(int index, View convertView, ViewGroup parent);
    
    /**
     * Gets items count
     * @return item count
     */
    int getItemsCount();
    
    /**
     * registerDataSetObserver
     * @param observer
     */
    void registerDataSetObserver(DataSetObserver observer);
    
    /**
     * unregisterDataSetObserver
     * @param observer
     */
    void unregisterDataSetObserver(DataSetObserver observer);
    
    /**
     * Set view's index to center of the wheel
     * @param centerIndex
     */
    public void setCurrentItem(int centerIndex);
}
