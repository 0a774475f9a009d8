/*
 * Saves a string-keyed map of strategy parameter values to a pipe-delimited text file and rebuilds
 * typed objects from it. The constructor resolves the file path through getRootPath, which reads a
 * configured directory from the database, so creating an instance needs a working connection.
 * Callers change the in-memory map with saveParamValue or remove, write it with saveLocalParams,
 * and read it back with loadParams, which merges file entries into that same map. Each line holds
 * key, runtime class name and value text: getWhatToWrite picks the text form on save, and
 * createObjectValue switches on the class name on load, recursing for maps.
 */
package com.lanlazo.stp.cache;

import com.lanlazo.stp.biz.base.JdbcUtil;
import com.lanlazo.stp.entity.Time;
import com.lanlazo.stp.exception.DBException;
import com.lanlazo.stp.market.Cycle;
import com.lanlazo.stp.util.BooleanSeries;
import com.lanlazo.stp.util.DequeSeries;
import com.lanlazo.stp.util.DoubleSeries;
import com.lanlazo.stp.util.FixedSeries;
import com.lanlazo.stp.util.IntegerSeries;
import com.lanlazo.stp.util.Series;
import com.lanlazo.stp.util.StringSeries;
import com.lanlazo.stp.util.StringUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.json.JSONArray;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Holds one file's worth of parameters for the name given to the constructor; the file is named
 * after that name with a .csv suffix.
 */
