/*
 * Holds one page of query results with the overall row count and the paging position, and works
 * out the page count and starting offset from them. Until they are set, total is 0, the page is 1
 * and the page size is 10.
 */
package com.sydanex.framework.core.data.set;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 分页数据集对象，封装了java.util.List列表类型的数据
 */
public class PageDataResultSet<T> implements IPageDataResultSet<T>, Serializable {
    private static final long serialVersionUID = 1L;

    private List<T> data;

    private long total = 0;

    private int currentPage = 1;

    private int pageSize = 10;

    public PageDataResultSet() {
    }

    /**
     * The int total is widened to long, and the list is stored as given, which may be null.
     */
    public PageDataResultSet(List<T> resultList, int total, int currentPage, int pageSize) {
        this.data = resultList;
        this.total = total;
        this.pageSize = pageSize;
        this.currentPage = currentPage;
    }

    @Override
    public List<T> getData() {
        // Replaces a null list with an empty one, so callers never get null from here.
        if (this.data == null) {
            this.data = new ArrayList<T>(0);
        }
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    @Override
    public long getTotal() {
        // 总条数小于数据列表条数时，自动使用数据列表中数据的条数
        if (data != null && this.total < data.size()) {
            // This raises the stored total, not just the returned value: a total of 0 with 5 items
            // gives 5 from then on. A null list leaves the total untouched.
            this.total = data.size();
        }
        return total;
    }

    @Override
    public void setTotal(long total) {
        this.total = total;
    }

    @Override
    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    @Override
    public int getPageSize() {
        return pageSize;
    }

    @Override
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * 通过数据源总条数和每页总条数计算总页数
     */
    public int getTotalPage() {
        // Rounds up: a total of 25 with a page size of 10 gives 2.5, which becomes 3 pages.
        return new BigDecimal(Math.ceil(((double) this.total) / this.pageSize)).intValue();
    }

    // 获取某一页的开始位置
    public int getCurrentPageStartPos() {
        if (currentPage > 0) {
            // This gives the zero-based offset, e.g. page 3 with a page size of 10 starts at 20. A
            // page of 0 or below is treated as the first page.
            return (currentPage - 1) * pageSize;
        }
        return 0;
    }

}
