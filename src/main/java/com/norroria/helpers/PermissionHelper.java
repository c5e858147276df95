package com.norroria.helpers;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * Checks the permissions of permissionMap, keyed by request code: granted ones are reported to the
 * callback at once, the others are requested from the activity under their request code.
 */
public class PermissionHelper {

    public interface PermissionCallback {
        void onPermissionResult(int requestCode, boolean isGranted);
    }

    public static class PermissionModel {
        private final String permission;

        public PermissionModel(String permission) {
            this.permission = permission;
        }

        public String getPermission() {
            return permission;
        }
    }

    private final Activity activity;

    private Map<Integer, PermissionModel> permissionMap = new HashMap<>();

    private PermissionCallback callback;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public Map<Integer, PermissionModel> getPermissionMap() {
        return permissionMap;
    }

    public void setPermissionMap(Map<Integer, PermissionModel> permissionMap) {
        this.permissionMap = permissionMap;
    }

    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    public void startCheckingPermission() {
        for (Map.Entry<Integer, PermissionModel> entry : permissionMap.entrySet()) {
            String permission = entry.getValue().getPermission();
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                if (callback != null) {
                    callback.onPermissionResult(entry.getKey(), true);
                }
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{permission}, entry.getKey());
            }
        }
    }
}
