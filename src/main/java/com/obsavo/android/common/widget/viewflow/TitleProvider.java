package com.obsavo.android.common.widget.viewflow;

/**
 * Provides titles for a CircleFlowIndicator to follow.
 * 
 * 
 */
public interface TitleProvider {

	/**
	 * Returns the title for the view at given position in a ViewFlow.
	 * 
	 * @param position
	 *            position of the view
	 * @return title for view at position. If null, no title will be displayed.
	 */
	String getTitle(int position);

}
