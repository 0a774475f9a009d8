/*
 * Order that also tracks its live state from incoming reports: exchange order number, filled and
 * remaining volume, status, and lists of status and deal reports. Report handlers feed it through
 * addStatusResult, addDealResult, addErrorResult and setCancelResult, each of which bumps
 * resultCount. Deal reports also add price times volume to the inner DealInfo totals. The finished
 * and all-returned checks are judged only from the related orders at index 0 and 1, so a linked
 * pair is judged together.
 */
package com.lanlazo.stp.trader;

import com.lanlazo.stp.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 委托及其状态信息的访问方法。由于继承了{@link Order} 类，可以是Ask 也可以是Answer。
 * 
 */
public class OrderRelevant extends Order {

    private static final long serialVersionUID = -3675925737956672282L;
    
    private String remark; // 备注

    private String orderSysID; // 交易所返回编号

    private int dealVol; // 成交数量

    private int remainderVol; // 剩余数量

    private OrderStatus orderStatus = OrderStatus.STARTED;// 委托状态，默认为尚未触发;

    private Date insertDate = new Date(); // 委托提交日期，本地系统时间

    private Date mdDate; // mdDate 订单确认时间。

    private List<OrderStatusResult> statusResults = new ArrayList<OrderStatusResult>(); // 委托,所有成功的委托回报

    private List<OrderDealResult> dealResults = new ArrayList<OrderDealResult>(); // 所有成功的成交回报

    private List<OrderErrorResult> errorResults = new ArrayList<OrderErrorResult>(); // 所有错误的回报

    private OrderCancelResult cancelResult;

    /**
     * Set by the caller when it asks to cancel; isRejective uses it to tell a requested cancel
     * from one this side never asked for.
     */
    private boolean wantToCancel;

    /**
     * Running totals fed only by addDealResult; they start at zero, so the average price reads 0
     * until the first deal.
     */
    private DealInfo dealInfo = new DealInfo(0, 0);

    private String subStrategyID = "#D"; // 子策略ID

    /**
     * Counts every report passed to the add methods and setCancelResult, duplicates included;
     * atomic, so concurrent increments are not lost.
     */
    private AtomicInteger resultCount = new AtomicInteger(0);

    private AtomicInteger processCount = new AtomicInteger(0);

    /**
     * 默认构造函数
     */
    public OrderRelevant() {
    }

    /**
     * remainderVol starts at the full input volume and dealVol at zero; after that, both change
     * only through their setters.
     */
    public OrderRelevant(String localID, String contractCode, double inputPrice, int inputVol, int direction,
            int ocType, String hedgeFlag, String orderType, String orderAttr, double stopPrice, String dclFlag) {
        super(localID, contractCode, inputPrice, inputVol, direction, ocType, hedgeFlag, orderType, orderAttr,
                stopPrice, dclFlag);
        remainderVol = inputVol;
    }

    /**
     * True when a related order sits at index 1; the cast in get(int) requires it to be an
     * OrderRelevant.
     */
    public boolean isAnswerOrder() {
        return get(1) != null;
    }

    /**
     * A cancel counts as a rejection only when the status is CANCELED, no cancel was requested
     * here, and the exchange number is blank. With wantToCancel true, or any status other than
     * CANCELED, the result is false.
     */
    public boolean isRejective() {
        if (this.orderStatus != OrderStatus.CANCELED) {
            return false;
        } else {
            if (wantToCancel)
                return false;
            else {
                return StringUtil.isBlank(this.orderSysID);
            }
        }
    }

    /**
     * Description:平均成交价格，尚无成交时为0 </br>
     * Parameter: </br>
     * Reture: 平均成交价格
     */
    public double getDealAvgPrice() {
        return getDealInfo().getDealAvgPrice();
    }

