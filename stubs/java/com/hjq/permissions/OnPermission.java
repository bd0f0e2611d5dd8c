/* Stand-in for XXPermissions' com.hjq.permissions.OnPermission (not served): the result of a request. */
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {
    /** At least one was granted: granted lists them, isAll says whether every one asked for was. */
    void hasPermission(List<String> granted, boolean isAll);

    /** None was granted: quick is true when the user chose not to be asked again for one of them. */
    void noPermission(List<String> denied, boolean quick);
}
