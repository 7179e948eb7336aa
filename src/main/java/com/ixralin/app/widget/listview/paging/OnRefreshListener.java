/*
 * Two callbacks for a paging list: one for a pull-down refresh, one for loading more items.
 */
package com.ixralin.app.widget.listview.paging;

/**
 * 刷新接口
 */
public interface OnRefreshListener {
	public void onDownPullRefresh();
	public void onLoadingMore();
}
