package com.gun0912.tedpermission;

import java.util.List;

/**
 * Stand-in for PermissionListener of the TedPermission library (com.gun0912.tedpermission),
 * whose with(context) API is not served; only the members Permission uses.
 */
public interface PermissionListener {

    void onPermissionGranted();

    void onPermissionDenied(List<String> deniedPermissions);
}
