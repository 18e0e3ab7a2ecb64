/*
 * Feeds AppDef.cache one nested JSON array of rows and checks the lookups on the definition it
 * builds: groups, areas, captions, the default caption, row fields, the row a row switches to, and
 * a group's controller row. It also checks that a registered listener receives the new definition,
 * and that once unregistered it hears nothing while a second cache call replaces the first data
 * outright.
 */
package com.cyrolio.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppDefTest {

    /**
     * Builds one row object with short keys: gn, in and cn take group, area and caption, di the
     * display target, cd the default flag and s the id of the row to switch to, while id also
     * fills the icon name and description, so id 2 gives icon2.png and "row 2".
     */
    private static String row(int id, String group, String area, String caption, int displayIn, boolean isDefault, int switchesTo) {
        return String.format("{\"id\":%d,\"gn\":\"%s\",\"in\":\"%s\",\"cn\":\"%s\",\"ao\":1,\"di\":%d,\"a\":\"open\",\"md\":\"list\","
                + "\"i\":\"icon%d.png\",\"dt\":\"form\",\"cd\":%b,\"s\":%d,\"d\":\"row %d\"}", id, group, area, caption, displayIn, id, isDefault, switchesTo, id);
    }

    @Test
    public void theCacheReplacesTheRowsAndAnswersLookups() throws Exception {
        AppDef.initialize(RuntimeEnvironment.getApplication());
        AppDef[] notified = new AppDef[1];
        AppDef.OnAppDefChanged listener = def -> notified[0] = def;
        AppDef.registerForChanges(listener);

        // Rows 2 and 3 share the key Fleet/Trips/Today; row 2 is the default and switches to row
        // 1, while row 4 is the group's controller and switches to id 99, which no row has.
        AppDef.cache(new JSONArray("[[" + row(1, "Fleet", "Trips", "All", 7, false, -1) + "," + row(2, "Fleet", "Trips", "Today", 7, true, 1) + ","
                + row(3, "Fleet", "Trips", "Today", 7, false, -1) + "," + row(4, "Fleet", "Home", "Start", AppDef.Row.DisplayIn.Controller, false, 99) + "]]"));

        AppDef def = AppDef.getAppDefinition();
        assertEquals(def.getRow("Fleet", "Home", "Start"), notified[0].getRow("Fleet", "Home", "Start"));
        assertEquals(Arrays.asList("Fleet"), Arrays.asList(def.getGroups()));
        String[] areas = def.getAreas("Fleet");
        // Sorted because the test checks contents only, not the order the lookups return.
        Arrays.sort(areas);
        assertEquals(Arrays.asList("Home", "Trips"), Arrays.asList(areas));
        String[] captions = def.getCaptions("Fleet", "Trips");
        Arrays.sort(captions);
        // The duplicate Today caption is listed once.
        assertEquals(Arrays.asList("All", "Today"), Arrays.asList(captions));
        assertEquals("Today", def.getDefaultCaption("Fleet", "Trips"));
        assertNull(def.getDefaultCaption("Fleet", "Home"));
        // With two rows on one key, the lookup answers with row 2, the first one given.
        assertEquals("row 2", def.getRow("Fleet", "Trips", "Today").description);
        assertEquals("icon2.png", def.getRow("Fleet", "Trips", "Today").image);
        assertEquals("All", def.getRow("Fleet", "Trips", "Today").getSwitchesTo().captionName);
        // Row 4's switch target, 99, matches no row and yields null.
        assertNull(def.getRow("Fleet", "Home", "Start").getSwitchesTo());
        assertSame(def.getRow("Fleet", "Home", "Start"), def.getController("Fleet"));

        AppDef.unregisterForChanges(listener);
        notified[0] = null;
        // Only Admin remains afterwards, so cache replaces the earlier rows rather than merging
        // with them.
        AppDef.cache(new JSONArray("[[" + row(5, "Admin", "Users", "All", 7, true, -1) + "]]"));
        assertNull(notified[0]);
        assertEquals(Arrays.asList("Admin"), Arrays.asList(AppDef.getAppDefinition().getGroups()));
    }
}
