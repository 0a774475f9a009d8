package com.lanlazo.stp.cache;

import com.lanlazo.stp.biz.login.SystemPropertiesDao;
import com.lanlazo.stp.biz.login.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** 系统维护属性配置列表缓存管理类 */
public class SystemPropertiesCache
{
	private static final Log log = LogFactory
			.getLog(SystemPropertiesCache.class);
	private static final SystemPropertiesDao dao = new SystemPropertiesDao();
	
	/** 维护用的管理员帐号列表 */
	private static final List<User> administrators = new ArrayList<User>();
	/** 维护用的普通用户帐号列表 */
	
	private static final List<User> normalUsers = new ArrayList<User>();
	private static final Map<String,User> allUsers = new ConcurrentHashMap<String,User>();
	
	static{
		// Runs when the class is initialized, so the first access to the class reads from the DAO.
		reload();
	}

	/** 重新加载管理员配置信息 */
	public static void reload()
	{
		// Clearing first keeps repeated reloads from duplicating entries in the lists.
		clear();
		
		List<User> lists = dao.findAllProperties();
		for(User u : lists)
		{
			// Only role "9" goes to administrators. Every other role, including null, goes to
			// normalUsers.
			if("9".equals(u.getRole()))
			{
				administrators.add(u);
			}
			else
			{
				normalUsers.add(u);
			}
			
			// Keyed by username, so with duplicate usernames the last one wins here, while both
			// remain in the lists.
			allUsers.put(u.getUsername(), u);
		}
		
		log.info("管理员配置信息加载:" + administrators);
		log.info("普通用户配置信息加载:" + normalUsers);
	}
	
	private static void clear()
	{
		administrators.clear();
		normalUsers.clear();
		allUsers.clear();
	}

	/**
	 * 获取维护用的管理员帐号列表
	 * 
	 * @return 返回维护用的管理员帐号列表
	 */
	public static List<User> getAdministrators()
	{
		// Returns the live list, which the next reload clears and refills.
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
	 * Calling this main initializes the class, so the static reload runs before the print.
	 */
	public static void main(String[] args)
	{
		System.out.println(SystemPropertiesCache.class);
	}
}
