/*
 * Tells whether the app holds the Android permissions that each ad feature needs. Each check runs
 * on first use and its answer is cached in a nullable Boolean field for the life of the instance.
 * hasPermission picks the check by feature, so a permission granted or revoked after its first
 * check is not seen by the same instance.
 */
package com.bellemex.internal.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.bellemex.internal.mraid.MraidBridge.Feature;

public class PermissionChecker {

    private Context context;

    /**
     * null means not checked yet; after the first check the field holds the answer that every
     * later call returns.
     */
    private Boolean smsPermission;

    private Boolean phonePermission;

    private Boolean calendarPermission;

    private Boolean storagePermission;

    private Boolean inlineVideoPermission;

    public PermissionChecker(Context context) {
        this.context = context;
    }

    public boolean hasPermission(Feature feature) {

        boolean permission = false;
        // A feature with no case here leaves permission false.
        switch (feature) {
        case SMS:
            permission = hasSmsPermission();
            break;
        case PHONE:
            permission = hasPhonePermission();
            break;
        case CALENDAR:
            permission = hasCalendarPermission();
            break;
        case STORE_PICTURE:
            permission = hasStoragePermission();
            break;
        case INLINE_VIDEO:
            permission = hasInlineVideoPermission();
            break;

        }

        return permission;
    }

    private boolean hasSmsPermission() {

        if (smsPermission == null) {
            // checkCallingOrSelfPermission also counts a permission held by the process calling in
            // through IPC.
            smsPermission = context.checkCallingOrSelfPermission(Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED;
        }

        return smsPermission;
    }

    private boolean hasPhonePermission() {

        if (phonePermission == null) {
            phonePermission = context.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
        }

        return phonePermission;
    }

    private boolean hasCalendarPermission() {

        if (calendarPermission == null) {
            int writePermission = context.checkCallingOrSelfPermission(Manifest.permission.WRITE_CALENDAR);
            int readPermission = context.checkCallingOrSelfPermission(Manifest.permission.READ_CALENDAR);
            // Both read and write must be granted; either one alone gives false.
            calendarPermission = writePermission == PackageManager.PERMISSION_GRANTED
                    && readPermission == PackageManager.PERMISSION_GRANTED;
        }

        return calendarPermission;
    }

    private boolean hasStoragePermission() {

        if (storagePermission == null) {
            storagePermission = context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }

        return storagePermission;
    }

    private boolean hasInlineVideoPermission() {

        if (inlineVideoPermission == null) {
            // No permission is checked for inline video; the answer is always false.
            inlineVideoPermission = false;
        }

        return inlineVideoPermission;
    }
}
