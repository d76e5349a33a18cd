/*
 * Holds one pager page's title and the Fragment class to show for it; the constructor takes a raw
 * Class and stores it unchecked.
 */
package com.elsavia.hedantou.abs;

import android.support.v4.app.Fragment;

public class ViewPagerItem {
	public String title;
	public Class<Fragment> clz;

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public ViewPagerItem(String title, Class clz) {
		this.title = title;
		this.clz = clz;
	}
}
