/*
 * Describes one page of results: its items, the overall total, current page, page size and page
 * count.
 */
package com.sydanex.framework.core.data.set;

import java.util.List;

public interface IPageDataResultSet<T> {

	List<T> getData();

	void setData(List<T> data);

	long getTotal();

	void setTotal(long total);

	int getCurrentPage();

	void setCurrentPage(int currentPage);

	int getPageSize();

	void setPageSize(int pageSize);

	int getTotalPage();

}
