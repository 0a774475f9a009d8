/*
 * Loads the categories of the shipped category.xml on a fresh database, then checks how contract
 * codes map to their categories. A generated cu code parses back into its exchange, delivery,
 * tick, size and margin data, and an unknown category code throws. Stock codes get their share
 * type and tick, and a stock category added a second time takes the new tick.
 */
package com.lanlazo.stp.entity;

import static org.junit.Assert.assertEquals;

import com.lanlazo.stp.TestDB;
import com.lanlazo.stp.cache.CategoryCache;
import com.lanlazo.stp.exception.CategoryNotFoundException;
import com.lanlazo.stp.util.setup.ContractGenerator;

import java.text.SimpleDateFormat;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A code generated from the shipped category.xml, parsed back into its category, tick and size.
 */
public class ContractTest {

	@BeforeClass
	public static void setUp() throws Exception {
		TestDB.fresh();
		// Fills the category cache before any test, so Contract.valueOf can find cu.
		CategoryCache.allCategories();
	}

	@Test
	public void generatedCodeCarriesItsCategory() throws Exception {
		// Of the cu codes generated for 16 September 2025, index 3 is cu2601, as the next
		// assertion requires.
		String code = ContractGenerator.createContracts("cu", new SimpleDateFormat("yyyyMMdd").parse("20250916"))[3];
		Contract contract = Contract.valueOf(code);
		assertEquals("cu2601", code);
		assertEquals("cu", contract.getCategoryCode());
		assertEquals("SHFE", contract.getExchangeCode());
		// The digits 2601 read as delivery in January 2026.
		assertEquals(2026, contract.getDeliveryYear());
		assertEquals(1, contract.getDeliveryMonth());
		assertEquals(10, contract.getMinMove(), 0);
		assertEquals(5, contract.getContractSizeValue(), 0);
		assertEquals("TON", contract.getContractSizeUnit());
		assertEquals(0.05, contract.getCategory().getMaintenance(), 0);
		assertEquals(500, contract.getCategory().getMaximum());
		// January 15 2026 is a Thursday.
		assertEquals(20260115, contract.getLastTradingDay());
	}

	@Test(expected = CategoryNotFoundException.class)
	public void unknownCategoryThrows() {
		Contract.valueOf("xx2601");
	}

	@Test
	public void addedStockKnowsItsTypeAndTick() {
		// SZ000002 is classed as an A share, and SH900903 as a B share whose 0.002 tick is kept.
		assertEquals(StockType.STOCK_A, Contract.tryAddStock("SZ000002", "万科A", 0.01).getStockType());
		Contract bShare = Contract.tryAddStock("SH900903", "大众B股", 0.002);
		assertEquals(StockType.STOCK_B, bShare.getStockType());
		assertEquals(0.002, bShare.getMinMove(), 0);
	}

	@Test
	public void aStockCategoryAddedAgainTakesTheNewTickAndItsScale() {
		// The second call, with tick 0.001, replaces the first; the scale is the tick's count of
		// decimals, so 0.001 gives 3.
		CategoryCache.tryAddStockCategory("SH600000", "浦发银行", "SSE", 0.01);
		Category category = CategoryCache.tryAddStockCategory("SH600000", "浦发银行", "SSE", 0.001);
		assertEquals(0.001, category.getMinMove(), 0);
		assertEquals(3, category.getMinMoveScale());
	}
}
