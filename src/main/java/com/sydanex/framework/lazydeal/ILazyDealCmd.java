/*
 * Callback that receives one accumulated batch of items per call.
 */
package com.sydanex.framework.lazydeal;

import java.util.List;

public interface ILazyDealCmd<T> {
    /**
     * 待处理的数据累积到指定条数或者指定时间
     * @param items
     */
    void execute(List<T> items);
}
