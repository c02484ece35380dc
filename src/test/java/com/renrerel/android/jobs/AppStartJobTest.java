package com.renrerel.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.mauui.KPointApplication;
import com.renrerel.mauui.R;
import com.renrerel.mobile.android.maulib.core.MauManager;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts: Robolectric creates the Application named in the manifest and runs its onCreate. */
@RunWith(RobolectricTestRunner.class)
public class AppStartJobTest {

    @Test
    public void theApplicationFromTheManifestSetsUpTheConfigAndTheRestClient() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof KPointApplication);

        KPointConfig config = MauManager.getInstance().getKPointConfig();
        assertEquals("Mau", config.getAppName());
        Field logo = KPointConfig.class.getDeclaredField("appLogo"); // the config has no getter for it
        logo.setAccessible(true);
        assertEquals(R.drawable.kpoint_logo, logo.getInt(config));
        assertEquals("mau-android", config.getKPointAppId());
        assertNotNull(config.getApplicationContext());
        assertNotNull(KPointRESTClient.getInstance().getRequestQueue());
    }
}