    public DealInfo getDealInfo() {
        return dealInfo;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Description: </br>
     * Parameter: </br>
     * Reture: 完结态
     */
    public boolean isFinished() {
        return !isUnfinished();
    }

    /**
     * Description:未完结态 </br>
     * Parameter: </br>
     * Reture: true：任一相关订单尚未完结
     */
    public boolean isUnfinished() {
        // Only the orders at index 0 and 1 are checked and null slots are skipped, so with both
        // empty the pair counts as finished.
        for (int i=0; i<2; i++){
            OrderRelevant o = get(i);
            if (o != null && o.isUnfinished0()){
                return true;
            }
        }
        return false;
    }
    
    /**
     * A full fill wins over the status: inputVol 10 with dealVol 10 is finished even while the
     * status still reads PLACED. Otherwise STARTED, TRIGGERED, PLACED and PARTIAL are open, and
     * FILLED, CANCELED and ERROR are closed.
     */
    private boolean isUnfinished0(){
        if (getDealVol() == getInputVol()) {
            return false;
        }
        if (OrderStatus.PARTIAL == getOrderStatus() || OrderStatus.PLACED == getOrderStatus()
                || OrderStatus.TRIGGERED == getOrderStatus() || OrderStatus.STARTED == getOrderStatus()) {
            return true;
        }
        return false;
    }
    
    /**
     * Both related orders must pass; an empty slot counts as passing, so with no related orders
     * the result is true.
     */
    public boolean allResultReturned() {
        for (int i=0; i<2; i++){
            OrderRelevant o = get(i);
            if (o != null && !o.allResultReturned0()){
                return false;
            }
        }
        return true;
    }

    private boolean allResultReturned0(){
    	 // A FILLED status with remainderVol still above zero counts as deal reports still to
    	 // come, since remainderVol is lowered only through setRemainderVol.
    	 if (OrderStatus.FILLED == getOrderStatus() && getRemainderVol() > 0) {
             return false;
         }
         // Likewise a CANCELED status can arrive before the cancel report.
         if (OrderStatus.CANCELED == getOrderStatus() && cancelResult == null) {
             return false;
         }
         return !isUnfinished0();
    }

    /**
     * 是否已请求撤单
     * 
     */
    public boolean isWantToCancel() {
        return wantToCancel;
    }

    public void setWantToCancel(boolean wantToCancel) {
        this.wantToCancel = wantToCancel;
    }

    /**
     * Matches by status alone, so a second report with a status already held is treated as a
     * duplicate whatever its other fields hold.
     */
    private boolean contains(OrderStatusResult other) {
        for (OrderStatusResult result : statusResults) {
            if (result.getOrderStatus() == other.getOrderStatus()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The count rises before the duplicate check: two PLACED reports give resultCount 2 but only
     * one entry in statusResults.
     */
    public void addStatusResult(OrderStatusResult orderStatusResult) {
        resultCount.incrementAndGet();
        if (contains(orderStatusResult)) {
            return;
        }
        statusResults.add(orderStatusResult);
    }

    /**
     * Feeds price times volume into dealInfo and keeps the report; dealVol and remainderVol are
     * left for the caller to set.
     */
    public void addDealResult(OrderDealResult orderDealResult) {
        resultCount.incrementAndGet();
        dealInfo.update(orderDealResult.getDealPrice(), orderDealResult.getDealVol());
        dealResults.add(orderDealResult);
    }

    public void addErrorResult(OrderErrorResult orderErrorResult) {
        resultCount.incrementAndGet();
    }

    public void processCountIncrement() {
        processCount.incrementAndGet();
    }

    public List<OrderStatusResult> getStatusResults() {
        return statusResults;
    }

    public List<OrderDealResult> getDealResults() {
        return dealResults;
    }

    public List<OrderErrorResult> getErrorResults() {
        return errorResults;
    }

    public OrderCancelResult getCancelResult() {
        return cancelResult;
    }

    /**
     * Each call bumps resultCount, even when a cancel result was already set.
     */
    public void setCancelResult(OrderCancelResult cancelResult) {
        resultCount.incrementAndGet();
        this.cancelResult = cancelResult;
    }

    public String getOrderSysID() {
        return orderSysID;
    }

    public void setOrderSysID(String orderSysID) {
        this.orderSysID = orderSysID;
    }

    public int getDealVol() {
        return dealVol;
    }

    public void setDealVol(int dealVol) {
        this.dealVol = dealVol;
    }

    public int getRemainderVol() {
        return remainderVol;
    }

    public void setRemainderVol(int remainderVol) {
        this.remainderVol = remainderVol;
    }

    public OrderStatus getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(OrderStatus orderStatus) {
        this.orderStatus = orderStatus;
    }

    public Date getInsertDate() {
        return insertDate;
    }

    public void setInsertDate(Date insertDate) {
        this.insertDate = insertDate;
    }

    public Date getMdDate() {
        return mdDate;
    }

    public void setMdDate(Date mdDate) {
        this.mdDate = mdDate;
    }

    public String getSubStrategyID() {
        return subStrategyID;
    }

    public void setSubStrategyID(String subStrategyID) {
        this.subStrategyID = subStrategyID;
    }

    public int getResultCount() {
        return resultCount.get();
    }

    public int getProcessCount() {
        return processCount.get();
    }

    /**
     * Narrows the inherited return type with a cast, which throws ClassCastException if the slot
     * holds a plain Order.
     */
    @Override
    public OrderRelevant get(int index) {
        return (OrderRelevant)super.get(index);
    }

    @Override
    public String toString() {
        return "委托 [委托号=" + getLocalID() + ", 编号=" + orderSysID + ", 合约=" + getContractCode() + "(" + getActualContractCode()
                + "), 多空=" + getDirection() + ", 开平=" + getOCType() + ", 报价=" + getInputPrice() + ", 量=" + getInputVol()
                + ", 成交=" + dealVol + ", 未成交=" + remainderVol + ", 挂单状态=" + getOrderStatus() + "]";
    }

	public String toSimpleString() {
		return "委托 [委托号=" + getLocalID() + ", 编号=" + orderSysID + ", 合约=" + getContractCode() + "(" + getActualContractCode()
				+ "), 多空=" + getDirection() + ", 开平=" + getOCType() + ", 报价=" + getInputPrice() + ", 量=" + getInputVol()
				+ "]";
	}

    /**
     * 此内部类汇总委托的成交信息
     * 
     */
    public class DealInfo implements java.io.Serializable {
        /**
         * Non-static inner class: each DealInfo is bound to its OrderRelevant, and toString reads
         * the outer contract code.
         */
        private static final long serialVersionUID = 1L;

        private double totalDealPrice; // 成交总金额(成交单价乘以成交数量之和)

        private int totalDealVol; // 成交总数

        public DealInfo(double totalDealPrice, int totalDealVol) {
            this.totalDealPrice = totalDealPrice;
            this.totalDealVol = totalDealVol;
        }

        public double getTotalDealPrice() {
            return totalDealPrice;
        }

        public void setTotalDealPrice(double totalDealPrice) {
            this.totalDealPrice = totalDealPrice;
        }

        public int getTotalDealVol() {
            return totalDealVol;
        }

        public void setTotalDealVol(int totalDealVol) {
            this.totalDealVol = totalDealVol;
        }

        /**
         * Returns 0 when there is no volume instead of dividing by zero. Example: deals of 2 at
         * 100.0 and 1 at 103.0 give 303.0 / 3 = 101.0.
         */
        public double getDealAvgPrice() {
            if (totalDealVol == 0) {
                return 0;
            } else {
                return totalDealPrice / totalDealVol;
            }
        }

        /**
         * Adds one fill; price 100.0 with volume 2 adds 200.0 to totalDealPrice and 2 to
         * totalDealVol.
         */
        public void update(double dealPrice, int dealVol) {
            totalDealPrice += dealPrice * dealVol;
            totalDealVol += dealVol;
        }

        @Override
        public String toString() {
            return "DealInfo [Contract=" + getContractCode() + ", totalDealPrice=" + totalDealPrice + ", totalDealVol=" + totalDealVol
                    + ", dealAvgPrice=" + getDealAvgPrice() + "]";
        }
    }
}
