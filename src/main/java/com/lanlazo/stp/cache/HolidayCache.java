/*
 * Keeps a static map of Holiday records keyed by integer, filled from SetupLogic when the class
 * loads and replaced by each reload(). holidays() returns the live map.
 */
package com.lanlazo.stp.cache;

import com.lanlazo.stp.biz.SetupLogic;
import com.lanlazo.stp.entity.Holiday;

import java.util.Map;
import java.util.TreeMap;

public class HolidayCache {

	private static Map<Integer, Holiday> holidays = new TreeMap<Integer, Holiday>();
	static {
		reload();
	}
	public static void reload(){
		holidays.clear();
		holidays = new SetupLogic().findHolidays();
	}
	
	public static Map<Integer,Holiday> holidays(){
		return holidays;
	}
	
	public static void main(String[] args) {
		for(Holiday h : holidays.values()){
			System.out.println(h);
		}
	}
}
