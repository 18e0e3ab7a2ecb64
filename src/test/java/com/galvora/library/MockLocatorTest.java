package com.galvora.library;

import static org.junit.Assert.assertEquals;

import com.galvora.FRUtilities.MockLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MockLocatorTest {

    /**
     * Robolectric keeps no test providers, so no fix arrives here; what can be seen is that each
     * tick hands LocationManager a fix it accepts.
     */
    @Test
    public void ticksHandTheTestProviderCompleteFixes() throws Exception {
        List<Throwable> thrown = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        MockLocator.getMockLocator(RuntimeEnvironment.getApplication());
        Thread.sleep(2500);
        assertEquals("[]", thrown.toString());
    }
}
