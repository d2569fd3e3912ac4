/*
 * Per-token request callbacks; in AsyncRequestHandler, onProgress also carries server error codes,
 * or -1 for other failures.
 */
package com.mellario.net2;

public interface RequestCallback {
	
	// 状态回调方法
	public void onProgress(int requestToken, int progress);

	// 批的结果可以判断状态
	public void onData(int requestToken, Object data);
	
	public void onRequestStart(int requestToken);

	// 完成回调方法
	public void onComplete(int requestToken, Object data);
	
	// 发生异常时候会调用此方法，一般开发者可以根据此方法出错提示
	public void onError(int requestToken);

}
