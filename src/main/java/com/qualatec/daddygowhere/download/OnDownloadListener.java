/*
 * Callbacks that DownloadTask fires from its run loop: start, each chunk read, finish or stop, and
 * failure.
 */
package com.qualatec.daddygowhere.download;

public interface OnDownloadListener {
	// 开始下载
	public void onStart(DownloadItem item);

	// 下载结束（完成或停止）
	public void onFinished(DownloadItem item);

	// 下载进度
	public void onDownloading(DownloadItem item, long length);

	// 下载失败
	public void onError(DownloadItem item, Exception e);

}
