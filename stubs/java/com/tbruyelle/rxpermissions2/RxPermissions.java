// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2), which is not served. It asks the platform: permissions
// already granted are answered at once, the others are requested with Fragment.requestPermissions from a headless
// fragment and answered from its result.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class RxPermissions {
    private static final String TAG = "RxPermissionsStandIn";

    private final FragmentActivity activity;
    private final Fragment fragment;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public RxPermissions(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    /** Emits true once when every permission is granted, else false. */
    public Observable<Boolean> request(String... permissions) {
        return requestEach(permissions).all(permission -> permission.granted).toObservable();
    }

    /** Emits one Permission per name, in the order given, then completes. */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.create(emitter -> {
            FragmentActivity host = fragment != null ? fragment.getActivity() : activity;
            List<String> missing = new ArrayList<>();
            for (String name : permissions) {
                if (ContextCompat.checkSelfPermission(host, name) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(name);
                }
            }
            if (missing.isEmpty()) {
                for (String name : permissions) {
                    emitter.onNext(new Permission(name, true, false));
                }
                emitter.onComplete();
                return;
            }
            // Fragments are added and asked on the main thread, whatever thread subscribes.
            new Handler(Looper.getMainLooper()).post(() -> {
                RequestFragment request = new RequestFragment();
                request.permissions = permissions;
                request.emitter = emitter;
                FragmentManager manager = host.getSupportFragmentManager();
                manager.beginTransaction().add(request, TAG).commitNowAllowingStateLoss();
                request.requestPermissions(missing.toArray(new String[0]), RequestFragment.REQUEST_CODE);
            });
        });
    }

    /** Headless fragment that receives the platform's answer to one request, then removes itself. */
    public static class RequestFragment extends Fragment {
        static final int REQUEST_CODE = 42;

        String[] permissions;
        ObservableEmitter<Permission> emitter;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] asked, int[] grantResults) {
            if (requestCode != REQUEST_CODE || emitter == null) {
                return;
            }
            for (String name : permissions) {
                boolean granted = ContextCompat.checkSelfPermission(getActivity(), name) == PackageManager.PERMISSION_GRANTED;
                for (int i = 0; i < asked.length && i < grantResults.length; i++) {
                    if (asked[i].equals(name)) {
                        granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    }
                }
                emitter.onNext(new Permission(name, granted, !granted && shouldShowRequestPermissionRationale(name)));
            }
            emitter.onComplete();
            emitter = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
