/*
 * Search result holding a keyword, comma-separated shop ids, a hot value and a shop count.
 */
package com.obsavo.android.common.structure;

public class KtvSearchResultInfo {
	public String key;//关键字
	public String sids;//店铺ID序列以逗号分开
	public int hot;
	public int counts;//店铺数量
}
