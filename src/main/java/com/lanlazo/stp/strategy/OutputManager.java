/*
 * Collects the values of a strategy's fields marked @Out and hands them to the strategy's output
 * method as a dated snapshot. The constructor and setStrategy scan the fields once and sort them
 * by sequence. notifyOutputData, called from the main loop, reads the class-level @Strategy
 * annotation to decide whether to emit: on every call in MDMODIFY mode, after the period in TIMER
 * mode, or when a field value changed in VALUECHANGE mode. checkValue keeps previous values in a
 * list aligned by index with the sorted fields.
 */
package com.lanlazo.stp.strategy;

import com.lanlazo.stp.annotations.Out;
import com.lanlazo.stp.annotations.OutputMode;
import com.lanlazo.stp.annotations.Strategy;
import com.lanlazo.stp.util.StringUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 输出管理类，主要用于遍历策略上需要输出的字段，并提供给策略输出。
 * 
 */
public class OutputManager implements Serializable {
	private static final long serialVersionUID = -1701981943141820043L;
	private static Log log = LogFactory.getLog(OutputManager.class);

	private IBaseStrategy strategy;	
	private Strategy ann;
	/**
	 * Field objects are not serializable; this stays null after deserialization until setStrategy
	 * runs init again.
	 */
	private transient List<OutputParam> outputParams;
	/**
	 * Last seen value of each output field, by position in outputParams; null until checkValue
	 * first runs.
	 */
	private List<Object> values;
	/**
	 * Set at construction, so in TIMER mode the first output waits a full period.
	 */
	private Date latestOutputDate = new Date();

	public OutputManager(IBaseStrategy strategy) {
		this.strategy = strategy;
		this.init();
	}
	/**
	 * 主要是初始化配置，这样做的好处是不需要在策略中每次输出都去遍历字段注解方法，只需要在首次进行一次遍历及排序即可。
	 */
	private void init() {
		Class<?> clazz = strategy.getClass();
		ann = clazz.getAnnotation(Strategy.class);
		outputParams = new LinkedList<OutputManager.OutputParam>();
		// getDeclaredFields covers only the strategy's own class, so @Out fields declared in a
		// superclass are not picked up.
		for (Field f : clazz.getDeclaredFields()) {
			if (f.isAnnotationPresent(Out.class)) {
				Out ann = f.getAnnotation(Out.class);
				outputParams.add(new OutputParam(f, ann.sequence(), ann.method()));
			}
		}
		// Collections.sort is stable, so fields with the same sequence keep the order
		// getDeclaredFields returned.
		Collections.sort(outputParams);
	}

	public void setStrategy(IBaseStrategy strategy) {
		this.strategy = strategy;
		this.init();
	}

	/**
	 * 获取回合中的相关数据，输出为Map<字段, Object>.
	 * 
	 * @return 结果
	 */
	public OutputData getOutputData() {
		OutputData data = new OutputData();
		data.setDate(new Date());
		data.setParams(getOutputParams());
		return data;
	}

	/**
	 * 通知策略输出相关信息，在主循环中使用
	 */
	public void notifyOutputData() {
		boolean output = false;
		// A strategy class without @Strategy never emits anything.
		if (this.ann == null) {
			return;
		}
		Date now = new Date();
		//需要行情变化才进行输出
		if (ann.outputMode() == OutputMode.MDMODIFY) {
			output = true;
		}
		//固定时间才进行输出
		if (ann.outputMode() == OutputMode.TIMER) {
			long period = ann.outputPeriod();
			// Times are in milliseconds: with a period of 5000 and the last output at 10000, a
			// call at 14999 skips and one at 15000 emits.
			if ((now.getTime() - latestOutputDate.getTime()) >= period) {
				output = true;
			}
		} 
		//字段值发生变化才进行输出
		if (ann.outputMode() == OutputMode.VALUECHANGE) {
			output = checkValue();
		}
		if (output) {
			// 最新数据
			OutputData data = getOutputData();
			// Returning here leaves latestOutputDate unchanged, so TIMER mode retries on every
			// later call.
			if(data.isEmpty()){
				return;
			}
			// 需要输出
			log.info("Output方式:" + ann.outputMode() + ",周期:" + ann.outputPeriod() + ",上次输出时间:" + StringUtil.getStandardDate(latestOutputDate) + ",当前时间:"
					+ StringUtil.getStandardDate(now));
			strategy.output(data);
			// Updated only after an actual emit, so the period is measured between emits.
			latestOutputDate = now;
		}
	}

