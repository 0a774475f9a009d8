/*
 * Parameter type that inherits everything from MultipleStrategyParam and adds only a serialization
 * version id.
 */
package com.lanlazo.stp.strategy.exchange;

import com.lanlazo.stp.strategy.MultipleStrategyParam;

public class ExchangeStrategyParam extends MultipleStrategyParam {

	private static final long serialVersionUID = -8611822913528064613L;

}
