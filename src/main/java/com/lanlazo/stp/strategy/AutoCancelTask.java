/*
 * Cancels all open orders for one contract when a scheduled task fires, keyed by task ID. Contract
 * codes are registered with addContractCode. createTaskInstance wraps executeTask in a Runnable
 * that runs only while the strategy is started, or paused with runInPaused set. Any error it
 * throws is handed to the strategy's stopWhenErrorCaught.
 */
package com.lanlazo.stp.strategy;

import java.util.HashMap;
import java.util.Map;

/**
 * 强制撤单
 */
public class AutoCancelTask implements Task, java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * The strategy whose properties, state flags and cancel call the task uses. It is fixed at
     * construction.
     */
    private BaseStrategy strategy;
    /**
     * Maps task ID to contract code. A second add with the same task ID replaces the earlier code.
     */
    private Map<String, String> contracts = new HashMap<String, String>();

    public AutoCancelTask(BaseStrategy strategy)
    {
        this.strategy = strategy;
    }

    public void executeTask(String taskId)
    {
        // A missing "cancel.order.before.close" property reads as -1. Any negative value turns the
        // task into a no-op, and so does an empty contract map. The value only acts as an on/off
        // gate here.
        int num = strategy.getProperties().getInt("cancel.order.before.close", -1);
        if (num < 0 || contracts.isEmpty())
            return;
        // The contract is looked up by the firing task's ID. Cancellation is requested
        // asynchronously, so this returns without waiting for the cancels.
        strategy.orderCancelAllAsyn(contracts.get(taskId));
    }

    public Runnable createTaskInstance(final String taskId, final boolean runInPaused)
    {
        // The parallel flag is read once, when the Runnable is built. A later change to the flag
        // does not affect Runnables already created.
        if (strategy.isTasksExecuteInParallel())
        {
            return new Runnable()
            {
                public void run()
                {
                    // The state is checked on each run. With runInPaused false, a paused strategy
                    // skips the run.
                    if (strategy.isStrategyStarted() || (strategy.isStrategyPaused() && runInPaused))
                    {
                        try
                        {
                            executeTask(taskId);
                        }
                        catch (Throwable e)
                        {
                            strategy.stopWhenErrorCaught(e, null);
                        }
                    }
                }
            };
        }
        else
        {
            return new Runnable()
            {
                public void run()
                {
                    if (strategy.isStrategyStarted() || (strategy.isStrategyPaused() && runInPaused))
                    {
                        // In non-parallel mode, runs lock on this task object, so two runs of the
                        // same task never overlap. Runs built in parallel mode take no lock.
                        synchronized (AutoCancelTask.this)
                        {
                            try
                            {
                                executeTask(taskId);
                            }
                            catch (Throwable e)
                            {
                                strategy.stopWhenErrorCaught(e, null);
                            }
                        }
                    }
                }
            };
        }
    }

    /**
     * Binds a task ID to the contract whose orders that task cancels.
     */
    public void addContractCode(String taskId, String contractCode)
    {
        contracts.put(taskId, contractCode);
    }

}
