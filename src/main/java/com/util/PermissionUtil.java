package com.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.MaApplication;

/**
 * Checks, without asking, whether a permission a feature needs is granted.
 */
public class PermissionUtil {

    /**
     * Whether the app may record audio (talkback).
     */
    public static boolean isHasAudioPermission() {
        return ContextCompat.checkSelfPermission(MaApplication.getContext(), Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Whether the app may write to external storage (screenshots, recordings).
     */
    public static boolean isHasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
