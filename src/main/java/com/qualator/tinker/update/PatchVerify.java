package com.qualator.tinker.update;

/**
 * Probe read by PatchManager.isPatchVerified: false in the installed app; a patch whose dex
 * carries this class with success = true shows that the patched dex is the one running.
 */
public class PatchVerify {
    public static boolean success = false;
}
