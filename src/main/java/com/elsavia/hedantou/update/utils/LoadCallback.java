/*
 * Callback pair marking a load's start and its end, with a success flag.
 */
package com.elsavia.hedantou.update.utils;

public interface LoadCallback {
	public void onLoadStart();
	public void onLoadEnd(boolean isSuccess);
}
