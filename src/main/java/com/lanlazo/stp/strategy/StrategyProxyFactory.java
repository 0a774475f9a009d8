/*
 * Wraps a strategy in a JDK dynamic proxy handled by StrategyProxy, built over the interfaces
 * ClassUtil returns for the strategy's class and that class's loader, so calls go through the
 * proxy's routing.
 */
package com.lanlazo.stp.strategy;

import com.lanlazo.stp.util.ClassUtil;

import java.lang.reflect.Proxy;

public class StrategyProxyFactory {
    public static IBaseStrategy createStrategyProxy(IBaseStrategy strategy,
                                                    StrategyManager strategyManager) {
        StrategyProxy proxy = new StrategyProxy(strategy, strategyManager);
        Class[] interfaces = ClassUtil.getDeclaredInterfaces(strategy.getClass());
        return (IBaseStrategy) Proxy.newProxyInstance(strategy.getClass().getClassLoader(),
                interfaces, proxy);
    }
}
