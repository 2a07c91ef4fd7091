package com.gun0912.tedpermission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Stand-in for TedPermission of the TedPermission library (com.gun0912.tedpermission), whose
 * with(context) API is not served; only the members Permission uses. check() asks the context
 * for each permission: all held reports granted, otherwise the denied message is shown as a
 * toast and the missing ones are reported denied.
 */
public class TedPermission {

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private Context context;
        private PermissionListener listener;
        private CharSequence deniedMessage;
        private String[] permissions;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setDeniedMessage(CharSequence deniedMessage) {
            this.deniedMessage = deniedMessage;
            return this;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public void check() {
            ArrayList<String> denied = new ArrayList<String>();
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                    denied.add(permission);
            }

            if (denied.isEmpty()) {
                listener.onPermissionGranted();
            } else {
                // 거부 안내 (the library shows a dialog here)
                Toast.makeText(context, deniedMessage, Toast.LENGTH_LONG).show();
                listener.onPermissionDenied(denied);
            }
        }
    }
}
