package com.qualator.share;

import android.support.v4.content.FileProvider;

/** Hands the shared pictures (cache folder share/) to the target app; authority <package>.share. */
public class ShareFileProvider extends FileProvider {
}
