/* Stand-in for XXPermissions (com.hjq.permissions.XXPermissions, not served): runtime permissions over
 * Android's own API. Checks use ContextCompat.checkSelfPermission; a request adds a headless support
 * Fragment to the activity that calls requestPermissions and reports onRequestPermissionsResult. */
package com.hjq.permissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class XXPermissions {
    private final FragmentActivity activity;
    private final Set<String> permissions = new LinkedHashSet<>();

    private XXPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(FragmentActivity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... names) {
        permissions.addAll(Arrays.asList(names));
        return this;
    }

    public XXPermissions permission(String[]... groups) {
        for (String[] group : groups) {
            permissions.addAll(Arrays.asList(group));
        }
        return this;
    }

    /** Asks for the permissions not yet granted; the answer goes to call. */
    public void request(OnPermission call) {
        if (permissions.isEmpty()) {
            throw new IllegalArgumentException("no permission to request");
        }
        List<String> all = new ArrayList<>(permissions);
        if (denied(activity, all).isEmpty()) {
            call.hasPermission(all, true);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        Bundle args = new Bundle();
        args.putStringArray(RequestFragment.PERMISSIONS, all.toArray(new String[0]));
        fragment.setArguments(args);
        fragment.call = call;
        FragmentManager fm = activity.getSupportFragmentManager();
        fm.beginTransaction().add(fragment, RequestFragment.TAG + System.identityHashCode(fragment))
                .commitAllowingStateLoss();
    }

    /** Whether every permission of every group is granted. */
    public static boolean isHasPermission(Context context, String[]... groups) {
        List<String> all = new ArrayList<>();
        for (String[] group : groups) {
            all.addAll(Arrays.asList(group));
        }
        return denied(context, all).isEmpty();
    }

    /** Opens this app's page in the system settings, where its permissions can be changed. */
    public static void gotoPermissionSettings(Context context, boolean newTask) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    static List<String> denied(Context context, List<String> names) {
        List<String> out = new ArrayList<>();
        for (String name : names) {
            if (ContextCompat.checkSelfPermission(context, name) != PackageManager.PERMISSION_GRANTED) {
                out.add(name);
            }
        }
        return out;
    }

    /** Headless fragment: one request, then it removes itself. */
    public static final class RequestFragment extends Fragment {
        static final String TAG = "XXPermissions.request.";
        static final String PERMISSIONS = "permissions";
        private static final int REQUEST_CODE = 0x5a;

        OnPermission call;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (call == null) {
                // recreated by the system after the requester went away: nobody to answer
                remove();
                return;
            }
            String[] names = getArguments().getStringArray(PERMISSIONS);
            requestPermissions(names, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] results) {
            if (requestCode != REQUEST_CODE || call == null) {
                return;
            }
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < names.length; i++) {
                if (i < results.length && results[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(names[i]);
                } else {
                    denied.add(names[i]);
                }
            }
            if (names.length == 0) {
                // the request was interrupted: nothing was granted
                denied.addAll(Arrays.asList(getArguments().getStringArray(PERMISSIONS)));
            }
            OnPermission answer = call;
            call = null;
            if (!granted.isEmpty()) {
                // a partial grant is reported once, as a grant that is not all
                answer.hasPermission(granted, denied.isEmpty());
            } else {
                boolean quick = false;
                for (String name : denied) {
                    // denied with "don't ask again": the system no longer offers a rationale
                    if (!shouldShowRequestPermissionRationale(name)) {
                        quick = true;
                        break;
                    }
                }
                answer.noPermission(denied, quick);
            }
            remove();
        }

        private void remove() {
            FragmentManager fm = getFragmentManager();
            if (fm != null) {
                fm.beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
