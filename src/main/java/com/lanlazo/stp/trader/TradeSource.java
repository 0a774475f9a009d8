/*
 * Builds one trading-source entry per key prefix from the ts resource bundle when the class loads,
 * and looks entries up by upper-cased name.
 */
package com.lanlazo.stp.trader;

import com.lanlazo.stp.XSource;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TradeSource extends XSource{
	private static Log log=LogFactory.getLog(TradeSource.class);
	
	public static void main(String[] args) {
		System.out.println(all);
	}
	private static Map<String,TradeSource> all=new HashMap<String,TradeSource>();
	static{
		// The text before a key's first dot names a source, so abc.ts.host and abc.ts.port both
		// yield ABC; a source with a missing key or an unparsable port is logged and skipped.
		ResourceBundle bundle = ResourceBundle.getBundle("ts");
		Enumeration<String> keys = bundle.getKeys();
		Set<String> names=new HashSet<String>();
		while(keys.hasMoreElements()){
			String k = keys.nextElement();
			log.info(k+"="+bundle.getString(k));
			
			String name = k.split("\\.")[0];
			names.add(name);
		}
		for(String name:names){
			TradeSource ts=new TradeSource();
			try {
				ts.name=name.toUpperCase();
				ts.host=bundle.getString(name+".ts.host").trim();
				// A host of * means no port is read, and startBySystem returns false for such
				// sources.
				if(!ts.host.equals("*")){
					ts.port=Integer.parseInt(bundle.getString(name+".ts.port").trim());
				}
				log.info(ts);
				all.put(ts.name, ts);
			} catch (Throwable e) {
				log.warn(e.getClass().getName()+":"+e.getMessage());
			}
		}
	}
	
	public static boolean startBySystem(String name){
		TradeSource ts = find(name);
		if(ts==null){
			return false;
		}else if("*".equals(ts.host)){
			return false;
		}
		return true;
	}
	
	/**
	 * Lookup ignores case because names are stored upper-cased; a null name finds nothing.
	 */
	public static TradeSource find(String name){
		if(name!=null){
			name=name.toUpperCase();
		}
		return all.get(name);
	}
}
