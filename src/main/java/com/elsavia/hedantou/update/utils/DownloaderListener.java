/*
 * Callbacks for one download's life: start, byte progress, end, success and failure.
 */
package com.elsavia.hedantou.update.utils;

public interface DownloaderListener
{

	public void onPreDownload();

	public void onDownload(long receivedSize, long totalSize);

	public void onPostDownload();

	public void onSuccess();

	public void onFail();
}