	//判定字段是否发生变化，如变化，需要进行输出
	private boolean checkValue() {
		boolean output = false;
		// 初次调用该方法
		if (values == null) {
			values = new LinkedList<Object>();
			for (OutputParam p : outputParams) {
				p.field.setAccessible(true);
				Object o = getValue(p.field, strategy);
				values.add(o);
			}
			output = true;
		} else {
			int i = 0;
			for (OutputParam p : outputParams) {
				p.field.setAccessible(true);
				Object o = getValue(p.field, strategy);
				Object out = values.get(i);
				// A value that turns null never counts as a change and the old value stays stored;
				// otherwise a differing value is stored and triggers output.
				if (o != null && !o.equals(out)) {
					output = true;
					values.set(i, o);
				}
				i++;
			}
		}
		return output;
	}

	private Map<String, Object> getOutputParams() {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		for (OutputParam p : outputParams) {
			p.field.setAccessible(true);
			Object o = getValue(p.field, strategy);
			// A blank method name or toString leaves the raw field object in the map; any other
			// name is invoked reflectively, with no arguments, on a non-null value.
			String methodName = StringUtil.isBlank(p.method)?"toString":p.method;
			if(!"toString".equals(methodName) && o != null){
				try {
					// getDeclaredMethod finds only methods declared on the value's own runtime
					// class, and any failure aborts the whole snapshot with a RuntimeException.
					Method m = o.getClass().getDeclaredMethod(methodName);
					m.setAccessible(true);
					o = m.invoke(o);
				} catch (Throwable e) {
					log.error(null, e);
					throw new RuntimeException(e);
				}
			}
			// The LinkedHashMap keeps sequence order, keyed by field name.
			params.put(p.field.getName(), o);
		}
		return params;
	}

	private Object getValue(Field f, Object o) {
		Object v = null;
		try {
			// A read failure is logged and gives null, handled like a null field.
			v = f.get(o);
		} catch (Throwable e) {
			log.error(getClass().getSimpleName(), e);
		}
		return v;
	}

	private static class OutputParam implements Comparable<OutputParam> {
		Field field;
		int sequence;
		String method;

		public OutputParam(Field field, int sequence, String method) {
			super();
			this.field = field;
			this.sequence = sequence;
			this.method = method;
		}

		@Override
		public int compareTo(OutputParam o) {
			return Integer.valueOf(this.sequence).compareTo(Integer.valueOf(o.sequence));
		}

		@Override
		public String toString() {
			return (field == null ? "null" : field.getName()) + "." + method + "(" + sequence + ")";
		}
	}
	
	public static class OutputData implements Serializable {
		private static final long serialVersionUID = -5587020399161398130L;
		Date date;
		/**
		 * Snapshots built by getOutputData replace this with an ordered LinkedHashMap.
		 */
		Map<String, Object> params = new HashMap<String, Object>();
		public Map<String, Object> getParams() {
			return params;
		}
		public void setParams(Map<String, Object> params) {
			this.params = params;
		}
		public Date getDate() {
			return date;
		}
		public void setDate(Date date) {
			this.date = date;
		}
		public boolean isEmpty(){
			return params.isEmpty();
		}
	}
	
	/**
	 * Polls entries with sequences 0, 1, 2, 2 and 3 from a priority queue and prints them
	 * ascending, each as null.toString(n) since the fields are null; the two sequence-2 entries
	 * may come out in either order.
	 */
	public static void main(String[] args) {
		Queue<OutputParam> queue = new PriorityQueue<OutputParam>();
		
		OutputParam p = new OutputParam(null, 0, "toString");
		OutputParam p1 = new OutputParam(null, 1, "toString");
		OutputParam p2 = new OutputParam(null, 2, "toString");
		OutputParam p3 = new OutputParam(null, 2, "toString");
		OutputParam p4 = new OutputParam(null, 3, "toString");
		queue.add(p);
		queue.add(p1);
		queue.add(p2);
		queue.add(p3);
		queue.add(p4);
		OutputParam o = null;
		while ((o = queue.poll()) != null) {
			System.out.print(o + ", ");
		}
	}
}
