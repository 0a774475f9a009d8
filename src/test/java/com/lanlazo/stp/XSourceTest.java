/*
 * Checks that the four XSource platform-code predicates keep apart the four platform constants,
 * whatever their letter case, and that other codes, the empty string and null match none of them.
 * predicates() runs all four predicates on one code, and count() tallies how many said yes, so
 * each code can be required to match exactly one.
 */
package com.lanlazo.stp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class XSourceTest {

    private static boolean[] predicates(String code) {
        // The order here must follow the codes array of the first test, because matches[i] is
        // checked against codes[i].
        return new boolean[] { XSource.isXSpeedFutures(code), XSource.isXSpeedSecurity(code),
                XSource.isSPSpot(code), XSource.isSGESpot(code) };
    }

    private static int count(boolean[] matches) {
        int n = 0;
        for (boolean m : matches) {
            if (m) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void eachPlatformCodeInAnyCasePicksExactlyOnePredicate() {
        String[] codes = { XSource.XSPEED, XSource.XSPEEDSEC, XSource.SPSPOT, XSource.SGESPOT };
        for (int i = 0; i < codes.length; i++) {
            // Each constant is tried in three spellings: as declared, all lower case, and with the
            // first character as declared and the rest lowered.
            for (String code : new String[] { codes[i], codes[i].toLowerCase(), codes[i].charAt(0) + codes[i].substring(1).toLowerCase() }) {
                boolean[] matches = predicates(code);
                // The code is the assertion message, so a failure names the spelling that matched
                // zero or several predicates.
                assertEquals(code, 1, count(matches));
                assertTrue(code, matches[i]);
            }
        }
    }

    @Test
    public void otherCodesAndNullPickNoPredicate() {
        for (String code : new String[] { "CTP", "pats", "wenhua", "esunny", "dcelevel2", "", null }) {
            // String.valueOf turns the null entry into the message text "null"; the test needs
            // every predicate to return false for null rather than throw.
            assertFalse(String.valueOf(code), count(predicates(code)) > 0);
        }
    }

}
