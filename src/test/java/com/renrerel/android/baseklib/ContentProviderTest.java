/*
 * Tests the kapsule content provider under Robolectric. setUp registers the provider and builds
 * the config that every CPHelper call gets, and callerIs picks the package name the provider sees
 * as its caller. One test stores a kapsule through CPHelper and reads it back by id and as a full
 * list. The other stores it as one package, switches the caller to another package and expects the
 * raw query to return null.
 */
package com.renrerel.android.baseklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Binder;

import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.helpers.CPHelper;
import com.renrerel.android.baseklib.helpers.KPointContentProvider;
import com.renrerel.android.baseklib.pojos.Kapsule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContentProviderTest {
    private KPointConfig config;

    @Before
    public void setUp() {
        // Registers the provider under this authority, so that resolver calls for it in the test
        // reach a KPointContentProvider instance.
        Robolectric.setupContentProvider(KPointContentProvider.class, "com.renrerel.android.provider");
        config = new KPointConfig();
        config.setApplicationContext(RuntimeEnvironment.getApplication());
        config.setKPointDomain("127.0.0.1:8080");
        config.getUser().setUsername("ana");
    }

    private void callerIs(String packageName) {
        // Makes the package manager report this name for the uid that Binder gives as the caller,
        // so a provider that checks its caller's package sees this name.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setNameForUid(Binder.getCallingUid(), packageName);
    }

    private Kapsule kapsule() {
        Kapsule kapsule = new Kapsule();
        kapsule.setKapsule_id("gcc-a01");
        kapsule.setDisplayname("Intro to caching");
        kapsule.setDownloadToken("token-1");
        return kapsule;
    }

    @Test
    public void storesKapsuleAndReadsItBack() {
        callerIs("com.renrerel.mauui");
        CPHelper.insertKapsuleObjectInCP(kapsule(), config);

        // The read is by kapsule id, and both fields must come back as they were set in kapsule().
        Kapsule read = CPHelper.readkapsuleFromProvider("gcc-a01", config);
        assertEquals("Intro to caching", read.getDisplayname());
        assertEquals("token-1", read.getDownloadToken());
        // A size of 1 shows that a single insert adds exactly one stored kapsule.
        assertEquals(1, CPHelper.readAllKapsulesFromProvider(config).size());
    }

    @Test
    public void refusesACallerPackageItDoesNotServe() {
        callerIs("com.renrerel.mauui");
        CPHelper.insertKapsuleObjectInCP(kapsule(), config);

        // The caller changes only after the insert, so the null below comes from the caller check
        // and not from an empty store.
        callerIs("com.example.other");
        assertNull(RuntimeEnvironment.getApplication().getContentResolver()
                .query(KPointContentProvider.KAPSULE_CONTENT_URI, KPointContentProvider.kapsuleColumns, null, null, null));
    }
}
