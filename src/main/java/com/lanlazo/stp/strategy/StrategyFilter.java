/*
 * Predicate over strategies that returns true to keep one.
 */
package com.lanlazo.stp.strategy;

/**
 * 用于遍历全局所有的strategy,然后通过 filter过滤
 */
public interface StrategyFilter {
	boolean accept(IBaseStrategy strategy);
}
