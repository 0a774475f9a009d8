/*
 * Serializes a running strategy on its own schedule. serializable checks isNeedSerial and writes
 * the parent with writeFile. It then walks the parent's declared fields for sub-strategies: those
 * with a CustomStrategyParam get a description entry each pass and their own file once
 * isAccordTime finds a full parent cycle gone. Per-id times in lastTimeCacheMap decide when files
 * are due; entries go through SerialDescLogic and file locations through the SerializableMonitor
 * given to the constructor. Old files are deleted only after the new files and entries are made,
 * so a pass that throws leaves the previous files on disk.
 */
package com.lanlazo.stp.monitor;

import com.lanlazo.stp.biz.serializer.SerialDescLogic;
import com.lanlazo.stp.biz.serializer.StySerialFileInfo;
import com.lanlazo.stp.biz.strategy.StrategyTemplate;
import com.lanlazo.stp.cache.StrategyTemplateCache;
import com.lanlazo.stp.strategy.BaseStrategy;
import com.lanlazo.stp.strategy.CustomStrategyParam;
import com.lanlazo.stp.strategy.IBaseStrategy;
import com.lanlazo.stp.strategy.StrategyParam;
import com.lanlazo.stp.strategy.StrategyProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.time.FastDateFormat;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Writes a strategy, and any sub-strategies held in its fields, to .sty files under
 * serializers/<user>/. It records description entries and then deletes older files of the same
 * strategies. The buffers, the sub-strategy descriptions and delete list are reused between calls,
 * so calls must not overlap.
 */
public class StySerialMachine {

    /**
     * The pattern gives a fixed-width 17-digit stamp to the millisecond, so one strategy's file
     * names sort by time as text. FastDateFormat is thread-safe, so one static instance can serve
     * all machines.
     */
    public static final FastDateFormat df = FastDateFormat.getInstance("yyyyMMddHHmmssSSS");

    private Log log = LogFactory.getLog(StySerialMachine.class);
    /**
     * Older files found by the prefix scans of a pass; cleared at the start and end of
     * serializable and deleted just before the end.
     */
    private List<File> needDelFileList = new ArrayList<File>();
    private SerialDescLogic serialDescLogic = new SerialDescLogic();
    /**
     * Collects the ids of the sub-strategies found in a pass as "id1,id2,"; it becomes the
     * parent's son-id field at the end.
     */
    private StringBuilder sonStyIdsBuf = new StringBuilder();
    /**
     * Replaced with a new object at the start of each pass, so no field set in an earlier pass
     * carries over.
     */
    private StySerialFileInfo parentStyDsc = new StySerialFileInfo();
    /**
     * Each sub-strategy's own description, so a pass that does not write its file keeps its own
     * last file path.
     */
    private Map<String, StySerialFileInfo> sonStyDscMap = new ConcurrentHashMap<String, StySerialFileInfo>();
    private SerializableMonitor serializableMonitor;

    /**
     * Last serialization time per strategy id, keyed by parent and sub-strategy ids alike.
     */
    private Map<String, Date> lastTimeCacheMap = new ConcurrentHashMap<String, Date>();

    public StySerialMachine(SerializableMonitor serializableMonitor) {
        this.serializableMonitor = serializableMonitor;
    }

    /**
     * Decides whether a parent is due. A strategy with no cycle, one just created or one fully
     * stopped is never serialized. The first check for an id only records now and returns false
     * because the gap is 0, so the first file comes one cycle later. A true result moves the
     * stored time to now. Example: with a cycle of 60000 ms, a last time 61000 ms ago gives true;
     * 60000 ms ago gives false, since the test is strictly greater.
     */
    private boolean isNeedSerial(BaseStrategy sty) {
        if (sty.getSerializableCycle() == null) {
            return false;
        }
        // 策略处于刚创建状态，则不序列化
        if (sty.isStrategyCreated()) {
            return false;
        }
        // 如果完全停止的,则不进行序列化
        if (sty.isStrategyStopped()) {
            return false;
        }
        Date lastSerialTime = lastTimeCacheMap.get(sty.getStrategyId());
        if (lastSerialTime == null) {
            lastSerialTime = new Date();
            lastTimeCacheMap.put(sty.getStrategyId(), lastSerialTime);
        }
        Date nowDate = new Date();
        long interval = sty.getSerializableCycle().getMillis();
        boolean isSer = nowDate.getTime() - lastSerialTime.getTime() > interval;
        if (isSer) {
            lastTimeCacheMap.put(sty.getStrategyId(), nowDate);
        }
        return isSer;
    }

