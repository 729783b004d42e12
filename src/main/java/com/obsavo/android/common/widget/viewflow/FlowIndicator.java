package com.obsavo.android.common.widget.viewflow;

/**
 * Indicator that indicates that there are more than one view available
 * 
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {
	/**
	 * Set the view flow for the indicator to indicate
	 * 
	 * @param view
	 */
	void setViewFlow(ViewFlow view);

	/**
	 * @param h
	 *            Scroll position (horizontal in this sample)
	 * @param v
	 *            Scroll position (vertical in this sample)
	 * @param oldh
	 *            Previous h value before the scroll
	 * @param oldv
	 *            Previous v value before the scroll
	 */
	void onScrolled(int h, int v, int oldh, int oldv);
}
