// Stand-in for RxPermissions: asks for runtime permissions through the activity's own permission request (its activity result registry) and emits once whether all of them were granted.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;

/**
 * Emits one Boolean per subscription: true at once when all permissions are held; otherwise it
 * registers a one-off launcher under a fresh registry key, asks, unregisters on the answer and
 * emits whether each permission was granted.
 */
public class RxPermissions {
    private static final AtomicInteger requests = new AtomicInteger();
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    /** true at once when all are held; otherwise asks, and emits the user's answer. */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(emitter -> {
            if (held(permissions)) {
                emitter.onNext(true);
                emitter.onComplete();
                return;
            }
            AtomicReference<ActivityResultLauncher<String[]>> launcher = new AtomicReference<>();
            launcher.set(activity.getActivityResultRegistry().register("rxpermissions#" + requests.incrementAndGet(),
                    new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> result) -> {
                        launcher.get().unregister();
                        boolean all = true;
                        for (String p : permissions) {
                            all &= Boolean.TRUE.equals(result.get(p));
                        }
                        emitter.onNext(all);
                        emitter.onComplete();
                    }));
            launcher.get().launch(permissions);
        });
    }

    private boolean held(String[] permissions) {
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
