package com.lanrato.riversdk.core;

import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.ResupplyResult;

/**
 * Runs one resupply using the given handler for parameters and URL.
 */
public interface ResupplyExecutor {

    /**
     * 执行补单
     *
     * @param action 提供补单参数与地址的处理器
     * @return 补单执行结果
     */
    ResupplyResult execute(PurchaseHandler action);
}
