/*
 * Saves strategy positions to daily CSV files under user.dir/tmp and reads them back into a
 * PosManager. Both save methods write one 13-field line per Position through getPositionToWrite.
 * loadPositionByFile parses today's file with createPositionByStr and sends each Position to the
 * PosManager. Only a file written on the same calendar day is found, because the yyyyMMdd date is
 * part of each file name.
 */
package com.lanlazo.stp.cache;

import com.lanlazo.stp.entity.Contract;
import com.lanlazo.stp.entity.DirPosition;
import com.lanlazo.stp.entity.PosKey;
import com.lanlazo.stp.entity.Position;
import com.lanlazo.stp.entity.SubPosKey;
import com.lanlazo.stp.strategy.PosManager;
import com.lanlazo.stp.util.StringUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StrategyPositionCache {
	private static final Log log = LogFactory.getLog(StrategyPositionCache.class);
	
	private static final String CMD_SEP = ",";
	private static final String CMD_TAILED = "\r\n";
	
	/**
	 * Writes every Position of every DirPosition with an empty subStrategyID and overwrites
	 * today's positions file. An empty map returns early and leaves any existing file alone, and
	 * an IOException is printed, not thrown.
	 */
	public void saveLocalPosition(String positionCode, Map<PosKey, DirPosition> potisions) {
		if (potisions.isEmpty()) {
			return;
		}
		String sep = System.getProperty("file.separator");
		String dir = System.getProperty("user.dir");
		String dateYmd = StringUtil.date2yyyyMMdd(new Date());
		String filePath = dir + sep + "tmp" + sep + "positions_" + positionCode + "_" + dateYmd + ".csv";
		try {
			File file = new File(filePath);
			file.getParentFile().mkdirs();
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
			try {
			for (DirPosition dirPosition : potisions.values()) {
				for (Position position : dirPosition.getPositionMap().values()) {
					String str = getPositionToWrite("", positionCode, position);
					bw.write(str);
				}
			}
			bw.flush();
			} finally {
				bw.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as saveLocalPosition, but each line carries the key's subStrategyID, which the load
	 * step passes to addSubPos as arr[1].
	 */
	public void saveLocalSubPosition(String positionCode, Map<SubPosKey, DirPosition> potisions) {
		if (potisions.isEmpty()) {
			return;
		}
		String sep = System.getProperty("file.separator");
		String dir = System.getProperty("user.dir");
		String dateYmd = StringUtil.date2yyyyMMdd(new Date());
		String filePath = dir + sep + "tmp" + sep + "subPositions_" + positionCode + "_" + dateYmd + ".csv";
		try {
			File file = new File(filePath);
			file.getParentFile().mkdirs();
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
			try {
			for (Map.Entry<SubPosKey, DirPosition> entry : potisions.entrySet()) {
				String subStrategyID = entry.getKey().getSubStrategyID();
				for (Position position : entry.getValue().getPositionMap().values()) {
					String str = getPositionToWrite(subStrategyID, positionCode, position);
					bw.write(str);
				}
			}
			bw.flush();
			} finally {
				bw.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Field order must stay in step with createPositionByStr and the layout comment above it; each
	 * line ends with CRLF.
	 */
	private String getPositionToWrite(String subStrategyID, String positionCode, Position position){
		StringBuffer sb = new StringBuffer();
		sb.append(positionCode).append(CMD_SEP);
		sb.append(subStrategyID).append(CMD_SEP);
		sb.append(position.getAccountID()).append(CMD_SEP);
		sb.append(position.getContract().getContractCode()).append(CMD_SEP);
		sb.append(position.getPositionDirection()).append(CMD_SEP);
		sb.append(position.getCurrentVol()).append(CMD_SEP);
		sb.append(position.getYesterdayVol()).append(CMD_SEP);
		sb.append(position.getTodayVol()).append(CMD_SEP);
		sb.append(position.getEntryVol()).append(CMD_SEP);
		sb.append(position.getExitVol()).append(CMD_SEP);
		sb.append(position.getPositionAvgPrice()).append(CMD_SEP);
		sb.append(position.getPositionAvgPriceSliding()).append(CMD_SEP);
		sb.append(position.getTotalEntryPrice()).append(CMD_TAILED);
		return sb.toString();
	}
	
	/**
	 * fileName must be "positions" or "subPositions" to reach the PosManager; any other name only
	 * parses the lines into the list. A missing file gives null, while an IOException gives the
	 * positions read so far.
	 */
	public List<Position> loadPositionByFile(String fileName, String positionCode, PosManager posManager){
		String sep = System.getProperty("file.separator");
		String dir = System.getProperty("user.dir");
		String dateYmd = StringUtil.date2yyyyMMdd(new Date());
		String filePath = dir + sep + "tmp" + sep + fileName + "_" + positionCode + "_" + dateYmd + ".csv";
		File file = new File(filePath);
		if(!file.exists()){
			log.warn("持仓缓存文件不存在");
			return null;
		}
		List<Position> positions = null;
		try {
			positions = new ArrayList<Position>();
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			try {
			String tmp = null;
			while((tmp = br.readLine()) != null){
				// With no subStrategy a line starts "P,,acc,...", and split keeps the empty middle
				// field, so arr[1] is "" and accountID stays at index 2.
				String[] arr = tmp.split(CMD_SEP);
				Position p = createPositionByStr(arr);
				if(fileName.equals("positions")){
					posManager.addGlobalPos(p);
					// The global store gets p and the per-strategy store gets a clone, so the two
					// do not share one object.
					posManager.addPos(p.clone());
				}else if(fileName.equals("subPositions")){
					posManager.addSubPos(p, arr[1]);
				}
				positions.add(p);
			}
			} finally {
				br.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return positions;
	}

	//arr -> positionCode,subStrategyID,accountID,contractCode,direction,currentVol,yesterdayVol,todayVol,entryVol,exitVol,positionAvgPrice,positionAvgPriceSliding,totalEntryPrice
	private Position createPositionByStr(String[] arr){
		Position pos = new Position();
		// Indexes 0 and 1 hold positionCode and subStrategyID, which the callers handle
		// themselves.
		int index = 2;	//跳过positionCode和subStrategyID
		pos.setAccountID(arr[index++]);
		pos.setContract(Contract.valueOf(arr[index++]));
		pos.setPositionDirection(Integer.valueOf(arr[index++]));
		int currentVol = Integer.valueOf(arr[index++]);
		pos.setCurrentVol(currentVol);
		pos.setYesterdayVol(Integer.valueOf(arr[index++]));
		pos.setTodayVol(Integer.valueOf(arr[index++]));
		pos.setEntryVol(Integer.valueOf(arr[index++]));
		pos.setExitVol(Integer.valueOf(arr[index++]));
		double posAvgPrice = Double.valueOf(arr[index++]);
		pos.setPositionAvgPrice(posAvgPrice);
		pos.setPositionAvgPriceSliding(Double.valueOf(arr[index++]));
		pos.setTotalEntryPrice(Double.valueOf(arr[index++]));
		// Passes the saved average price and current volume, for example 100.5 and 3, as one deal
		// entry to rebuild the position's entry state.
		pos.addDealEntry(posAvgPrice, currentVol);
		return pos;
	}

}
