package com.norroria.helpers;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * Checks the permissions of permissionMap, keyed by request code: granted ones are reported to the
 * callback at once, the others are requested from the activity under their request code, one at a
 * time, as Android answers one request at a time.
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

    private final ArrayDeque<Map.Entry<Integer, PermissionModel>> pendingRequests = new ArrayDeque<>();

    private Integer requestedCode;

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
        pendingRequests.clear();
        for (Map.Entry<Integer, PermissionModel> entry : permissionMap.entrySet()) {
            String permission = entry.getValue().getPermission();
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                if (callback != null) {
                    callback.onPermissionResult(entry.getKey(), true);
                }
            } else {
                pendingRequests.add(entry);
            }
        }
        requestNextPermission();
    }

    /**
     * The activity hands on each answer; the answer to this helper's request lets the next waiting
     * permission be requested.
     */
    public void onRequestPermissionsResult(int requestCode) {
        if (requestedCode != null && requestedCode == requestCode) {
            requestNextPermission();
        }
    }

    private void requestNextPermission() {
        Map.Entry<Integer, PermissionModel> entry = pendingRequests.poll();
        requestedCode = entry == null ? null : entry.getKey();
        if (entry != null) {
            ActivityCompat.requestPermissions(activity, new String[]{entry.getValue().getPermission()}, entry.getKey());
        }
    }
}
