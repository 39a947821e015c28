package com.dravirex.xflibrary.temp.pull.page;

import java.util.HashMap;
import java.util.Map;

/**
 * 通过页码进行数据分页: sends row (page size) and page (1-based) under rowKey and pageKey.
 */
public class PageParamMap implements IPageParam<Map<String, Object>> {
	/**
	 * 每页行数
	 */
	private int row;
	/**
	 * 当前页码
	 */
	private int page;
	/**
	 * 起始页码, restored by reset()
	 */
	private int resPage;
	private String mRowKey;
	private String mPageKey;

	public PageParamMap(int row, int page, String rowKey, String pageKey) {
		this.row = row;
		this.page = page;
		this.resPage = page;
		mRowKey = rowKey;
		mPageKey = pageKey;
	}

	/**
	 * Back to the first page.
	 */
	@Override
	public Map<String, Object> reset() {
		page = resPage;
		return map();
	}

	/**
	 * Moves on to the next page and returns it.
	 */
	@Override
	public Map<String, Object> next() {
		page++;
		return map();
	}

	/**
	 * Steps back one page (after a failed next), never before the first page.
	 */
	@Override
	public Map<String, Object> last() {
		if (page > resPage) page--;
		return map();
	}

	private Map<String, Object> map() {
		Map<String, Object> map = new HashMap<>();
		map.put(mRowKey, row);
		map.put(mPageKey, page);
		return map;
	}

	@Override
	public int getRow() {
		return row;
	}

	public int getPage() {
		return page;
	}

	/**
	 * The page already moved in next(); nothing to do.
	 */
	@Override
	public void onSuccess(Map<String, Object> t) {
	}

	@Override
	public void onFailure(Map<String, Object> t) {
	}
}
