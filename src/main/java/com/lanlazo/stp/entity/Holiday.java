/*
 * One holiday row of the trading_calendar table, with year, month and day as plain ints and a
 * name. The setters do not check the values, and toString lists all four fields.
 */
package com.lanlazo.stp.entity;

/**
 * 节假日，trading_calendar表的一行
 */
public class Holiday {
	private int year;
	private int month;
	private int day;
	private String name;

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "Holiday [year=" + year + ", month=" + month + ", day=" + day + ", name=" + name + "]";
	}
}
