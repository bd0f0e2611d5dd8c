/* Stand-in for XXPermissions' com.hjq.permissions.Permission (not served): permission groups. */
package com.hjq.permissions;

public final class Permission {
    private Permission() {
    }

    /**
     * Only two groups here; XXPermissions defines many more.
     */
    public static final class Group {
        private Group() {
        }

        public static final String[] STORAGE = {
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"};

        public static final String[] LOCATION = {
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION"};
    }
}