    /**
     * Decides whether a sub-strategy's own file is due, using the parent's cycle, which is
     * non-null here because only serializable calls this after isNeedSerial passed. With no stored
     * time for the sub id it measures from the parent's start time, so a parent started over one
     * cycle ago gets its sub file written on the first pass. A true result stores now.
     */
    private boolean isAccordTime(BaseStrategy parentSty, String sonStyId) {
        Date lastSerialTime = null;
        if (!lastTimeCacheMap.containsKey(sonStyId)) {
            lastSerialTime = parentSty.getStartTime();
        } else {
            lastSerialTime = lastTimeCacheMap.get(sonStyId);
        }
        Date nowDate = new Date();
        long interval = parentSty.getSerializableCycle().getMillis();
        boolean isSer = nowDate.getTime() - lastSerialTime.getTime() > interval;
        if (isSer) {
            lastTimeCacheMap.put(sonStyId, nowDate);
        }
        return isSer;
    }

    /**
     * Writes one strategy with Java serialization to filePath, replacing any file already there.
     * The write holds the strategy's monitor, so code that synchronizes on the same object cannot
     * change it mid-write. A failure is logged and rethrown, and the stream is closed in every
     * case; a failure to close is only logged.
     */
    public void writeFile(String filePath, IBaseStrategy sty) throws Exception {
        ObjectOutputStream os = null;

        try {
            os = new ObjectOutputStream(new FileOutputStream(filePath));
            synchronized (sty) {
                os.writeObject(sty);
                os.flush();
            }
        } catch (Exception e) {
            log.error("策略序列化异常：[" + sty.toString() + "]", e);
            throw e;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                log.error("关闭文件流失败:路径-" + filePath.toString(), e);
            }
        }
    }

    /**
     * Runs one pass for a parent strategy under serializers/<userName>/, relative to the working
     * directory. It does nothing unless isNeedSerial says the cycle has passed. Exceptions from
     * writing or from a missing template propagate, and the queued deletions are then skipped.
     */
    public void serializable(String userName, BaseStrategy sty) throws Exception {
        if (isNeedSerial(sty)) {
            log.info("开始序列化策略[username=" + userName + ",styID" + sty.getStrategyId() + "]");
            // The shared buffers are reset first, so a pass that threw earlier leaves nothing
            // behind in them.
            needDelFileList.clear();
            sonStyIdsBuf.setLength(0);
            parentStyDsc = new StySerialFileInfo();

            StringBuffer filePath = new StringBuffer();
            String serialDate = df.format(new Date());
            filePath.append("serializers")
                    .append(File.separator).append(userName).append(File.separator);

            String directoryPath = filePath.toString();
            File dirPath = new File(directoryPath);
            // mkdirs also creates any missing parent directories.
            if (!dirPath.exists()) {
                dirPath.mkdirs();
            }

            // The file name is <id>-<name>-<stamp>.sty. partFilePath is the prefix without the
            // stamp and is used to find this strategy's older files.
            filePath.append(sty.getStrategyId()).append("-").append(sty.getParam().getName());
            String partFilePath = sty.getStrategyId() + "-" + sty.getParam().getName();

            // Scanned before the new file exists, so it never deletes itself. Any name starting
            // with "<id>-<name>-" is queued.
            for (File oldFile : dirPath.listFiles()) {
                String fileName = oldFile.getName();
                if (fileName.startsWith(partFilePath + "-")) {
                    needDelFileList.add(oldFile);
                }
            }
            filePath.append("-").append(serialDate).append(".sty");
            writeFile(filePath.toString(), sty);

            File styFile = new File(filePath.toString());
            // Hands the absolute file to the monitor under the user and strategy id as soon as the
            // file exists, before any description entry is made.
            serializableMonitor.updateSerialFileInfoMap(userName, sty.getStrategyId(), styFile.getAbsoluteFile());


            parentStyDsc.setUserName(userName);
            // The literal text "null" marks a top-level strategy in the description, not a Java
            // null.
            parentStyDsc.setParentStrategyID("null");
            parentStyDsc.setStrategyId(sty.getStrategyId());
            parentStyDsc.setSerialDate(serialDate);
            parentStyDsc.setIsoFilePath(new File(filePath.toString()).getAbsolutePath());

            StrategyParam param = sty.getParam();
            parentStyDsc.setStrategyParamID(param.getId());
            parentStyDsc.setStrategyType(param.getType());
            parentStyDsc.setStrategyName(param.getName());

            // Only custom strategies carry template data. A missing template throws here after the
            // parent file was written and registered, so no description entry is made and no old
            // file is deleted in this pass.
            if (param instanceof CustomStrategyParam) {
                CustomStrategyParam pm = (CustomStrategyParam) param;
                StrategyTemplate template = StrategyTemplateCache.get(pm.getImplementor());
                if (template == null) {
                    throw new RuntimeException("未找到策略模板：[" + pm.getImplementor() + "]");
                }
                parentStyDsc.setTemplateName(template.getName());
                parentStyDsc.setTemplateVersion(template.getVersion());
                parentStyDsc.setEncryped(template.isEncrypted());

            }
                /**
                 * 解析所有子策略
                 */
            for (Field field : sty.getClass().getDeclaredFields()) {

                // setAccessible lets private fields be read. getDeclaredFields lists only fields
                // declared on the runtime class, so sub-strategies held in inherited fields are
                // not found.
                field.setAccessible(true);
                Object obj = field.get(sty);

                if (obj instanceof IBaseStrategy) {
                    // A field holds a proxy on the sub-strategy; its file holds the strategy itself.
                    IBaseStrategy subSty = StrategyProxy.unwrap((IBaseStrategy) obj);

                    // Each sub-strategy id goes into the parent's list even when its param is not
                    // custom and no entry or file is made for it.
                    sonStyIdsBuf.append(subSty.getStrategyId()).append(",");

                    // Created once per sub-strategy id and then updated in place on each pass.
                    StySerialFileInfo sonStyDsc = sonStyDscMap.get(subSty.getStrategyId());
                    if (sonStyDsc == null) {
                        sonStyDsc = new StySerialFileInfo();
                        sonStyDscMap.put(subSty.getStrategyId(), sonStyDsc);
                    }

                    sonStyDsc.setParentStrategyID(sty.getStrategyId());
                    sonStyDsc.setUserName(userName);
                    sonStyDsc.setStrategyId(subSty.getStrategyId());
                    sonStyDsc.setSerialDate(serialDate);

                    StrategyParam sonParam = subSty.getParam();
                    sonStyDsc.setStrategyParamID(sonParam.getId());
                    sonStyDsc.setStrategyType(sonParam.getType());
                    sonStyDsc.setStrategyName(sonParam.getName());

                    if (sonParam instanceof CustomStrategyParam) {
                        CustomStrategyParam pm = (CustomStrategyParam) sonParam;
                        StrategyTemplate template = StrategyTemplateCache.get(pm.getImplementor());
                        if (template == null) {
                            throw new RuntimeException("未找到策略模板：[" + pm.getImplementor() + "]");
                        }
                        sonStyDsc.setTemplateName(template.getName());
                        sonStyDsc.setTemplateVersion(template.getVersion());
                        sonStyDsc.setEncryped(template.isEncrypted());
                        // An entry is made every pass with the new date but the path from the last
                        // written file, or with no path before the first write. A second entry
                        // follows below when the file is written.
                        serialDescLogic.createSerialDesc(sonStyDsc);

                        //子策略独立时间序列化功能
                        //子策略距上次序列化超过父策略的序列化周期时，存储子策略文件和信息
                        if (isAccordTime(sty, subSty.getStrategyId())) {
                            StringBuffer sonFilePath = new StringBuffer();
                            sonFilePath.append("serializers").append(File.separator).append(userName).append(File.separator);
                            sonFilePath.append(subSty.getStrategyId()).append("-").append(subSty.getParam().getName());
                            String sonPartPath = subSty.getStrategyId() + "-" + subSty.getParam().getName();
                            // The same prefix scan as for the parent, done before the sub file is
                            // written so it does not queue its own new file.
                            for (File oldFile : dirPath.listFiles()) {
                                String fileName = oldFile.getName();
                                if (fileName.startsWith(sonPartPath + "-")) {
                                    needDelFileList.add(oldFile);
                                }
                            }
                            sonFilePath.append("-").append(serialDate).append(".sty");
                            writeFile(sonFilePath.toString(), subSty);

                            File subStyFile = new File(sonFilePath.toString());
                            // Registered under the sub-strategy's id, as its description row is.
                            serializableMonitor.updateSerialFileInfoMap(userName, subSty.getStrategyId(), subStyFile.getAbsoluteFile());

                            sonStyDsc.setIsoFilePath(new File(sonFilePath.toString()).getAbsolutePath());
                            // The text "null" marks that a sub-strategy has no children of its
                            // own.
                            sonStyDsc.setSonStrategyID("null");
                            serialDescLogic.createSerialDesc(sonStyDsc);
                        }

                    }


                }

            }

            // Example: ids A and B give "A,B," and then "A,B"; an empty buffer gives the text
            // "null".
            String sonStyIds = sonStyIdsBuf.toString();
            sonStyIds = sonStyIds.endsWith(",") ? sonStyIds.substring(0, sonStyIds.length() - 1) : "null";
            parentStyDsc.setSonStrategyID(sonStyIds);
            sonStyIdsBuf.delete(0, sonStyIdsBuf.length());

            // The parent entry is made last, after every sub-strategy entry, with the son ids
            // gathered above.
            serialDescLogic.createSerialDesc(parentStyDsc);

            // Deleting only now means every new file of the pass exists before its older files go.
            // The delete results are not checked.
            for (File delFile : needDelFileList) {
                delFile.delete();
            }
            needDelFileList.clear();
            log.info("策略序列化完成：[username=" + userName + ",id" + sty.getStrategyId() + "]");
        }
    }
}
