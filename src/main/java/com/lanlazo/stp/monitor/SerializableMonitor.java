/*
 * Persists every managed strategy on each run and keeps a record of the files written, mapped by
 * user name and strategy id. The single instance loads the existing records through
 * SerialDescLogic when it is created. Each run hands every strategy to its own StySerialMachine,
 * created once and reused. updateSerialFileInfoMap adds or replaces a file entry, and
 * removeSerialFile deletes the file and its records. run, removeSerialFile and
 * updateSerialFileInfoMap synchronize on the instance.
 */
package com.lanlazo.stp.monitor;

import com.lanlazo.stp.biz.serializer.SerialDescLogic;
import com.lanlazo.stp.biz.serializer.StySerialFileInfo;
import com.lanlazo.stp.strategy.BaseStrategy;
import com.lanlazo.stp.strategy.IBaseStrategy;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SerializableMonitor extends AbstractMonitor {
	private Log log = LogFactory.getLog(SerializableMonitor.class);
	/**
	 * the stored isoblob file path.
	 */
	private Map<String,Map<String,File>>serialFileInfoMap;
	
	private Map<String,StySerialMachine>stySerialMacMap;
	
	private SerialDescLogic serialDescLogic;
	
	/**
	 * The instance is created eagerly, so the record load runs when the class is initialized.
	 */
	private static final SerializableMonitor instance = new SerializableMonitor();
	public static SerializableMonitor getInstance() {
		return instance;
	}
	
	private SerializableMonitor() {
		stySerialMacMap = new ConcurrentHashMap<String, StySerialMachine>();
		serialFileInfoMap = new ConcurrentHashMap<>();
		serialDescLogic = new SerialDescLogic();
		//将所有用户的显示状态设为true
		serialDescLogic.updateShowState(true, new String("AllUserName"));
		List<StySerialFileInfo> allSerialDescList = serialDescLogic.findAllSerialDesc();
		// Records are grouped by user. The first record for a user builds that user's map from
		// every record with the same name, and later records for that user are skipped. Records
		// without a file path are left out.
		for (StySerialFileInfo serialDesc4UserName : allSerialDescList) {
			String userName = serialDesc4UserName.getUserName();
			if(serialFileInfoMap.containsKey(userName)){
				continue;
			}
			Map<String,File> styMap = new ConcurrentHashMap<String, File>();
			for (StySerialFileInfo serialFileInfo : allSerialDescList) {
				if(serialFileInfo.getUserName().equals(userName)
						&&null!=serialFileInfo.getIsoFilePath()){
					styMap.put(serialFileInfo.getStrategyId(),new File(serialFileInfo.getIsoFilePath()));
				}
				serialFileInfoMap.put(userName, styMap);
			}
		}
	}
	
	/**
	 * Synchronized with removeSerialFile, so a pass that is writing a removed strategy ends before
	 * its file is deleted.
	 */
	@Override
	public synchronized void run() {
		try {
			List<IBaseStrategy> styList = this.strategyManager.findAll();
			for (IBaseStrategy sty : styList) {
				BaseStrategy asty = (BaseStrategy)sty;
				StySerialMachine stySerialMac;		
				// There is one machine per strategy id, created the first time the strategy is
				// seen and reused on later passes. Each machine receives this monitor.
				if(stySerialMacMap.containsKey(asty.getStrategyId())) {
					stySerialMac = stySerialMacMap.get(asty.getStrategyId());
				} else {
					stySerialMac = new StySerialMachine(this);
					stySerialMacMap.put(asty.getStrategyId(),stySerialMac);
				}
				String userName = this.strategyManager.findUserByStrategyId(asty.getStrategyId());
				stySerialMac.serializable(userName,asty);
			}
		} catch (Throwable e) {
			// Any throwable ends the pass for the remaining strategies and is logged as an error.
			log.error(null, e);
		}
	}
	
	/**
	 * Forgets a removed strategy: its file, its entry and its serialDesc records.
	 */
	public synchronized void removeSerialFile(String userName,String strategyId) {
		Map<String,File> styMap = serialFileInfoMap.get(userName);
		// A user without a map, or a strategy without a file, still has its serialDesc records
		// deleted.
		File file = styMap == null ? null : styMap.remove(strategyId);
		if(file != null) {
			file.delete();
		}
		serialDescLogic.delSerialDescByStyID(strategyId);
	}

	public Map<String,File> getDeserialByUserName(String userName){
		// Returns the live inner map, or null for a user with no records.
		return serialFileInfoMap.get(userName);
	}

	public synchronized void updateSerialFileInfoMap(String userName,String strategyId,File serialFile) {
		// An existing file entry for the same strategy is replaced.
		if(serialFileInfoMap.containsKey(userName)) {
			serialFileInfoMap.get(userName).put(strategyId, serialFile);
		} else {
			Map<String,File> styMap = new ConcurrentHashMap<String, File>();
			styMap.put(strategyId,serialFile);
			serialFileInfoMap.put(userName,styMap);
		}
	}

}
