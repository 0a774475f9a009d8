/*
 * Intercepts every call made on a strategy proxy. The lifecycle calls startStrategy, stopStrategy
 * and pauseStrategy, and the update calls, are sent to the StrategyManager, together with the
 * owning user's name and the wrapped strategy's id. All other methods are invoked reflectively on
 * the wrapped strategy. The owner's username is resolved once, in the constructor, and kept.
 * Because the manager field is transient, setStrategyManager must be called after deserialization
 * before any routed call is made.
 */
package com.lanlazo.stp.strategy;

import com.lanlazo.stp.events.StrategyEditListener;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StrategyProxy implements InvocationHandler, Serializable {
    protected static Log log = LogFactory.getLog(StrategyProxy.class);
    private final IBaseStrategy delegate;

    private final String username;

    /**
     * Transient, so it is excluded from serialization; the routed branches of invoke depend on it
     * being set again afterwards.
     */
    private transient StrategyManager strategyManager;

    public StrategyProxy(IBaseStrategy delegate, StrategyManager strategyManager) {
        if (delegate == null || strategyManager == null) {
            throw new NullPointerException();
        }
        this.delegate = delegate;
        this.strategyManager = strategyManager;
        // The owner is looked up by strategy id only here, so every routed call afterwards reuses
        // this name.
        this.username = strategyManager.findUserByStrategyId(delegate.getStrategyId());
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Matching is by method name only, so any interface method with one of these names is
        // routed here whatever its parameters, and the proxy returns null for it.
        if (method.getName().equals("startStrategy")) {
            strategyManager.start(username, delegate.getStrategyId());
            return null;
        } else if (method.getName().equals("stopStrategy")) {
            strategyManager.stop(username, delegate.getStrategyId());
            return null;
        } else if (method.getName().equals("pauseStrategy")) {
            strategyManager.pause(username, delegate.getStrategyId());
            return null;
        } else if (method.getName().equals("update")) {
            // An update call with any other argument count falls through to the delegate below.
            if (args.length == 1) {
                strategyManager.update(username, (StrategyParam) args[0]);
                return null;
            } else if (args.length == 2) {
                strategyManager.update(username, (StrategyParam) args[0], (StrategyEditListener) args[1]);
                return null;
            }
        }
        try {
            return method.invoke(delegate, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    public IBaseStrategy getDelegate() {
        return delegate;
    }

    /**
     * The strategy behind a proxy of this handler, or the strategy itself when it is not a proxy.
     */
    public static IBaseStrategy unwrap(IBaseStrategy strategy) {
        return Proxy.isProxyClass(strategy.getClass())
                ? ((StrategyProxy) Proxy.getInvocationHandler(strategy)).getDelegate() : strategy;
    }

    public String getUsername() {
        return username;
    }

    public void setStrategyManager(StrategyManager strategyManager) {
        this.strategyManager = strategyManager;
    }
}
