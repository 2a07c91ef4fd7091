/*
 * Callback for a permission check's outcome and whether the default list was used.
 */
package com.pelmera.etsvoca2018;

public interface PermissionResponse {

    void Permission(boolean result, boolean isPermission);
    
}