public class StrategyPropertiesCache implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private static final Log log = LogFactory.getLog(StrategyPropertiesCache.class);

	/**
	 * Field separator within a line; every written line starts with key, then the class name, then
	 * the value text.
	 */
	private static final String CMD_SEP = "|";
	/**
	 * Regex form of the field separator, needed because String.split takes a regular expression
	 * and a bare pipe would mean alternation.
	 */
	private static final String CMD_SEP_SPLIT = "\\|";
	/**
	 * Joins the entries of a nested map on a single line, taking the place of each entry's own
	 * line terminator.
	 */
	private static final String CMD_SEP2 = "#";
    /**
     * Line terminator written after each entry; BufferedReader.readLine on load strips it again.
     */
    private static final String CMD_TAILED = "\r\n";
    
    /**
     * Parses saved Date values on load, so the text StringUtil.date2yyyyMMddHHmmssSSS writes must
     * follow this same yyyyMMdd HH:mm:ss.SSS pattern.
     */
    private static final DateTimeFormatter df = DateTimeFormat.forPattern("yyyyMMdd HH:mm:ss.SSS");
    private String className;
    /**
     * Target file, fixed at construction; saving and loading both use it.
     */
    private File file;
    /**
     * Insertion-ordered, so entries are written in the order they were first put; loadParams adds
     * into this same map.
     */
    private Map<String, Object> values = new LinkedHashMap<String, Object>();
    

	/**
	 * Only resolves the file path; nothing is read until loadParams is called. A DBException from
	 * getRootPath propagates out of the constructor.
	 */
	public StrategyPropertiesCache(String className) {
		this.className = className;
		init();
	}
    
    /**
     * Path is root directory, platform separator, then the name plus .csv, e.g. a root of /data
     * and name MyStrategy give /data/MyStrategy.csv on Unix.
     */
    private void init() {
        String sep = System.getProperty("file.separator");
        String filePath = getRootPath() + sep + className + ".csv";
        file = new File(filePath);
    }

    /**
     * Rewrites the whole file from the in-memory map, one line per entry; IOExceptions are printed
     * and not rethrown, so callers cannot tell whether the write succeeded.
     */
    public void saveLocalParams() {
        // With an empty map the file is left as it is, so removing every key and saving does not
        // clear entries already on disk.
        if(values.isEmpty()) {
            return;
        }
        try {
            // Parent directories are created first because createNewFile fails when they are
            // missing.
            if(!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // FileOutputStream without append truncates the file, so entries no longer in the map
            // disappear from it.
            try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"))) {
            for(Map.Entry<String, Object> entry : values.entrySet()) {
                // A map value is written on one line as key|class| followed by its entries, each
                // encoded by getWhatToWrite and joined with #; createMapValue reverses this.
                if(entry.getValue() instanceof Map) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(entry.getKey()).append(CMD_SEP);
                    sb.append(entry.getValue().getClass().getName()).append(CMD_SEP);
                    Map<String, Object> map = (Map<String, Object>)entry.getValue();
                    for(Map.Entry<String, Object> value : map.entrySet()) {
                        String str = getWhatToWrite(value);
                        // Turns each entry's trailing line break into #, so a map {a=1, b=2} gives
                        // a|java.lang.Integer|1#b|java.lang.Integer|2# before the last # is
                        // swapped.
                        str = str.replace(CMD_TAILED, CMD_SEP2);
                        sb.append(str);
                    }
                    // An empty map still needs a line ending so the next entry starts on its own
                    // line; the line then ends right after the class name.
                    if(map.isEmpty()) {
                        sb.append(CMD_TAILED);
                    } else {
                        // Replaces the final # with the line terminator, since the last nested
                        // entry needs no separator after it.
                        sb.replace(sb.length()-1, sb.length(), CMD_TAILED);
                    }
                    bw.write(sb.toString());
                    continue;
                }
                // Non-map values are written by the shared encoder, which already ends the line.
                String str = getWhatToWrite(entry);
                bw.write(str);
            }
            bw.flush();
            bw.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one line for an entry as key|class|text, adding a fourth element-class field for
     * series and lists so loading can parse elements back to the right type. The value must not be
     * null because getClass is called on it.
     */
    private String getWhatToWrite(Map.Entry<String, Object> entry) {
        StringBuffer sb = new StringBuffer();
        // Exact class match, so Date subclasses fall through to the generic toString branch.
        if(entry.getValue().getClass() == Date.class) {
            sb.append(entry.getKey()).append(CMD_SEP);
            sb.append(entry.getValue().getClass().getName()).append(CMD_SEP);
            sb.append(StringUtil.date2yyyyMMddHHmmssSSS((Date)entry.getValue())).append(CMD_TAILED);
            return sb.toString();
        } else if(entry.getValue() instanceof FixedSeries) {
            sb.append(entry.getKey()).append(CMD_SEP);
            sb.append(entry.getValue().getClass().getName()).append(CMD_SEP);
            sb.append(entry.getValue().toString()).append(CMD_SEP);
            sb.append(((FixedSeries)entry.getValue()).get().getClass().getName()).append(CMD_TAILED);
            return sb.toString();
        } else if(entry.getValue() instanceof DequeSeries) {
            sb.append(entry.getKey()).append(CMD_SEP);
            sb.append(entry.getValue().getClass().getName()).append(CMD_SEP);
            sb.append(entry.getValue().toString()).append(CMD_SEP);
            sb.append(((DequeSeries)entry.getValue()).get().getClass().getName()).append(CMD_TAILED);
            return sb.toString();
        } else if(entry.getValue() instanceof List) {
            sb.append(entry.getKey()).append(CMD_SEP);
            sb.append(entry.getValue().getClass().getName()).append(CMD_SEP);
            sb.append(entry.getValue().toString()).append(CMD_SEP);
            // An empty list records Object as its element type, which createListValue handles
            // through its plain-string fallback and never actually uses because there are no
            // tokens.
            sb.append(((List)entry.getValue()).isEmpty() ? Object.class.getName() : ((List)entry.getValue()).get(0).getClass().getName()).append(CMD_TAILED);
            return sb.toString();
        } else if(entry.getValue() instanceof Object[]) {
            getArrayString(sb, entry);
            return sb.toString();
        } else if(entry.getValue().getClass() == char[].class) {
            getArrayString(sb, entry);
            return sb.toString();
        } else if(entry.getValue().getClass() == byte[].class) {
            getArrayString(sb, entry);
            return sb.toString();
        } else if(entry.getValue().getClass() == boolean[].class) {
            getArrayString(sb, entry);
            return sb.toString();
        } else if(entry.getValue().getClass() == int[].class) {
            getArrayString(sb, entry);
            return sb.toString();
        } else if(entry.getValue().getClass() == float[].class) {
            getArrayString(sb, entry);
            return sb.toString();
        } else if(entry.getValue().getClass() == double[].class) {
            getArrayString(sb, entry);
            return sb.toString();
        } else if(entry.getValue().getClass() == long[].class) {
            getArrayString(sb, entry);
            return sb.toString();
        } else if(entry.getValue().getClass() == short[].class) {
            getArrayString(sb, entry);
            return sb.toString();
        } 
        // Fallback for scalars and any other type: the value's toString is written, and on load
        // only the class names createObjectValue knows are parsed back, everything else comes back
        // as a String.
        sb.append(entry.getKey()).append(CMD_SEP);
        sb.append(entry.getValue().getClass().getName()).append(CMD_SEP);
        sb.append(entry.getValue().toString()).append(CMD_TAILED);
        return sb.toString();
    }

    private StringBuffer getArrayString(StringBuffer sb, Map.Entry<String, Object> entry) {
        sb.append(entry.getKey()).append(CMD_SEP);
        sb.append(entry.getValue().getClass().getName()).append(CMD_SEP);
        JSONArray array = JSONArray.fromObject(entry.getValue());
        sb.append(array.toString()).append(CMD_TAILED);
        return sb;
    }

    /**
     * Adds or replaces a value in memory only; nothing reaches the file until saveLocalParams
     * runs.
     */
    public void saveParamValue(String key, Object value) {
        values.put(key, value);
    }

    /**
     * Reads the file line by line into the shared map, overwriting keys already present, and
     * returns that map; returns null when the file is missing or empty.
     */
    public Map<String, Object> loadParams() {
        if(file.exists() && file.length()!=0) {
            try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
                String tmp = null;
                while((tmp=br.readLine())!=null) {
                    // A limit of 3 keeps any later pipes inside the value text, which series, list
                    // and map lines rely on, e.g. k|java.util.ArrayList|[1, 2]|java.lang.Integer
                    // gives value text [1, 2]|java.lang.Integer.
                    String[] arr = tmp.split(CMD_SEP_SPLIT, 3);
                    // Lines without key, class and value fields are skipped without error.
                    if(arr.length<3) {
                        continue;
                    }
                    Object o = createObjectValue(arr);
                    values.put(arr[0], o);
                }
            } catch(Throwable e) {
                log.error(null, e);
            }
            return values;
        }
        return null;
    }

    /**
     * Returns the live map itself, so changes by the caller are what the next saveLocalParams
     * writes.
     */
    public Map<String, Object> getParams() {
        return values;
    }

    /**
     * Affects memory only; the file keeps the key until a later save rewrites it with a non-empty
     * map.
     */
    public void remove(String key) {
        values.remove(key);
    }
    
    /**
     * Turns a split line of key, class name and value text into a typed value by matching the
     * class name exactly; an unknown class name yields the raw text string. Parse errors propagate
     * as exceptions to the caller.
     */
    private Object createObjectValue(String[] arr) throws Throwable {
        Object v = null;
        if(arr[1].equals(Boolean.class.getName())) {
            v = Boolean.parseBoolean(arr[2]);
        } else if(arr[1].equals(Byte.class.getName())) {
            v = Byte.parseByte(arr[2]);
        } else if(arr[1].equals(Short.class.getName())) {
            v = Short.parseShort(arr[2]);
        } else if(arr[1].equals(Integer.class.getName())) {
            v = Integer.parseInt(arr[2]);
        } else if(arr[1].equals(Double.class.getName())) {
            v = Double.parseDouble(arr[2]);
        } else if(arr[1].equals(Float.class.getName())) {
            v = Float.parseFloat(arr[2]);
        } else if(arr[1].equals(Long.class.getName())) {
            v = Long.parseLong(arr[2]);
        } else if(arr[1].equals(String.class.getName())) {
            v = arr[2];
        } else if(arr[1].equals(Object.class.getName())) {
            v = arr[2];
        } else if(arr[1].equals(Cycle.class.getName())) {
            v = Cycle.valueOf(arr[2]);
        } else if(arr[1].equals(Time.class.getName())) {
            v = Time.valueOf(arr[2]);
        } else if(arr[1].equals(Date.class.getName())) {
            v = df.parseDateTime(arr[2]).toDate();
        } else if(arr[1].equals(IntegerSeries.class.getName())) {
            v = createSeriesValue(arr);
        } else if(arr[1].equals(DoubleSeries.class.getName())) {
            v = createSeriesValue(arr);
        } else if(arr[1].equals(StringSeries.class.getName())) {
            v = createSeriesValue(arr);
        } else if(arr[1].equals(BooleanSeries.class.getName())) {
            v = createSeriesValue(arr);
        } else if(arr[1].equals(FixedSeries.class.getName())) {
            v = createSeriesValue(arr);
        } else if(arr[1].equals(DequeSeries.class.getName())) {
            v = createSeriesValue(arr);
        } else if(arr[1].equals(ArrayList.class.getName())) {
            List<?> list = new ArrayList();
            v = createListValue(arr, list);
        } else if(arr[1].equals(LinkedList.class.getName())) {
            List<?> list = new LinkedList();
            v = createListValue(arr, list);
        } else if(arr[1].equals(Object[].class.getName())) {
            v = createValueByStringArray(arr);
        } else if(arr[1].equals(String[].class.getName())) {
            v = createValueByStringArray(arr);
        } else if(arr[1].equals(char[].class.getName())) {
            v = createValueByStringArray(arr);
        } else if(arr[1].equals(Character[].class.getName())) {
            v = createValueByStringArray(arr);
        } else if(arr[1].equals(byte[].class.getName())) {
            v = createValueByStringArray(arr);
        } else if(arr[1].equals(Byte[].class.getName())) {
            v = createValueByStringArray(arr);
        } else if(arr[1].equals(boolean[].class.getName())) {
            v = createValueByStringArray(arr);
        } else if(arr[1].equals(Boolean[].class.getName())) {
            v = createValueByStringArray(arr);
        } else if(arr[1].equals(int[].class.getName())) {
            v = createValueByStringArray(arr);
        } else if(arr[1].equals(Integer[].class.getName())) {
            v = createValueByStringArray(arr);
        } else if(arr[1].equals(float[].class.getName())) {
            v = createValueByStringArray(arr);
        } else if(arr[1].equals(Float[].class.getName())) {
            v = createValueByStringArray(arr);
        } else if(arr[1].equals(double[].class.getName())) {
            v = createValueByStringArray(arr);
        } else if(arr[1].equals(Double[].class.getName())) {
            v = createValueByStringArray(arr);
        } else if(arr[1].equals(long[].class.getName())) {
            v = createValueByStringArray(arr);
        } else if(arr[1].equals(Long[].class.getName())) {
            v = createValueByStringArray(arr);
        } else if(arr[1].equals(short[].class.getName())) {
            v = createValueByStringArray(arr);
        } else if(arr[1].equals(Short[].class.getName())) {
            v = createValueByStringArray(arr);
        } else if(arr[1].equals(Cycle[].class.getName())) {
            v = createValueByStringArray(arr);
        } else if(arr[1].equals(HashMap.class.getName())) {
            Map<String, Object> map = new HashMap<String, Object>();
            v = createMapValue(arr[2], map);
        } else if(arr[1].equals(LinkedHashMap.class.getName())) {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            v = createMapValue(arr[2], map);
        } else if(arr[1].equals(ConcurrentHashMap.class.getName())) {
            Map<String, Object> map = new ConcurrentHashMap<String, Object>();
            v = createMapValue(arr[2], map);
        } else if(arr[1].equals(TreeMap.class.getName())) {
            Map<String, Object> map = new TreeMap<String, Object>();
            v = createMapValue(arr[2], map);
        } else {
        	v = arr[2];
        }
        return v;
    }

    /**
     * Fills the given list from text written as toString followed by a pipe and the element class
     * name, parsing every token with that one class.
     */
    private Object createListValue(String[] arr, List list) {
        // Example: [1, 2, 3]|java.lang.Integer splits into [1, 2, 3] and java.lang.Integer.
        String[] ss = arr[2].split(CMD_SEP_SPLIT); // 第一个元素是列表内容， 第二个元素是列表里面每个元素的类型
        // Brackets, commas and spaces are all delimiters, so [1, 2, 3] yields tokens 1, 2 and 3,
        // and [] yields none, giving an empty list; String elements containing any of those
        // characters come back split into several elements.
        StringTokenizer st = new StringTokenizer(ss[0], "[, ]");
        while(st.hasMoreElements()) {
            if(ss[1].equals(Integer.class.getName())) {
                list.add(Integer.parseInt(st.nextToken()));
            } else if(ss[1].equals(Boolean.class.getName())) {
                list.add(Boolean.parseBoolean(st.nextToken()));
            } else if(ss[1].equals(Long.class.getName())) {
                list.add(Long.parseLong(st.nextToken()));
            } else if(ss[1].equals(Double.class.getName())) {
                list.add(Double.parseDouble(st.nextToken()));
            } else if(ss[1].equals(Float.class.getName())) {
                list.add(Float.parseFloat(st.nextToken()));
            } else if(ss[1].equals(Short.class.getName())) {
                list.add(Short.parseShort(st.nextToken()));
            } else if(ss[1].equals(String.class.getName())) {
                list.add(st.nextToken());
            } else if(ss[1].equals(Cycle.class.getName())) {
                list.add(Cycle.valueOf(st.nextToken()));
            } else if(ss[1].equals(Time.class.getName())) {
                list.add(Time.valueOf(st.nextToken()));
            } else if(ss[1].equals(Date.class.getName())) {
                list.add(df.parseDateTime(st.nextToken()).toDate());
            } else {
                list.add(st.nextToken());
            }
        }
        return list;
    }

    /**
     * Decodes a nested map line by splitting on # into entries and decoding each with
     * createObjectValue; on a failure the error is logged and the map holds only the entries
     * decoded before it.
     */
    private Object createMapValue(String src, Map map) {
        // An empty map line gives a single empty piece, so its decode fails at the class lookup,
        // is logged, and the empty map is returned.
        String[] arr = src.split(CMD_SEP2);
        try {
            for(String str : arr) {
                // Limit 3 again keeps the element-class suffix of series and list entries inside
                // the value text.
                String[] ss = str.split(CMD_SEP_SPLIT, 3);
                Object o = createObjectValue(ss);
                map.put(ss[0], o);
            }
        } catch(Throwable e) {
            log.error(null, e);
        }
        return map;
    }

    /**
     * Builds one of the six series types from bracketed toString text; values go in via add, and
     * FixedSeries is sized to the token count.
     */
    private Object createSeriesValue(String[] arr) {
        // These two types carry their element class after the last pipe, e.g. [3, 2,
        // 1]|java.lang.Integer.
        if(arr[1].equals(FixedSeries.class.getName()) || arr[1].equals(DequeSeries.class.getName())) {
            // lastIndexOf is used so only the final pipe is treated as the separator; the array is
            // rebuilt with the element class as a fourth field for createSeries.
            int idx = arr[2].lastIndexOf(CMD_SEP);
            arr = new String[] {arr[0], arr[1], arr[2].substring(0, idx), arr[2].substring(idx + 1)};
        }
        // Same delimiter set as for lists, so [3, 2, 1] gives tokens 3, 2 and 1.
        StringTokenizer st = new StringTokenizer(arr[2], "[, ]");
        List<String> tmp = new ArrayList<String>();
        while(st.hasMoreElements()) {
            tmp.add(st.nextToken());
        }
        if(arr[1].equals(IntegerSeries.class.getName())) {
            IntegerSeries is = new IntegerSeries(tmp.size());
            // Tokens are added from last to first, so for [3, 2, 1] the add calls receive 1, 2
            // then 3; this order must stay matched to how each series prints itself.
            for(int i=tmp.size()-1; i>=0; i--) {
                is.add(Integer.parseInt(tmp.get(i)));
            }
            return is;
        } else if(arr[1].equals(DoubleSeries.class.getName())) {
            DoubleSeries is = new DoubleSeries(tmp.size());
            for(int i=tmp.size()-1; i>=0; i--) {
                is.add(Double.parseDouble(tmp.get(i)));
            }
            return is;
        } else if(arr[1].equals(StringSeries.class.getName())) {
            StringSeries is = new StringSeries(tmp.size());
            for(int i=tmp.size()-1; i>=0; i--) {
                is.add(tmp.get(i));
            }
            return is;
        } else if(arr[1].equals(BooleanSeries.class.getName())) {
            BooleanSeries is = new BooleanSeries(tmp.size());
            for(int i=tmp.size()-1; i>=0; i--) {
                is.add(Boolean.parseBoolean(tmp.get(i)));
            }
            return is;
        } else if(arr[1].equals(FixedSeries.class.getName())) {
            // Capacity equals the token count, so every saved element fits.
            FixedSeries<?> fs = new FixedSeries(tmp.size());
            createSeries(arr, tmp, fs);
            return fs;
        } else if(arr[1].equals(DequeSeries.class.getName())) {
            // DequeSeries is created without a size and grows as elements are added.
            DequeSeries<?> ds = new DequeSeries();
            createSeries(arr, tmp, ds);
            return ds;
        }
        return null;
    }

    /**
     * Adds the tokens to the series in reverse order, parsed by the element class name held in the
     * fourth field.
     */
    private Object createSeries(String[] arr, List<String> tmp, Series series) {
        if(arr[3].equals(Integer.class.getName())) {
            for(int i=tmp.size()-1; i>=0; i--) {
                series.add(Integer.parseInt(tmp.get(i)));
            }
            return series;
        } else if(arr[3].equals(Boolean.class.getName())) {
            for(int i=tmp.size()-1; i>=0; i--) {
                series.add(Boolean.parseBoolean(tmp.get(i)));
            }
            return series;
        } else if(arr[3].equals(Long.class.getName())) {
            for(int i=tmp.size()-1; i>=0; i--) {
                series.add(Long.parseLong(tmp.get(i)));
            }
            return series;
        } else if(arr[3].equals(Double.class.getName())) {
            for(int i=tmp.size()-1; i>=0; i--) {
                series.add(Double.parseDouble(tmp.get(i)));
            }
            return series;
        } else if(arr[3].equals(Float.class.getName())) {
            for(int i=tmp.size()-1; i>=0; i--) {
                series.add(Float.parseFloat(tmp.get(i)));
            }
            return series;
        } else if(arr[3].equals(Short.class.getName())) {
            for(int i=tmp.size()-1; i>=0; i--) {
                series.add(Short.parseShort(tmp.get(i)));
            }
            return series;
        } else if(arr[3].equals(String.class.getName()) || arr[3].equals(Object.class.getName())) {
            for(int i=tmp.size()-1; i>=0; i--) {
                series.add(tmp.get(i));
            }
            return series;
        }
        // For any other element class nothing is added; the caller ignores this return value and
        // still returns the empty series.
        return null;
    }
    
    /**
     * Rebuilds an array of the type named in the second field from the JSON text in the third; a
     * blank value becomes an empty array of that type.
     */
    private Object createValueByStringArray(String[] arr) throws Throwable {
        JSONArray jsonArray;
        // Blank text is replaced by [] so JSONArray.fromObject receives valid JSON.
        if(StringUtil.isBlank(arr[2])) {
            jsonArray = JSONArray.fromObject("[]");
        } else {
            jsonArray = JSONArray.fromObject(arr[2]);
        }
        // Each branch converts elements through their string form, e.g. [1,2] for int[] gives tmp
        // of length 2 holding 1 and 2.
        if(arr[1].equals(char[].class.getName())) {
            char[] tmp = new char[jsonArray.size()];
            for(int i=0; i<jsonArray.size(); i++) {
                // A char keeps only the first character of its JSON element, so an empty string
                // element throws here.
                tmp[i] = jsonArray.get(i).toString().charAt(0);
            }
            return tmp;
        } else if(arr[1].equals(Character[].class.getName())) {
            Character[] tmp = new Character[jsonArray.size()];
            for(int i=0; i<jsonArray.size(); i++) {
                tmp[i] = jsonArray.get(i).toString().charAt(0);
            }
            return tmp;
        } else if(arr[1].equals(byte[].class.getName())) {
            byte[] tmp = new byte[jsonArray.size()];
            for(int i=0; i<jsonArray.size(); i++) {
                tmp[i] = Byte.parseByte(jsonArray.get(i).toString());
            }
            return tmp;
        } else if(arr[1].equals(Byte[].class.getName())) {
            Byte[] tmp = new Byte[jsonArray.size()];
            for(int i=0; i<jsonArray.size(); i++) {
                tmp[i] = Byte.parseByte(jsonArray.get(i).toString());
            }
            return tmp;
        } else if(arr[1].equals(short[].class.getName())) {
            short[] tmp = new short[jsonArray.size()];
            for(int i=0; i<jsonArray.size(); i++) {
                tmp[i] = Short.parseShort(jsonArray.get(i).toString());
            }
            return tmp;
        } else if(arr[1].equals(Short[].class.getName())) {
            Short[] tmp = new Short[jsonArray.size()];
            for(int i=0; i<jsonArray.size(); i++) {
                tmp[i] = Short.parseShort(jsonArray.get(i).toString());
            }
            return tmp;
        } else if(arr[1].equals(int[].class.getName())) {
            int[] tmp = new int[jsonArray.size()];
            for(int i=0; i<jsonArray.size(); i++) {
                tmp[i] = Integer.parseInt(jsonArray.get(i).toString());
            }
            return tmp;
        } else if(arr[1].equals(Integer[].class.getName())) {
            Integer[] tmp = new Integer[jsonArray.size()];
            for(int i=0; i<jsonArray.size(); i++) {
                tmp[i] = Integer.parseInt(jsonArray.get(i).toString());
            }
            return tmp;
        } else if(arr[1].equals(long[].class.getName())) {
            long[] tmp = new long[jsonArray.size()];
            for(int i=0; i<jsonArray.size(); i++) {
                tmp[i] = Long.parseLong(jsonArray.get(i).toString());
            }
            return tmp;
        } else if(arr[1].equals(Long[].class.getName())) {
            Long[] tmp = new Long[jsonArray.size()];
            for(int i=0; i<jsonArray.size(); i++) {
                tmp[i] = Long.parseLong(jsonArray.get(i).toString());
            }
            return tmp;
        } else if(arr[1].equals(float[].class.getName())) {
            float[] tmp = new float[jsonArray.size()];
            for(int i=0; i<jsonArray.size(); i++) {
                tmp[i] = Float.parseFloat(jsonArray.get(i).toString());
            }
            return tmp;
        } else if(arr[1].equals(Float[].class.getName())) {
            Float[] tmp = new Float[jsonArray.size()];
            for(int i=0; i<jsonArray.size(); i++) {
                tmp[i] = Float.parseFloat(jsonArray.get(i).toString());
            }
            return tmp;
        } else if(arr[1].equals(double[].class.getName())) {
            double[] tmp = new double[jsonArray.size()];
            for(int i=0; i<jsonArray.size(); i++) {
                tmp[i] = Double.parseDouble(jsonArray.get(i).toString());
            }
            return tmp;
        } else if(arr[1].equals(Double[].class.getName())) {
            Double[] tmp = new Double[jsonArray.size()];
            for(int i=0; i<jsonArray.size(); i++) {
                tmp[i] = Double.parseDouble(jsonArray.get(i).toString());
            }
            return tmp;
        } else if(arr[1].equals(boolean[].class.getName())) {
            boolean[] tmp = new boolean[jsonArray.size()];
            for(int i=0; i<jsonArray.size(); i++) {
                tmp[i] = Boolean.parseBoolean(jsonArray.get(i).toString());
            }
            return tmp;
        } else if(arr[1].equals(Boolean[].class.getName())) {
            Boolean[] tmp = new Boolean[jsonArray.size()];
            for(int i=0; i<jsonArray.size(); i++) {
                tmp[i] = Boolean.parseBoolean(jsonArray.get(i).toString());
            }
            return tmp;
        } else if(arr[1].equals(Cycle[].class.getName())) {
            Cycle[] tmp = new Cycle[jsonArray.size()];
            for(int i=0; i<jsonArray.size(); i++) {
                // Cycle elements are read as JSON objects and rebuilt from their name property,
                // which getArrayString produced when it serialised the Cycle array.
                tmp[i] = Cycle.valueOf(jsonArray.getJSONObject(i).getString("name"));
            }
            return tmp;
        } else if(arr[1].equals(String[].class.getName()) || arr[1].equals(Object[].class.getName())) {
            String[] tmp = new String[jsonArray.size()];
            for(int i=0; i<jsonArray.size(); i++) {
                tmp[i] = jsonArray.get(i).toString();
            }
            return tmp;
        }
        return null;
    }
    
	/**
	 * Asks the database for the configured path and returns its parent directory; with no
	 * configuration row the working directory's tmp subdirectory is used instead.
	 */
	private String getRootPath() {
        Connection con = null;
        try {
            //1.获取目录
            con = JdbcUtil.getConnection();
            ContractConfigDao cacheDao = new ContractConfigDao();
            ContractPathConfig config = cacheDao.findContractConfig(con);
            String rootPath;
            // Falls back to user.dir/tmp, e.g. /app/tmp when the process runs in /app.
            if(config==null) {
                String sep = System.getProperty("file.separator");
                rootPath = System.getProperty("user.dir") + sep + "tmp";
            }else {
                // The parent of the configured path is used, so a configured /data/contracts/x
                // gives /data/contracts as the root.
                rootPath = new File(config.getPath()).getParent();
            }
            return rootPath;
        } catch (Throwable e) {
            throw new DBException("获取目录失败", e);
        } finally {
            // Releases the connection on every path, including when it was never obtained.
            JdbcUtil.free(con, null, null);
        }
    }

}
