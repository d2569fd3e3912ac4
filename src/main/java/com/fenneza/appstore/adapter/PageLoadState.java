/*
 * One static flag, shared by the app list adapters, marking whether the last page load failed.
 */
package com.fenneza.appstore.adapter;

/**
 * 记录最近一次分页加载是否失败；失败时列表底部行显示出错提示，点击重试
 */
final class PageLoadState {
	static boolean failed;

	static boolean isFailed() {
		return failed;
	}
}
