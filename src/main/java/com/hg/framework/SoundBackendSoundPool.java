/*
 * Keeps Android SoundPool instances in a static sparse array under integer handles, so callers
 * pass numbers instead of objects. createSoundPool must come first; its handle is then passed to
 * loadFromAsset, play, unload and finally deleteSoundPool. Each method does nothing for an unknown
 * handle, and those that return a value give -1.
 */
package com.hg.framework;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseArray;

import java.io.IOException;

/**
 * Class to wrap access to SoundPool class together with a index-number based container.
 */
public class SoundBackendSoundPool {

    /**
     * Last handle issued; it is pre-incremented, so the first pool gets 1 and a deleted handle is
     * not handed out again.
     */
    private static int sPoolIndex;

    private static SparseArray<SoundPool> sSoundPools;

    static {
        sPoolIndex = 0;
        sSoundPools = new SparseArray<SoundPool>();
    }

    public static int createSoundPool(int maxStreams) {
        sSoundPools.put(++sPoolIndex, new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0));
        return sPoolIndex;
    }

    public static void deleteSoundPool(int pool) {
        SoundPool soundPool = sSoundPools.get(pool);
        if (soundPool != null) {
            soundPool.release();
            sSoundPools.delete(pool);
        }
    }

    /**
     * Returns the sound id from SoundPool.load with priority 1, or -1 when the pool is unknown or
     * the asset cannot be opened. The descriptor is closed once load returns.
     */
    public static int loadFromAsset(String asset, int pool) {
        try {
            SoundPool soundPool = sSoundPools.get(pool);
            if (soundPool != null) {
                try (AssetFileDescriptor fileDescriptor
                        = FrameworkWrapper.getActivity().getAssets().openFd(asset)) {
                    return soundPool.load(fileDescriptor, 1);
                }
            }
        } catch (IOException e) {
            // ignore
        }
        return -1;
    }

    public static int play(int pool, int priority, int sound, float leftVolume, float rightVolume) {
        SoundPool soundPool = sSoundPools.get(pool);
        if (soundPool != null) {
            // Loop count 0 plays the sound once, at the normal rate of 1.0.
            return soundPool.play(sound, leftVolume, rightVolume, priority, 0, 1.0f);
        } else {
            return -1;
        }
    }

    public static void unload(int pool, int id) {
        SoundPool soundPool = sSoundPools.get(pool);
        if (soundPool != null) {
            soundPool.unload(id);
        }
    }

}
