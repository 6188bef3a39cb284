/*
 * Checks that MetaDataReader reads the test application's manifest meta-data as a string and as an
 * int. For a key that is absent, it returns null as a string and returns the caller's default as
 * an int or boolean.
 */
package com.zenbevio.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MetaDataReaderTest {
    @Test
    public void readsManifestMetaDataAndFallsBackForAbsentKeys() {
        MetaDataReader reader = new MetaDataReader(RuntimeEnvironment.getApplication());
        assertEquals("googleplay", reader.getAppMetaDataString("unity.game_channel"));
        assertEquals(3, reader.getAppMetaDataInt("unity.splash_time", 0));
        assertNull(reader.getAppMetaDataString("absent.key"));
        assertEquals(7, reader.getAppMetaDataInt("absent.key", 7));
        assertEquals(true, reader.getAppMetaDataBoolean("absent.key", true));
    }
}
