/*
 * Checks how Utils behaves on bad input under Robolectric: unparsable JSON and an asset that does
 * not exist.
 */
package com.ralvirex.mlblivescore.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void badJsonLeavesOnlyTheHeaderRow() {
        // The header labels come from the keys, "season" giving "Season" and "runner_up" giving
        // "Runner Up", and no data row follows.
        assertEquals("<table border=\"1\" bordercolor=\"#33b5e5\" style=\"border-collapse:collapse\" width=\"100%\">"
                        + "<tr><th bgcolor=\"#33b5e5\">Season</th><th bgcolor=\"#33b5e5\">Runner Up</th></tr>",
                Utils.generateTable("{not json", new String[]{"season", "runner_up"}));
    }

    @Test
    public void missingAssetLoadsAsNull() {
        // A missing asset gives null rather than an exception.
        assertNull(Utils.loadJSONFromAsset(RuntimeEnvironment.getApplication(), "missing.json"));
    }
}
