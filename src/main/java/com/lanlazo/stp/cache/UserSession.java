/*
 * Tracks user objects in a shared concurrent map keyed by username and answers role queries by
 * scanning its values. Each list query builds a new list, so callers may change the result without
 * touching the map.
 */
package com.lanlazo.stp.cache;

import com.lanlazo.stp.biz.login.User;
import com.lanlazo.stp.trader.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserSession {

	private static final Map<String,User> USERS = new ConcurrentHashMap<String, User>();

	public static String getFirstAdminUsername()
	{
		// ConcurrentHashMap iteration has no fixed order, so which administrator is returned when
		// several exist is not defined; the result is null when none is present.
		for(User u : USERS.values())
		{
			if(Constants.USER_ROLE_ADMINISTRATOR.equals(u.getRole()))
			{
				return u.getUsername();
			}
		}
		return null;
	}
	
	public static List<User> allNormalUsers()
	{
		List<User> users = new ArrayList<User>();
		for(User u : USERS.values())
		{
			// Users whose role matches neither constant appear in neither list.
			if(Constants.USER_ROLE_NORMAL.equals(u.getRole()))
			{
				users.add(u);
			}
		}
		return users;
	}
	public static List<User> allAdminUsers()
	{
		List<User> users = new ArrayList<User>();
		for(User u : USERS.values())
		{
			if(Constants.USER_ROLE_ADMINISTRATOR.equals(u.getRole()))
			{
				users.add(u);
			}
		}
		return users;
	}
	public static User get(String username)
	{
		return USERS.get(username);
	}
	public static void add(User value)
	{
		if(value == null)
		{
			return;
		}
		USERS.put(value.getUsername(), value);
	}
	public static void remove(User value)
	{
		if(value == null)
		{
			return;
		}
		USERS.remove(value.getUsername());
	}
	public static boolean contains(String username)
	{
		return USERS.containsKey(username);
	}
}
