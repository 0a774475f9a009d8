/*
 * Marker interface that extends ArbitrageStrategy and adds no methods of its own.
 */
package com.lanlazo.stp.strategy.exchange;

import com.lanlazo.stp.strategy.ArbitrageStrategy;

public interface ExchangeStrategy extends ArbitrageStrategy {

}
