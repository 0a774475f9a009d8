/*
 * Holds a strategy template's metadata (implementor, version, path, output settings, flags,
 * creator) together with three insertion-ordered maps of input params, output params and custom
 * events. The nested Param types carry a back-reference to their template and sort by sequence.
 * getApplyToContractParams selects the input params whose each flag is set and orders them by that
 * sequence. hasApplyToContractParam builds that list only to test whether it is empty. toString
 * prints the whole template, including each map, whose entries print through their own toString.
 */
package com.lanlazo.stp.biz.strategy;

import com.lanlazo.stp.biz.base.CommonDto;
import com.lanlazo.stp.biz.login.User;
import com.lanlazo.stp.util.StringUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StrategyTemplate extends CommonDto {

	private static final long serialVersionUID = 8367894572658069285L;
	protected String type;
	protected String name;
	protected String iface;
	protected String implementor;
	protected String version;
	private String apptype;
	protected String path;
	protected Timestamp updateTime;
	protected String desc;
	protected String outputMode;
	protected long outputPeriod;
	protected int contractNumber;
	/**
	 * A new template starts enabled, with both encrypted and decrypted false, until the setters
	 * change them.
	 */
	protected boolean enable = true;
	protected boolean encrypted = false;
	protected boolean decrypted = false;
	protected String jarpath;
	protected User creator;

	/**
	 * LinkedHashMap keeps entries in the order they were put, so toString and the filtering loop
	 * in getApplyToContractParams walk params in that order. A map passed to a setter replaces
	 * this one outright, and its own ordering then applies.
	 */
	protected Map<String, InputParam> inputParams = new LinkedHashMap<String, InputParam>();
	protected Map<String, OutputParam> outputParams = new LinkedHashMap<String, StrategyTemplate.OutputParam>();

	protected Map<String, CustomEvent> customEvents = new LinkedHashMap<String, CustomEvent>();

	public User getCreator() {
		return creator;
	}

	public void setCreator(User creator) {
		this.creator = creator;
	}

	public int getContractNumber() {
		return contractNumber;
	}

	public void setContractNumber(int contractNumber) {
		this.contractNumber = contractNumber;
	}

	public String getIface() {
		return iface;
	}

	public void setIface(String iface) {
		this.iface = iface;
	}

	public String getImplementor() {
		return implementor;
	}

	public void setImplementor(String implementor) {
		this.implementor = implementor;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setApptype(String apptype) {
		this.apptype = apptype;
	}

	public String getApptype() {
		return this.apptype;
	}

	public Timestamp getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Timestamp updateTime) {
		this.updateTime = updateTime;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public long getOutputPeriod() {
		return outputPeriod;
	}

	public void setOutputPeriod(long outputPeriod) {
		this.outputPeriod = outputPeriod;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOutputMode() {
		return outputMode;
	}

	public void setOutputMode(String outputMode) {
		this.outputMode = outputMode;
	}

	/**
	 * Returns the live map rather than a copy, so a caller that adds or removes entries changes
	 * this template directly.
	 */
	public Map<String, InputParam> getInputParams() {
		return inputParams;
	}

	public void setInputParams(Map<String, InputParam> inputParams) {
		this.inputParams = inputParams;
	}

	public Map<String, OutputParam> getOutputParams() {
		return outputParams;
	}

	public void setOutputParams(Map<String, OutputParam> outputParams) {
		this.outputParams = outputParams;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;

	}

	public boolean isEncrypted() {
		return encrypted;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	public boolean isDecrypted() {
		return decrypted;
	}

	public void setDecrypted(boolean decrypted) {
		this.decrypted = decrypted;
	}

	public String getJarpath() {
		return jarpath;
	}

	public void setJarpath(String jarpath) {
		this.jarpath = jarpath;
	}

	public Map<String, CustomEvent> getCustomEvents() {
		return customEvents;
	}

	public void setCustomEvents(Map<String, CustomEvent> customEvents) {
		this.customEvents = customEvents;
	}

	/**
	 * Returns a fresh list on each call, holding only the input params whose each flag is true,
	 * sorted by sequence. For example, A(sequence 3, each), B(sequence 1, each) and C(sequence 2,
	 * not each) give [B, A]. If setInputParams was given null, the loop throws
	 * NullPointerException.
	 */
	public List<InputParam> getApplyToContractParams() {
		List<InputParam> params = new ArrayList<StrategyTemplate.InputParam>();
		for (InputParam param : this.inputParams.values()) {
			if (param.isEach()) {
				params.add(param);
			}
		}

		// Collections.sort is stable, so params with equal sequence keep the relative order they
		// had in the map. The comparator only delegates to Param.compareTo, so it matches the
		// natural ordering.
		Collections.sort(params, new Comparator<InputParam>() {

			@Override
			public int compare(InputParam o1, InputParam o2) {
				return o1.compareTo(o2);
			}

		});
		return params;
	}
	
	/**
	 * Filters and sorts the whole list just to test for emptiness, so each call costs a full pass
	 * over inputParams.
	 */
	public boolean hasApplyToContractParam(){
		return !this.getApplyToContractParams().isEmpty();
	}

	@Override
	public String toString() {
		// A null creator prints as "null" rather than calling getUsername. updateTime goes through
		// StringUtil.getStandardDate. The three maps print through the toString of each entry.
		return "StrategyTemplate [id=" + this.getPrimaryKey() + ", class=" + implementor + ", type=" + type + ", name="
				+ name + ", version=" + version + ", path=" + path + ", contractNumber=" + contractNumber
				+ ", outputMode=" + outputMode + ", outputPeriod=" + outputPeriod + ", updateTime="
				+ StringUtil.getStandardDate(updateTime) + ", desc=" + desc + ", enable=" + enable + ", encrypted="
				+ encrypted + ", decrypted=" + decrypted + ", creator=" + (creator == null ? "null" : creator.getUsername())
				+ ", inputParams=" + inputParams + ", outputParams=" + outputParams + ", customEvents=" + customEvents
				+ "]";
	}

	/**
	 * Base for input and output params. Ordering uses sequence alone, so two params with different
	 * keys but the same sequence compare as equal.
	 */
	public static class Param extends CommonDto implements Comparable<Param> {
		/**
		 * Back-reference to the owning template. The subclasses' toString methods leave it out,
		 * which keeps printing a template from recursing back into itself.
		 */
		protected StrategyTemplate strategyTemplate;
		protected String key;
		protected String label;
		protected String desc;
		protected int sequence;
		protected String type;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public int getSequence() {
			return sequence;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public void setSequence(int sequence) {
			this.sequence = sequence;
		}

		public StrategyTemplate getStrategyTemplate() {
			return strategyTemplate;
		}

		public void setStrategyTemplate(StrategyTemplate strategyTemplate) {
			this.strategyTemplate = strategyTemplate;
		}

		@Override
		public int compareTo(Param other) {
			// Uses Integer.compareTo instead of subtraction, so extreme values still order
			// correctly. For example, Integer.MIN_VALUE minus 1 would overflow to a positive
			// number, while compareTo correctly returns negative.
			return Integer.valueOf(this.sequence).compareTo(Integer.valueOf(other.getSequence()));
		}
	}

	/**
	 * An input param adds an input type, an updatable flag, the each flag read by
	 * getApplyToContractParams, an optional InputControl and a list of validators.
	 */
	public static class InputParam extends Param {
		protected String inputType;
		protected boolean updatable;
		private boolean each;
		protected InputControl inputControl;
		/**
		 * Starts as an empty list, so a param created without validators can be iterated without a
		 * null check.
		 */
		protected List<InputValidator> validators = new ArrayList<InputValidator>();

		public String getInputType() {
			return inputType;
		}

		public void setInputType(String inputType) {
			this.inputType = inputType;
		}

		public boolean isUpdatable() {
			return updatable;
		}

		public void setUpdatable(boolean updatable) {
			this.updatable = updatable;
		}

		public void setEach(boolean each) {
			this.each = each;
		}

		public boolean isEach() {
			return each;
		}

		public List<InputValidator> getValidators() {
			return validators;
		}

		public void setValidators(List<InputValidator> validators) {
			this.validators = validators;
		}

		public InputControl getInputControl() {
			return inputControl;
		}

		public void setInputControl(InputControl inputControl) {
			this.inputControl = inputControl;
		}

		/**
		 * Returns null when no InputControl is set, and otherwise returns whatever the control
		 * gives. A null result therefore does not show which of the two cases happened.
		 */
		public Object getKeyByValue(Object value) {
			if (this.inputControl == null) {
				return null;
			}
			return this.inputControl.getKeyByValue(value);
		}

		/**
		 * Reverse of getKeyByValue, with the same null handling when no InputControl is set.
		 */
		public Object getValueByKey(Object key) {
			if (this.inputControl == null) {
				return null;
			}
			return this.inputControl.getValueByKey(key);
		}

		@Override
		public String toString() {
			return "InputParam [id=" + this.getPrimaryKey() + ", key=" + key + ", label=" + label + ", sequence=" + sequence
					+ ", inputType=" + inputType + ", updatable=" + updatable + ", each=" + each + ", desc=" + desc
					+ ", inputControl=" + inputControl + ", validators=" + validators + "]";
		}
	}

	/**
	 * An output param adds only a method string to the common Param fields.
	 */
	public static class OutputParam extends Param {
		protected String method;

		public String getMethod() {
			return method;
		}

		public void setMethod(String method) {
			this.method = method;
		}

		@Override
		public String toString() {
			// Prints the param's own fields only, leaving out the template reference, unlike the
			// template's own toString.
			return "OutputParam [id=" + this.getPrimaryKey() + ", key=" + key + ", label=" + label + ", sequence=" + sequence
					+ ", method=" + method + ", desc=" + desc + "]";
		}
	}
}
