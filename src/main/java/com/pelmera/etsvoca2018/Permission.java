/*
 * Runtime permission check built on TedPermission that reports back through PermissionResponse.
 * The constructor saves a default permission list. checkPermission asks for either that list or a
 * given one on API 23 and up; on older versions it reports granted at once. The callback gets the
 * outcome and the isDefaultPermission flag from the latest call, and isPermission() checks the
 * default list without asking the user.
 */
package com.pelmera.etsvoca2018;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.util.List;

public class Permission {

    Context context;
    public String[] DefaultPermission;
    PermissionResponse permissionResponse;
    public boolean isPermission = false;

    public Permission(Context con, String[] permission, final PermissionResponse permissionResponse) {

        this.context = con;
        this.permissionResponse = permissionResponse;

        if(DefaultPermission == null){
            DefaultPermission = permission;
        }

    }

    /**
     * Echoes the isPermission field as set by the most recent checkPermission call, so the caller
     * knows which list the result covers.
     */
    PermissionListener permissionlistener = new PermissionListener() {

        @Override
        public void onPermissionGranted() {
            permissionResponse.Permission(true, isPermission);
        }

        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {
            permissionResponse.Permission(false, isPermission);
        }


    };

    public void checkPermission(String[] _Permission, boolean isDefaultPermission) throws Exception {

        // Saved here because the listener reads it later, when the user answers.
        isPermission = isDefaultPermission;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TedPermission.with(context)
                    .setPermissionListener(permissionlistener)
                    .setDeniedMessage("\uc774 \uc571\uc758 \uad8c\ud55c\uc744 \uac70\ubd80\uc2dc \uc11c\ube44\uc2a4\ub97c \uc0ac\uc6a9\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.\n[\uc124\uc815] > [\uc5b4\ud50c\ub808\ucf00\uc774\uc158] \uad8c\ud55c \uc124\uc815\uc744 \ubd80\ud0c1\ub4dc\ub9bd\ub2c8\ub2e4.")
                    .setPermissions(isDefaultPermission ? DefaultPermission : _Permission)
                    .check();
        } else {
            // Below API 23 there is no runtime prompt, so success is reported at once.
            permissionResponse.Permission(true, isDefaultPermission);
        }
    }

    public boolean isPermission() {
        // Returns false as soon as any default permission is denied.
        for (int i = 0; i < DefaultPermission.length; i++) {
            // An empty array counts as all granted.
            if (ContextCompat.checkSelfPermission(context, DefaultPermission[i]) == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }

        return true;
    }
}
