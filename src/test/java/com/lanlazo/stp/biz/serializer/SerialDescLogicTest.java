/*
 * Drives SerialDescLogic through one ordered sequence on a fresh database. Three descriptors are
 * created, two for alice and one for bob. Alice's descriptors are read back and checked field by
 * field, then one is deleted by strategy id. Each step depends on the rows the step before it
 * left, so the sequence stays in a single test.
 */
package com.lanlazo.stp.biz.serializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanlazo.stp.TestDB;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Serialized-strategy descriptors: add, find by user, delete. */
public class SerialDescLogicTest {

    @BeforeClass
    public static void freshDB() throws Exception {
        TestDB.fresh();
    }

    /**
     * Derives the name, file path and parameter id from the strategy id and user, so the read-back
     * values can be predicted; for example, S1 of alice gives "name-S1",
     * "serializers/alice/S1.sty" and "p-S1".
     */
    private static StySerialFileInfo info(String strategyId, String userName) {
        StySerialFileInfo info = new StySerialFileInfo();
        info.setStrategyId(strategyId);
        info.setStrategyName("name-" + strategyId);
        info.setStrategyType("CUSTOM");
        info.setTemplateName("Tpl");
        info.setTemplateVersion("1.0");
        info.setEncryped(false);
        info.setIsoFilePath("serializers/" + userName + "/" + strategyId + ".sty");
        info.setUserName(userName);
        info.setSerialDate("20240502093000000");
        info.setStrategyParamID("p-" + strategyId);
        info.setShow(true);
        info.setParentStrategyID("");
        info.setSonStrategyID("");
        return info;
    }

    @Test
    public void addFindByUserAndDelete() {
        SerialDescLogic logic = new SerialDescLogic();
        logic.createSerialDesc(info("S1", "alice"));
        logic.createSerialDesc(info("S2", "alice"));
        logic.createSerialDesc(info("S3", "bob"));

        List<StySerialFileInfo> alices = logic.findSerialDescByUserName("alice");
        assertEquals(2, alices.size());
        // No order of the lookup result is assumed; S1 is picked out of the two by its id.
        StySerialFileInfo s1 = "S1".equals(alices.get(0).getStrategyId()) ? alices.get(0) : alices.get(1);
        assertEquals("name-S1", s1.getStrategyName());
        assertEquals("serializers/alice/S1.sty", s1.getIsoFilePath());
        assertEquals("p-S1", s1.getStrategyParamID());
        assertTrue(s1.isShow());

        // Deleting by strategy id removes only S1: alice keeps S2, and bob's S3 stays.
        logic.delSerialDescByStyID("S1");
        alices = logic.findSerialDescByUserName("alice");
        assertEquals(1, alices.size());
        assertEquals("S2", alices.get(0).getStrategyId());
        assertEquals(1, logic.findSerialDescByUserName("bob").size());
    }
}
