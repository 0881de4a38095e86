// Stand-in for the XXPermissions library (not served here): reports the real grant state, shows no dialog.
package com.hjq.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {

    private final Fragment fragment;
    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Fragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    public static XXPermissions with(Fragment fragment) {
        return new XXPermissions(fragment, null);
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(null, context);
    }

    public XXPermissions permission(String... permissions) {
        if (permissions != null) {
            return permission(Arrays.asList(permissions));
        }
        return this;
    }

    public XXPermissions permission(List<String> permissions) {
        if (permissions != null) {
            for (String permission : permissions) {
                if (permission != null && !this.permissions.contains(permission)) {
                    this.permissions.add(permission);
                }
            }
        }
        return this;
    }

    public void request(OnPermissionCallback callback) {
        Context ctx = fragment != null ? fragment.requireContext() : context;
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                denied.add(permission);
            }
        }
        if (callback == null) {
            return;
        }
        if (!granted.isEmpty()) {
            callback.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            // doNotAskAgain is always false here; the library sets it when a permission has been
            // permanently refused.
            callback.onDenied(denied, false);
        }
    }
}
