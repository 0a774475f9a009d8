/*
 * Fills strategy instance fields from input parameters by reflection. The Map overload copies
 * values into declared fields as they are. The CustomStrategyParam overload looks up the class's
 * StrategyTemplate in StrategyTemplateCache. For each entry, createObjectValue converts the string
 * value, choosing by the template's input type and then by the Java type of the matching field.
 * Plain entries are written into the field, while contract entries keep the converted value on
 * themselves. Substrategy inputs are looked up through StrategyManager and wrapped in a new
 * StrategyProxy.
 */
package com.lanlazo.stp.strategy;

import static com.lanlazo.stp.annotations.InputMode.*;

import com.lanlazo.stp.biz.strategy.InputDatetime;
import com.lanlazo.stp.biz.strategy.StrategyTemplate;
import com.lanlazo.stp.biz.strategy.StrategyTemplate.InputParam;
import com.lanlazo.stp.cache.StrategyTemplateCache;
import com.lanlazo.stp.entity.Time;
import com.lanlazo.stp.exception.SubStrategyNotFoundException;
import com.lanlazo.stp.market.Cycle;
import com.lanlazo.stp.util.StringUtil;

import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import net.sf.json.JSONArray;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StrategyTemplateUtil {

    private static Log log = LogFactory.getLog(StrategyTemplateUtil.class);

    /**
     * 设置策略参数
     */
    public static void setProperties(IBaseStrategy o, Class clazz, Map<String, Object> params) throws Throwable {

        for (String name : params.keySet()) {

            Object value = params.get(name);

            // Entries keyed "mds" are never written to the object.
            if (name.equals("mds")) {
                continue;
            }

            try {
                Field f = clazz.getDeclaredField(name);
                f.setAccessible(true);
                f.set(o, value);
            } catch (Throwable e) {
                log.error("参数设置错误:" + clazz + ",params:" + params, e);
                throw e;
            }
        }
    }

    /**
     * 设置策略参数
     *
     * @param o               IBaseStrategy子类对象
     * @param firstSetting    true:初始化设值;false:更新设值
     */
    public static void setProperties(IBaseStrategy o, CustomStrategyParam strategyParam, boolean firstSetting, StrategyManager strategyManager) throws Throwable {
        if (o == null || strategyParam.getInEntries() == null) {
            throw new NullPointerException();
        }

        // Fields and the template are both looked up on o's runtime class, so o must be the
        // concrete strategy object rather than a proxy from StrategyProxyFactory;
        // StrategyProxy.unwrap returns that object.
        Class clazz = o.getClass();
        StrategyTemplate template = StrategyTemplateCache.get(clazz.getName());
        if (template == null) {
            throw new Exception("未在缓存中找到策略模板:" + clazz.getName());
        }


        // Each entry key must name both a template input parameter and a field declared on the
        // class; otherwise an exception is logged and rethrown.
        for (CustomStrategyParam.InEntry entry : strategyParam.getInEntries()) {
            InputParam inputParam = template.getInputParams().get(entry.getKey());
            try {
                if (inputParam == null) {
                    throw new Exception("未在缓存中找到参数:" + entry.getKey());
                }

                //更新设值时,若变量为不可修改项,那么忽略这一项
                if (!firstSetting && !inputParam.isUpdatable()) {
                    log.info("参数更改被忽略，class:" + template.getImplementor() + "，key:" + entry.getKey());
                    continue;
                }

                Field f = clazz.getDeclaredField(entry.getKey());
                // The conversion relies on the field's declared type, which is why the field is
                // resolved before the value is built.
                Object v = createObjectValue(f, inputParam, entry, strategyManager, o);
                f.setAccessible(true);
                f.set(o, v);
            } catch (Throwable e) {
                log.error("参数设置错误:" + entry + ",inputParam:" + inputParam, e);
                throw e;
            }
        }

        // Contract entries are grouped in an outer map; every inner entry is converted against the
        // same template. No updatable check is made here, so they are converted on updates as
        // well.
        for (Map<String, CustomStrategyParam.ContractEntry> inEntries : strategyParam.getContractParams().values()) {
            for (CustomStrategyParam.ContractEntry entry : inEntries.values()) {
                InputParam inputParam = template.getInputParams().get(entry.getKey());
                try {
                    if (inputParam == null) {
                        throw new Exception("未在缓存中找到参数:" + entry.getKey());
                    }
                    // The field is needed here only for its type; the converted value goes onto
                    // the entry through setFieldValue rather than into the object.
                    Field f = clazz.getDeclaredField(entry.getKey());
                    Object v = createObjectValue(f, inputParam, entry, strategyManager, o);
                    entry.setFieldValue(v);
                } catch (Throwable e) {
                    log.error("参数设置错误:" + entry + ",inputParam:" + inputParam, e);
                    throw e;
                }
            }
        }
    }

    /**
     * Compares the template's input type, ignoring case, against the InputMode ids. COMBO, RADIO,
     * TEXT and any unknown type all take the plain string path, and OFFSET shares the DIRECTION
     * conversion. For example, a CHECK input with value "[1,2]" bound to an int[] field yields
     * int[]{1, 2}.
     */
    public static Object createObjectValue(Field f, InputParam inputParam, CustomStrategyParam.InEntry entry, StrategyManager strategyManager, IBaseStrategy parentStrategy) throws Exception {
        if (inputParam == null) {
            throw new NullPointerException();
        }
        Object v;
        if (BOOLEAN.getId().equalsIgnoreCase(inputParam.getInputType())) {
            v = createValueByBoolean(f, inputParam, entry);

        } else if (DIRECTION.getId().equalsIgnoreCase(inputParam.getInputType())) {
            v = createValueByDirection(f, inputParam, entry);

        } else if (OFFSET.getId().equalsIgnoreCase(inputParam.getInputType())) {
            v = createValueByOffset(f, inputParam, entry);

        } else if (CYCLE.getId().equalsIgnoreCase(inputParam.getInputType())) {
            v = createValueByCycle(f, inputParam, entry);

        } else if (SUBSTRATEGY.getId().equalsIgnoreCase(inputParam.getInputType())) {
            v = createValueBySubStrategy(f, inputParam, entry, strategyManager, parentStrategy);

        } else if (COMBO.getId().equalsIgnoreCase(inputParam.getInputType())) {
            v = createValueByNormalString(f, inputParam, entry);

        } else if (RADIO.getId().equalsIgnoreCase(inputParam.getInputType())) {
            v = createValueByNormalString(f, inputParam, entry);

        } else if (CHECK.getId().equalsIgnoreCase(inputParam.getInputType())) {
            v = createValueByStringArray(f, inputParam, entry);

        } else if (TEXT.getId().equalsIgnoreCase(inputParam.getInputType())) {
            v = createValueByNormalString(f, inputParam, entry);

        } else if (DATETIME.getId().equalsIgnoreCase(inputParam.getInputType())) {
            v = createValueByDatetime(f, inputParam, entry);

        } else {
            v = createValueByNormalString(f, inputParam, entry);

        }
        return v;
    }

    private static Object createValueByBoolean(Field f, InputParam inputParam, CustomStrategyParam.InEntry entry) throws Exception {
        // Boolean.parseBoolean gives true only for "true" in any letter case; "yes", "1", an empty
        // string or null all give false.
        if (f.getType() == boolean.class || f.getType() == Boolean.class) {
            return Boolean.parseBoolean(entry.getValue());
        } else if (f.getType() == String.class) {
            return entry.getValue();
        } else if (f.getType() == Object.class) {
            return Boolean.parseBoolean(entry.getValue());
        } else {
            // throwUnsupportedTypeException always throws, so the return after it only satisfies
            // the compiler; the same pattern closes every converter.
            throwUnsupportedTypeException(f, entry);
            return entry.getValue();
        }
    }

    /**
     * The value must be a whole number that fits the field's type; for example "200" for a byte
     * field raises NumberFormatException. Unlike the string path, a blank value is not mapped to
     * null here and fails to parse.
     */
    private static Object createValueByDirection(Field f, InputParam inputParam, CustomStrategyParam.InEntry entry) throws Exception {
        if (f.getType() == byte.class || f.getType() == Byte.class) {
            return Byte.parseByte(entry.getValue());
        } else if (f.getType() == short.class || f.getType() == Short.class) {
            return Short.parseShort(entry.getValue());
        } else if (f.getType() == int.class || f.getType() == Integer.class) {
            return Integer.parseInt(entry.getValue());
        } else if (f.getType() == long.class || f.getType() == Long.class) {
            return Long.parseLong(entry.getValue());
        } else if (f.getType() == String.class) {
            return entry.getValue();
        } else if (f.getType() == Object.class) {
            return Integer.parseInt(entry.getValue());
        } else {
            throwUnsupportedTypeException(f, entry);
            return entry.getValue();
        }
    }

    private static Object createValueByOffset(Field f, InputParam inputParam, CustomStrategyParam.InEntry entry) throws Exception {
        // Offsets use exactly the same integer conversion as directions.
        return createValueByDirection(f, inputParam, entry);
    }

    private static Object createValueByCycle(Field f, InputParam inputParam, CustomStrategyParam.InEntry entry) throws Exception {
        if (f.getType() == String.class) {
            return entry.getValue();
        } else if (f.getType() == Cycle.class) {
            // Cycle.valueOf requires the exact name of an enum constant; any other text raises
            // IllegalArgumentException.
            return Cycle.valueOf(entry.getValue());
        } else if (f.getType() == Object.class) {
            return Cycle.valueOf(entry.getValue());
        } else {
            throwUnsupportedTypeException(f, entry);
            return entry.getValue();
        }
    }


    /**
     * 根据子策略id创建子策略代理相应的变量值
     *
     * @param parentStrategy  调用此方法的策略
     */
    private static Object createValueBySubStrategy(Field f, InputParam inputParam, CustomStrategyParam.InEntry entry, StrategyManager strategyManager, IBaseStrategy parentStrategy) throws Exception {
        if (strategyManager == null || parentStrategy == null) {
            throw new NullPointerException();
        }

        if (f.getType() == IBaseStrategy.class || f.getType() == Object.class) {
            IBaseStrategy subStrategy = strategyManager.findByStrategyId(entry.getValue());
            if (subStrategy == null) {
                throw new SubStrategyNotFoundException(parentStrategy.getStrategyId(), entry.getValue());
            }
            IBaseStrategy proxy = StrategyProxyFactory.createStrategyProxy(subStrategy, strategyManager);
            return proxy;
        } else {
            throwUnsupportedTypeException(f, entry);
            return entry.getValue();
        }
    }


    private static Object createValueByNormalString(Field f, InputParam inputParam, CustomStrategyParam.InEntry entry) throws Exception {
        // A blank value becomes null. For a primitive field, Field.set then throws
        // IllegalArgumentException, since null cannot be unboxed.
        if (StringUtil.isBlank(entry.getValue())) {
            return null;    //若无默认值,且用户未设置,那么置为空
        }

        if (f.getType() == char.class || f.getType() == Character.class) {
            // Only the first character is kept, so "abc" becomes 'a'.
            return entry.getValue().charAt(0);
        } else if (f.getType() == byte.class || f.getType() == Byte.class) {
            return Byte.parseByte(entry.getValue());
        } else if (f.getType() == short.class || f.getType() == Short.class) {
            return Short.parseShort(entry.getValue());
        } else if (f.getType() == int.class || f.getType() == Integer.class) {
            return Integer.parseInt(entry.getValue());
        } else if (f.getType() == long.class || f.getType() == Long.class) {
            return Long.parseLong(entry.getValue());
        } else if (f.getType() == float.class || f.getType() == Float.class) {
            return Float.parseFloat(entry.getValue());
        } else if (f.getType() == double.class || f.getType() == Double.class) {
            return Double.parseDouble(entry.getValue());
        } else if (f.getType() == boolean.class || f.getType() == Boolean.class) {
            return Boolean.parseBoolean(entry.getValue());
        } else if (f.getType() == Cycle.class) {
            return Cycle.valueOf(entry.getValue());
        } else if (f.getType() == String.class) {
            return entry.getValue();
        } else if (f.getType() == Object.class) {
            // An Object field receives the raw text, unparsed.
            return entry.getValue();
        } else {
            throwUnsupportedTypeException(f, entry);
            return entry.getValue();
        }
    }

    /**
     * The value is read as a JSON array, and a blank value is treated as "[]", which gives a
     * zero-length array. Each element is converted from its toString text by the field's component
     * type; for example, a String[] field with value ["a","b"] gets {"a", "b"}.
     */
    private static Object createValueByStringArray(Field f, InputParam inputParam, CustomStrategyParam.InEntry entry) throws Exception {
        JSONArray jsonArray;
        if (StringUtil.isBlank(entry.getValue())) {
            jsonArray = JSONArray.fromObject("[]");    //若无默认值,且用户未设置,那么置为空
        } else {
            jsonArray = JSONArray.fromObject(entry.getValue());
        }
        if (f.getType() == char[].class) {
            char[] arr = new char[jsonArray.size()];
            for (int i = 0; i < jsonArray.size(); i++) {
                // Only the first character of each element's text is stored.
                arr[i] = jsonArray.get(i).toString().charAt(0);
            }
            return arr;

        } else if (f.getType() == Character[].class) {
            Character[] arr = new Character[jsonArray.size()];
            for (int i = 0; i < jsonArray.size(); i++) {
                arr[i] = jsonArray.get(i).toString().charAt(0);
            }
            return arr;

        } else if (f.getType() == byte[].class) {
            byte[] arr = new byte[jsonArray.size()];
            for (int i = 0; i < jsonArray.size(); i++) {
                arr[i] = Byte.parseByte(jsonArray.get(i).toString());
            }
            return arr;

        } else if (f.getType() == Byte[].class) {
            Byte[] arr = new Byte[jsonArray.size()];
            for (int i = 0; i < jsonArray.size(); i++) {
                arr[i] = Byte.parseByte(jsonArray.get(i).toString());
            }
            return arr;

        } else if (f.getType() == short[].class) {
            short[] arr = new short[jsonArray.size()];
            for (int i = 0; i < jsonArray.size(); i++) {
                arr[i] = Short.parseShort(jsonArray.get(i).toString());
            }
            return arr;

        } else if (f.getType() == Short[].class) {
            Short[] arr = new Short[jsonArray.size()];
            for (int i = 0; i < jsonArray.size(); i++) {
                arr[i] = Short.parseShort(jsonArray.get(i).toString());
            }
            return arr;

        } else if (f.getType() == int[].class) {
            int[] arr = new int[jsonArray.size()];
            for (int i = 0; i < jsonArray.size(); i++) {
                arr[i] = Integer.parseInt(jsonArray.get(i).toString());
            }
            return arr;

        } else if (f.getType() == Integer[].class) {
            Integer[] arr = new Integer[jsonArray.size()];
            for (int i = 0; i < jsonArray.size(); i++) {
                arr[i] = Integer.parseInt(jsonArray.get(i).toString());
            }
            return arr;

        } else if (f.getType() == long[].class) {
            long[] arr = new long[jsonArray.size()];
            for (int i = 0; i < jsonArray.size(); i++) {
                arr[i] = Long.parseLong(jsonArray.get(i).toString());
            }
            return arr;

        } else if (f.getType() == Long[].class) {
            Long[] arr = new Long[jsonArray.size()];
            for (int i = 0; i < jsonArray.size(); i++) {
                arr[i] = Long.parseLong(jsonArray.get(i).toString());
            }
            return arr;

        } else if (f.getType() == float[].class) {
            float[] arr = new float[jsonArray.size()];
            for (int i = 0; i < jsonArray.size(); i++) {
                arr[i] = Float.parseFloat(jsonArray.get(i).toString());
            }
            return arr;

        } else if (f.getType() == Float[].class) {
            Float[] arr = new Float[jsonArray.size()];
            for (int i = 0; i < jsonArray.size(); i++) {
                arr[i] = Float.parseFloat(jsonArray.get(i).toString());
            }
            return arr;

        } else if (f.getType() == double[].class) {
            double[] arr = new double[jsonArray.size()];
            for (int i = 0; i < jsonArray.size(); i++) {
                arr[i] = Double.parseDouble(jsonArray.get(i).toString());
            }
            return arr;

        } else if (f.getType() == Double[].class) {
            Double[] arr = new Double[jsonArray.size()];
            for (int i = 0; i < jsonArray.size(); i++) {
                arr[i] = Double.parseDouble(jsonArray.get(i).toString());
            }
            return arr;

        } else if (f.getType() == boolean[].class) {
            boolean[] arr = new boolean[jsonArray.size()];
            for (int i = 0; i < jsonArray.size(); i++) {
                arr[i] = Boolean.parseBoolean(jsonArray.get(i).toString());
            }
            return arr;

        } else if (f.getType() == Boolean[].class) {
            Boolean[] arr = new Boolean[jsonArray.size()];
            for (int i = 0; i < jsonArray.size(); i++) {
                arr[i] = Boolean.parseBoolean(jsonArray.get(i).toString());
            }
            return arr;

        } else if (f.getType() == Cycle[].class) {
            Cycle[] arr = new Cycle[jsonArray.size()];
            for (int i = 0; i < jsonArray.size(); i++) {
                arr[i] = Cycle.valueOf(jsonArray.get(i).toString());
            }
            return arr;

        } else if (f.getType() == String[].class) {
            String[] arr = new String[jsonArray.size()];
            for (int i = 0; i < jsonArray.size(); i++) {
                arr[i] = jsonArray.get(i).toString();
            }
            return arr;

        } else if (f.getType() == Object[].class) {
            // An Object[] field receives a String[] of the elements' text, so later stores of
            // non-String values into it would fail with ArrayStoreException.
            String[] arr = new String[jsonArray.size()];
            for (int i = 0; i < jsonArray.size(); i++) {
                arr[i] = jsonArray.get(i).toString();
            }
            return arr;

        } else {
            throwUnsupportedTypeException(f, entry);
            return entry.getValue();
        }
    }


    private static Object createValueByDatetime(Field f, InputParam inputParam, CustomStrategyParam.InEntry entry) throws Exception {
        if (StringUtil.isBlank(entry.getValue())) {
            return null;    //若无默认值,且用户未设置,那么置为空
        }

        // The date pattern comes from the parameter's input control, which must be an
        // InputDatetime, otherwise the cast throws ClassCastException. A new SimpleDateFormat is
        // built on every call.
        InputDatetime inputControl = (InputDatetime) inputParam.getInputControl();
        SimpleDateFormat df = new SimpleDateFormat(inputControl.getFormat());
        // Parsing happens before the field type is checked, so text that does not match the
        // pattern throws ParseException even for a String field.
        Date date = df.parse(entry.getValue());

        if (f.getType() == Time.class) {
            return new Time(date);
        } else if (f.getType() == java.sql.Date.class) {
            return new java.sql.Date(date.getTime());
        } else if (f.getType() == java.sql.Time.class) {
            return new java.sql.Time(date.getTime());
        } else if (f.getType() == Timestamp.class) {
            return new Timestamp(date.getTime());
        } else if (f.getType() == Date.class) {
            return date;
        } else if (f.getType() == Calendar.class) {
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            return c;
        } else if (f.getType() == long.class || f.getType() == Long.class) {
            // A long field receives milliseconds since the epoch.
            return date.getTime();
        } else if (f.getType() == String.class) {
            return entry.getValue();
        } else if (f.getType() == Object.class) {
            return date;
        } else {
            throwUnsupportedTypeException(f, entry);
            return entry.getValue();
        }

    }

    /**
     * Always throws; the message holds the field, its type and the entry, which makes the bad
     * binding easy to locate in logs.
     */
    private static void throwUnsupportedTypeException(Field f, CustomStrategyParam.InEntry entry) throws Exception {
        throw new Exception("设置参数遇到不支持的类型，" + f + ":" + f.getType() + "，" + entry);
    }


}
