/*
 * A list that is itself the page of rows and also carries the total count, current page and page
 * size for paged selectAll results. getData returns this list, and setData appends rather than
 * replaces.
 */
package com.sydanex.framework.orm.mybatis.data.set;

import com.sydanex.framework.core.data.set.IPageDataResultSet;
import com.sydanex.framework.core.data.set.PageDataResultSet;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MybatisPageDataResultSet<T> extends ArrayList<T> implements IPageDataResultSet<T>{
	private static final long serialVersionUID = 1L;
	private long total=0l;
	private int currentPage=1;
	private int pageSize=10;
	@Override
	public List<T> getData() {
		return this;
	}
	@Override
	public void setData(List<T> data) {
		this.addAll(data);
	}
	@Override
	public long getTotal() {
		// Never reports fewer than the rows held: total 0 with 7 rows gives 7, and that value is
		// stored back.
		if(total<this.size()){
			total = this.size();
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
	@Override
	public int getTotalPage() {
		// Reads the total field, not getTotal: total 25 with pageSize 10 gives ceil(2.5)=3. A
		// pageSize of 0 gives a non-finite quotient, and new BigDecimal then throws
		// NumberFormatException.
		return new BigDecimal( Math.ceil((double)total/pageSize)).intValue();
	}
	
	/**
	 * 将MybatisPageDataResultSet 转换为PageDataResultSet
	 * @return
	 */
	public PageDataResultSet<T> convert2PageDataResultSet(){
		PageDataResultSet<T> pageDataResult = new PageDataResultSet<T>();
		// Goes through getTotal so the size lower bound applies, and hands this list itself to
		// setData.
		pageDataResult.setTotal(getTotal());
		pageDataResult.setCurrentPage(this.getCurrentPage());
		pageDataResult.setPageSize(getPageSize());
		pageDataResult.setData(this.getData());
		return pageDataResult;
	}

}
