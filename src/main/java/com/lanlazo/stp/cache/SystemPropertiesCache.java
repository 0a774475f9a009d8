/*
 * Loads maintenance user accounts from SystemPropertiesDao when the class is first initialized and
 * holds them in three views: administrators, all other users, and a map by username. reload
 * rebuilds all three and swaps the volatile references, so readers see whole collections without
 * locking.
 */
package com.lanlazo.stp.cache;

import com.lanlazo.stp.biz.login.SystemPropertiesDao;
import com.lanlazo.stp.biz.login.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.lanlazo.stp.trader.Constants;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** 系统维护属性配置列表缓存管理类 */
public class SystemPropertiesCache
{
	private static final Log log = LogFactory
			.getLog(SystemPropertiesCache.class);
	private static final SystemPropertiesDao dao = new SystemPropertiesDao();
	
	/** 维护用的管理员帐号列表 */
	private static volatile List<User> administrators = new ArrayList<User>();
	/** 维护用的普通用户帐号列表 */
	
	private static volatile List<User> normalUsers = new ArrayList<User>();
	private static volatile Map<String,User> allUsers = new ConcurrentHashMap<String,User>();
	
	static{
		// Runs once at class initialization, so the first call to any static method already sees
		// loaded users.
		reload();
	}

	/** 重新加载管理员配置信息 */
	public static synchronized void reload()
	{
		// Filling fresh collections keeps repeated reloads from duplicating entries in the lists.
		List<User> newAdministrators = new ArrayList<User>();
		List<User> newNormalUsers = new ArrayList<User>();
		Map<String,User> newAllUsers = new ConcurrentHashMap<String,User>();
		
		List<User> lists = dao.findAllProperties();
		for(User u : lists)
		{
			// Any role other than the administrator constant, including null, goes into the normal
			// list.
			if(Constants.USER_ROLE_ADMINISTRATOR.equals(u.getRole()))
			{
				newAdministrators.add(u);
			}
			else
			{
				newNormalUsers.add(u);
			}
			
			// Keyed by username; if two records share a name, the later one wins.
			newAllUsers.put(u.getUsername(), u);
		}
		
		administrators = newAdministrators;
		normalUsers = newNormalUsers;
		allUsers = newAllUsers;
		
		log.info("管理员配置信息加载:" + newAdministrators);
		log.info("普通用户配置信息加载:" + newNormalUsers);
	}
	
	/**
	 * 获取维护用的管理员帐号列表
	 * 
	 * @return 返回维护用的管理员帐号列表
	 */
	public static List<User> getAdministrators()
	{
		// Returns the current list; the next reload replaces it with a new one.
		return administrators;
	}

	/**
	 * 获取维护用的普通用户帐号列表
	 * 
	 * @return 返回维护用的普通用户帐号列表
	 */
	public static List<User> getNormalUsers()
	{
		return normalUsers;
	}

	public static Map<String, User> getAllUsers()
	{
		return allUsers;
	}

	public static User getUser(String username)
	{
		return allUsers.get(username);
	}
	/**
	 * Launching this class as a program initializes it, which runs reload, and then prints the
	 * class name.
	 */
	public static void main(String[] args)
	{
		System.out.println(SystemPropertiesCache.class);
	}
}
