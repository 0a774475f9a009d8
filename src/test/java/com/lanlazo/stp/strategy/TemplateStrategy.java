/*
 * Gives the template tests one strategy class whose annotations declare an input of each control
 * kind with validators, an output and a custom event. Its methods do nothing, since only the
 * annotations are read.
 */
package com.lanlazo.stp.strategy;

import com.lanlazo.stp.annotations.Bool;
import com.lanlazo.stp.annotations.Combo;
import com.lanlazo.stp.annotations.Cyc;
import com.lanlazo.stp.annotations.Direction;
import com.lanlazo.stp.annotations.Event;
import com.lanlazo.stp.annotations.In;
import com.lanlazo.stp.annotations.IntegerValidator;
import com.lanlazo.stp.annotations.Item;
import com.lanlazo.stp.annotations.NumberRangeValidator;
import com.lanlazo.stp.annotations.Out;
import com.lanlazo.stp.annotations.Strategy;
import com.lanlazo.stp.annotations.Validations;
import com.lanlazo.stp.market.Bar;
import com.lanlazo.stp.market.BarSeries;
import com.lanlazo.stp.market.Cycle;

/**
 * A strategy template with one input of each kind of control, validators, outputs and an event.
 */
@Strategy(name = "template", version = "1.0", desc = "controls")
public class TemplateStrategy extends BaseStrategy {
	private static final long serialVersionUID = 1L;

	/**
	 * Two validators: a whole number check and a range from 1 to 100.
	 */
	@In(label = "period", sequence = 1)
	@Validations(integerValidators = @IntegerValidator, numberRangeValidators = @NumberRangeValidator(min = 1, max = 100))
	int period = 5;

	/**
	 * A combo of two items with a preselected; updatable is false.
	 */
	@In(label = "mode", sequence = 2, updatable = false)
	@Combo(items = { @Item(key = "a", value = "A"), @Item(key = "b", value = "B") }, selectKey = "a")
	String mode;

	/**
	 * A cycle control; its input type is read back as cycle.
	 */
	@In(label = "cycle", sequence = 3)
	@Cyc("1m")
	Cycle cycle;

	@In(label = "on", sequence = 4)
	@Bool(true)
	boolean on;

	@In(label = "direction", sequence = 5)
	@Direction
	int direction;

	/**
	 * The one output, found under its label last.
	 */
	@Out(label = "last")
	double last;

	@Override
	public void initialize(String[] contractCodes) {
	}

	@Override
	public void setBarCycles(String[] contractCodes) {
	}

	@Override
	public void setIndicators(String[] contractCodes) {
	}

	@Override
	public void processBar(Bar bar, BarSeries barSeries) {
	}

	/**
	 * Registered as the custom event reset by its name.
	 */
	@Event(name = "reset")
	public void reset() {
	}
}
