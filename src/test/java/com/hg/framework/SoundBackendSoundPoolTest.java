/*
 * Robolectric tests for the static SoundBackendSoundPool API, which hands out integer handles:
 * create a pool, load an asset into it, play, unload and delete, with -1 returned when a load or
 * play fails. The Application activity is built and started before each test.
 */
package com.hg.framework;

import static org.junit.Assert.*;

import com.hg.android.cocos2dx.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoundBackendSoundPoolTest {

    @Before
    public void setUp() {
        Robolectric.buildActivity(Application.class).setup();
    }

    @Test
    public void aSoundFromAnAssetLoadsPlaysAndUnloads() {
        int pool = SoundBackendSoundPool.createSoundPool(4);
        int sound = SoundBackendSoundPool.loadFromAsset("beep.wav", pool);
        assertNotEquals(-1, sound);
        assertTrue(SoundBackendSoundPool.play(pool, 1, sound, 1.0f, 1.0f) != -1);
        SoundBackendSoundPool.unload(pool, sound);
        SoundBackendSoundPool.deleteSoundPool(pool);

        // The pool handle was deleted above, so playing the old sound through it must fail with
        // -1.
        assertEquals(-1, SoundBackendSoundPool.play(pool, 1, sound, 1.0f, 1.0f));
    }

    @Test
    public void aMissingAssetOrPoolGivesMinusOne() {
        int pool = SoundBackendSoundPool.createSoundPool(1);
        try {
            // A second pool is created and must get a handle different from the first.
            assertNotEquals(pool, SoundBackendSoundPool.createSoundPool(1));
            assertEquals(-1, SoundBackendSoundPool.loadFromAsset("missing.wav", pool));
            // A pool handle that was never created refuses the load.
            assertEquals(-1, SoundBackendSoundPool.loadFromAsset("beep.wav", pool + 100));
        } finally {
            SoundBackendSoundPool.deleteSoundPool(pool);
            SoundBackendSoundPool.deleteSoundPool(pool + 1);
        }
    }
}
