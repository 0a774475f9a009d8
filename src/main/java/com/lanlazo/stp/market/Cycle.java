/*
 * Value type for a period made of a Unit and a count, with a short name form such as "5m". valueOf
 * parses names of digits followed by one of s, m, h or d, and getName rebuilds one from the count
 * and the lowercased first letter of the unit's name. The ordering methods and compareTo compare
 * total length in milliseconds, so different units of equal length order as equal, while equals
 * and hashCode need the same unit and count.
 */
package com.lanlazo.stp.market;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Cycle implements Comparable<Cycle>, Serializable {

	private static final long serialVersionUID = 4743108756652239015L;

	private Unit unit;
	private int unitLength;
	/**
	 * Anchored at both ends, so the whole name must match; "5min" or " 5m" is rejected.
	 */
	private static final Pattern PATTERN_CYCLE = Pattern.compile("^(\\d+)([smhd])$");

	public Cycle(Unit unit, int unitLength) {
		this.unit = unit;
		this.unitLength = unitLength;
	}

	public String getName() {
		return unitLength + unit.toString().substring(0, 1).toLowerCase();
	}

	/**
	 * Integer.parseInt throws on a count too large for an int even though the pattern accepted it.
	 */
	public static Cycle valueOf(String name) {
		String[] arr = getArrayOfNoUnit(name);
		return new Cycle(Unit.valueOfCode(arr[1]), Integer.parseInt(arr[0]));
	}
	
	private static String[] getArrayOfNoUnit(String name) {
		Matcher matcher = PATTERN_CYCLE.matcher(name);
        if(matcher.find()){
            String arg1 = matcher.group(1);
            String arg2 = matcher.group(2);
            return new String[]{arg1,arg2};
        }
        throw new RuntimeException("周期格式错误:" + name +"，理想格式为:5s、10m、1h、2d");
	}

	public Unit getUnit() {
		return unit;
	}

	public void setUnit(Unit unit) {
		this.unit = unit;
	}

	public int getUnitLength() {
		return unitLength;
	}

	public void setUnitLength(int unitLength) {
		this.unitLength = unitLength;
	}

	public long getMillis() {
		return unit.getMillis() * unitLength;
	}

	public boolean less(Cycle other) {
		return (unit.getMillis() * unitLength < other.getUnit().getMillis() * other.getUnitLength());
	}

	public boolean lessOrEquals(Cycle other) {
		return (unit.getMillis() * unitLength <= other.getUnit().getMillis() * other.getUnitLength());
	}

	public boolean greater(Cycle other) {
		return (unit.getMillis() * unitLength > other.getUnit().getMillis() * other.getUnitLength());
	}

	public boolean greaterOrEquals(Cycle other) {
		return (unit.getMillis() * unitLength >= other.getUnit().getMillis() * other.getUnitLength());
	}

	/**
	 * Inclusive at both ends, measured in total milliseconds.
	 */
	public boolean between(Cycle a, Cycle b) {
		return (greaterOrEquals(a) && lessOrEquals(b));
	}

	@Override
	public int hashCode() {
		int h = 17;
		h = 37 * h + unit.hashCode();
		h = 37 * h + new Integer(unitLength).hashCode();
		return h;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o instanceof Cycle) {
			Cycle cycle = (Cycle) o;
			if (getUnit() == cycle.getUnit() && unitLength == cycle.getUnitLength()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return getName();
	}

	@Override
	public int compareTo(Cycle o) {
		return new Long(getUnitLength() * getUnit().getMillis()).compareTo(o.getUnitLength() * o.getUnit().getMillis());
	}
}
