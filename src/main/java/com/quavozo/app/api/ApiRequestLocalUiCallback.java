/*
 * Delivers a local request's responses to a UiCallback by posting one callback call per response
 * through SupportData.postUiRunnable. execute(UiCallback) stores the callback before starting the
 * request, so onResponse has somewhere to report to. The callback's bit flags decide which of
 * loading, progress and end are reported; by default loading and end are reported and progress is
 * not.
 */
package com.quavozo.app.api;

import support.vx.app.SupportData;
import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;
import support.vx.util.ClassUtil;

public abstract class ApiRequestLocalUiCallback<T> extends ApiRequestLocalImpl<T> {

	private UiCallback<T> mUiCallback;

	public ApiRequestLocalUiCallback(Available available) {
		super(available);
	}

	@Override
	protected void onResponse(final ApiResponseLocal<T> response, final ProgressInfo info, final Exception e, final boolean end) {
		if (isAvailable() && mUiCallback != null) {
			SupportData data = SupportData.getInstance();
			if (end) {
				if (mUiCallback.isFlagShowSet(UiCallback.FLAG_SHOW_END)) {
					data.postUiRunnable(new Runnable() {
						@Override
						public void run() {
							if (isAvailable()) {
								mUiCallback.onShowEnd(response, e);
							}
						}
					});
				}
			} else {
				if (info != null) {
					if (mUiCallback.isFlagShowSet(UiCallback.FLAG_SHOW_PROGRESS)) {
						data.postUiRunnable(new Runnable() {
							@Override
							public void run() {
								if (isAvailable()) {
									mUiCallback.onShowProgress(response, info, e);
								}
							}
						});
					}
				} else {
					if (mUiCallback.isFlagShowSet(UiCallback.FLAG_SHOW_LOADING)) {
						data.postUiRunnable(new Runnable() {
							@Override
							public void run() {
								if (isAvailable()) {
									mUiCallback.onShowLoading(response, e);
								}
							}
						});
					}
				}
			}
		}
	}

	public void execute(UiCallback<T> callback) {
		ClassUtil.needStaticMemberObject(callback);
		mUiCallback = callback;
		super.execute();
	}

	public static class UiCallback<T> {
		public static final int FLAG_SHOW_LOADING = 1;
		public static final int FLAG_SHOW_PROGRESS = 1 << 1;
		public static final int FLAG_SHOW_END = 1 << 2;
		public static final int FLAG_SHOW_ALL = FLAG_SHOW_LOADING | FLAG_SHOW_PROGRESS | FLAG_SHOW_END;

		/**
		 * Covers the low 20 bits; removeFlagShow therefore also clears every bit above them.
		 */
		private static final int FLAG_SHOW_MASK = (1 << 20) - 1;

		private int mFlagShow = FLAG_SHOW_LOADING | FLAG_SHOW_END;

		public void setFlagShow(int flagShow) {
			this.mFlagShow = flagShow;
		}

		public void addFlagShow(int flagShow) {
			this.mFlagShow |= flagShow;
		}

		public void removeFlagShow(int flagShow) {
			// Example with the default 5 (LOADING|END): removing END gives 5 & (0xFFFFF & ~4) = 1.
			this.mFlagShow &= FLAG_SHOW_MASK & (~flagShow);
		}

		public boolean isFlagShowSet(int flagShow) {
			// Every requested bit must be set: with the default 5, asking for FLAG_SHOW_ALL (7)
			// gives 5 != 7, so the result is false.
			return (mFlagShow & flagShow) == flagShow;
		}

		protected void onShowLoading(ApiResponseLocal<T> result, Exception exception) {
		}

		protected void onShowProgress(ApiResponseLocal<T> result, ProgressInfo info, Exception exception) {
		}

		protected void onShowEnd(ApiResponseLocal<T> result, Exception exception) {
		}

	}

}
