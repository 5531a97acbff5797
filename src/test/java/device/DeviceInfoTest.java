/*
 * Checks that the several version and package readers agree on the test app (version 1.0, code 1,
 * package com.android.game), and that NetworkUtils' hash is non-empty single-case hex while its
 * device suffix is stable and hex.
 */
package device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.appsflyer.ContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util3.AppInfoPrefs;
import app.util3.AppInfoStore;
import app.util.DebugUtil;
import app.util.NetworkUtils;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ContextHolder.init(ctx);
    }

    @Test
    public void versionAndPackageReaders() {
        assertEquals("1.0", DebugUtil.getVersionName(ctx));
        assertEquals(1, DebugUtil.getVersionCode(ctx));
        assertEquals("com.android.game", DebugUtil.getPackageInfo(ctx).packageName);
        assertEquals("1.0", AppInfo.getVersionName(ctx));
        assertEquals(1, AppInfo.getVersionCode(ctx));
        assertEquals("com.android.game", AppInfo.getPackageName(ctx));
        assertEquals(1, AppInfoPrefs.getVersionCode(ctx));
        assertEquals(1, AppInfoStore.getVersionCode(ctx));
        assertEquals(DebugUtil.isDebug(ctx), AppInfo.isDebug(ctx));
    }

    @Test
    public void hashingAndHexChecks() {
        String hash = NetworkUtils.hashString("abc");
        assertFalse(hash.isEmpty());
        assertTrue(hash.matches("[0-9a-f]+") || hash.matches("[0-9A-F]+"));
        // isHexString accepts the empty string and two hex digits but refuses abc, whose three
        // characters are all hex, so length is checked as well as characters; zz fails on
        // characters.
        assertTrue(NetworkUtils.isHexString(""));
        assertTrue(NetworkUtils.isHexString(hash.substring(0, 2)));
        assertFalse(NetworkUtils.isHexString("abc"));
        assertFalse(NetworkUtils.isHexString("zz"));
        String suffix = NetworkUtils.getDeviceSuffix();
        assertEquals(suffix, NetworkUtils.getDeviceSuffix());
        assertTrue(NetworkUtils.isHexString(suffix));
    }
}
