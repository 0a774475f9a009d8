package com.lanlazo.stp.indicator;

import com.lanlazo.stp.market.MD;

import java.util.ArrayList;
import java.util.List;

/**
 * 基于行情的指标。
 * <p>
 * 行情指标是依赖于合约的跳动行情做出计算来得到新的指标值的。
 * <p>
 * 子类需要实现 preCalculateMD() 与 calculateMD() 方法做出定义，定义出此方法后，
 * {@link IndicatorManager}将会自动调用已经注册的指标做相对应计算。
 * 指标的参数可通过{@link Indicator#getParameters()}获得。
 * <p>
 * 指标之间可以互相依赖。 只需要保证父指标为成员变量即可实现依赖关系，框架将会自动解析其依赖关系。
 * <p>
 * 通过调用{@link IndicatorManager#addIndicator(MDIndicator, String...)}
 * 即可追加一个新指标。
 * <p>
 * 通过 IndicatorManager 调用时会先调用 preCalculateMD 方法执行预计算，由预计算的 boolean
 * 结果决定是否应该调用 calculateMD 进行实际计算。
 * 预计算的结果集属于当前指标的输出结果集，如果预计算中计算出的值有后续的价值，则可以保存在此结果集中。
 * 
 * @see Indicator
 * @see BarIndicator
 * @see IndicatorManager
 */

public abstract class MDIndicator extends Indicator {
	private static final long serialVersionUID = 4473816374213157286L;

	/**
	 * Starts empty. The manager fills it before the key is built.
	 */
	private List<String> contractCodes = new ArrayList<String>();

	protected MDIndicator(Object... parameters) {
		super(parameters);
	}

	@Override
	public String createKey() {
		String name = this.getClass().getSimpleName();
		StringBuilder sb = new StringBuilder();
		// The key holds the list's string form. Contracts A and B with class Ma give "[A, B]-Ma"
		// followed by the parameters. Contracts must therefore be added before createKey runs.
		sb.append(contractCodes + "-");
		sb.append(name);
		append(sb, getParameters());
		return sb.toString();
	}

	/**
	 * 预计算指标。
	 * <p>
	 * 任意异常不会上抛，将会被当作条件不满足。此时， calculateMD 方法将不再被调用。
	 * <p>
	 * 预计算方法可以根据行情的一些属性，判断指标是否应该实际刷新。
	 * 只要此方法返回true，那么 calculateMD 一定会被调用。
	 * <p>
	 * 预计算中，如果计算出的结果也需要保存，则可以设定到 results 结果集中。
	 * 
	 * @param md
	 *            行情
	 * @param results
	 *            结果集
	 * @return 是否应该进行实际计算
	 */
	public abstract boolean preCalculateMD(MD md, double[] results);

	/**
	 * 刷新计算
	 * <p>
	 * 仅在 preCalculateMD 方法返回 true 后才会被调用。
	 * 
	 * @param md
	 *            行情
	 * @param results
	 *            结果集
	 */
	public abstract void calculateMD(MD md, double[] results);

	/**
	 * 后置计算
	 * <p>
	 * 在 calculateMD 方法完毕后会调用此方法。
	 * 可在此设置一些指标的属性等，便于 calculateMD 方法中做指标计算时，只关注指标本身，而将一些其他计算移动到此方法中执行。
	 * 
	 * @param md
	 *            行情
	 * @param results
	 *            结果集
	 */
	public void postCalculateMD(MD md, double[] results) {
	}

	/**
	 * 获得该指标关联的合约
	 * 
	 * @return contractCodes 合约
	 */
	public List<String> getContractCodes() {
		return contractCodes;
	}

	/**
	 * 设定该指标所关联的合约集合
	 * 
	 * @param contractCodes
	 *            合约代码
	 */
	public void setContractCodes(List<String> contractCodes) {
		// Replacing the list does not move the indicator between the manager's per-contract lists.
		// An update skips it for any contract it drops.
		this.contractCodes = contractCodes;
	}

	/**
	 * 获得本指标关联的第一个合约
	 * 
	 * @return 合约代码
	 */
	public String getContractCode() {
		// Throws IndexOutOfBoundsException when no contract has been added.
		return contractCodes.get(0);
	}

	/**
	 * 获得本指标的第几个关联合约
	 * 
	 * @param index
	 *            索引号
	 * @return 合约代码
	 */
	public String getContractCode(int index) {
		return contractCodes.get(index);
	}

	/**
	 * 追加本指标关联的合约，已存在的合约不重复添加
	 * 
	 * @param contractCodes
	 *            合约
	 */
	public void addContractCodes(String... contractCodes) {
		for (String contractCode : contractCodes) {
			// The linear contains check keeps the first-seen order and drops duplicates, including
			// duplicates within one call.
			if (!this.contractCodes.contains(contractCode)) {
				this.contractCodes.add(contractCode);
			}
		}
	}

}
