/*
 * Holds one advertisement record, and its nested comparator orders ads by their sort string,
 * ascending unless built with false.
 */
package com.quavozo.app.api.impl.entity;

import java.util.Comparator;

public class Ad {
	/**
	 * 尺寸
	 */
	public String picSize;
	
	/**
	 * 图片链接
	 */
	public String picUrl;
	
	/**
	 * 排序
	 */
	public String sort;
	public String link;
	

	public static class AdCompartor implements Comparator<Ad> {
		private boolean mAsc;

		public AdCompartor() {
			this(true);
		}

		public AdCompartor(boolean asc) {
			this.mAsc = asc;
		}

		/**
		 * Compares numerically when both sort values parse, so "9" comes before "10" when
		 * ascending; otherwise compares case-insensitively as text, and a null sort leaves the
		 * result at 0.
		 */
		@Override
		public int compare(Ad lhs, Ad rhs) {
			int result = 0;
			try {
				int lval = Integer.valueOf(lhs.sort);
				int rval = Integer.valueOf(rhs.sort);
				result = mAsc ? lval - rval : rval - lval;
			} catch (Exception e) {
				try {
					result = mAsc ? lhs.sort.compareToIgnoreCase(rhs.sort) : rhs.sort.compareToIgnoreCase(lhs.sort);
				} catch (Exception e2) {
				}
			}
			return result;
		}

	}


	@Override
	public String toString() {
		return "Ad [picSize=" + picSize + ", picUrl=" + picUrl + ", sort=" + sort + "]";
	}
}
