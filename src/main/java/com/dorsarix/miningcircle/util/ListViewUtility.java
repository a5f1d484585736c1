/*
 * Adds a loading footer to a ListView and asks a listener for the next page when the list is
 * scrolled to its end. Each scrollDown call sets a loading flag that padingListViewData clears
 * when the page arrives. A page shorter than pageSize removes the footer and stops requests until
 * padingListViewData reports a full page again.
 */
package com.dorsarix.miningcircle.util;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.example.miningcircle.R;

/**
 * 列表分页：滑到底部时加载下一页，还有下一页时显示底部的加载提示
 */
public class ListViewUtility implements AbsListView.OnScrollListener {

	private ListView mListView;
	private View mFootView;
	private int mPageSize;
	private PaddingListener mListener;

	// 正在等一页数据，这时不再请求
	private boolean mLoading = false;
	// 上一页是满的，可能还有下一页
	private boolean mHasMore = true;

	public interface PaddingListener {
		public void scrollDown();
	}

	private ListViewUtility(Activity activity, ListView listView, int pageSize) {
		mListView = listView;
		mPageSize = pageSize;
		mFootView = activity.getLayoutInflater().inflate(
				R.layout.progressbar_underline, null);
		mListView.addFooterView(mFootView, null, false);
		mListView.setOnScrollListener(this);
	}

	public static ListViewUtility createFootViewUtility(Activity activity,
			ListView listView, int pageSize) {
		return new ListViewUtility(activity, listView, pageSize);
	}

	public void setListener(PaddingListener listener) {
		mListener = listener;
	}

	/**
	 * 一页数据到了：不满一页说明没有下一页了
	 */
	public void padingListViewData(int count) {
		mLoading = false;
		// With pageSize 10, a page of 10 keeps paging on, while a page of 5 removes the footer.
		boolean hasMore = count >= mPageSize;
		if (hasMore && !mHasMore) {
			mListView.addFooterView(mFootView, null, false);
		} else if (!hasMore && mHasMore) {
			mListView.removeFooterView(mFootView);
		}
		mHasMore = hasMore;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer, so reaching the footer counts as the end; the flags
		// stop a second request before the page is reported.
		if (totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount
				&& mHasMore && !mLoading && mListener != null) {
			mLoading = true;
			mListener.scrollDown();
		}
	}
}
