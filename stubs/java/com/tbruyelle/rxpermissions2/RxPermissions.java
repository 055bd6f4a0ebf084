// Stand-in for RxPermissions 2 (library not served): a small working replacement. Checks go
// through ContextCompat.checkSelfPermission; requests through a view-less child fragment of the
// given Fragment (RxPermissionsFragment, using Fragment.requestPermissions), so the answer comes
// back through the host activity's onRequestPermissionsResult as on a device. Results are
// emitted as RxJava 2 Observables: ensureEach gives one Permission per permission for each
// upstream item, request one Boolean (all granted).
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {
    private static final String TAG = "RxPermissions";

    private final Fragment fragment;

    public RxPermissions(Fragment fragment) {
        this.fragment = fragment;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(fragment.requireContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    public <T> ObservableTransformer<T, Permission> ensureEach(final String... permissions) {
        return new ObservableTransformer<T, Permission>() {
            @Override
            public ObservableSource<Permission> apply(Observable<T> upstream) {
                return upstream.flatMap(new Function<T, ObservableSource<Permission>>() {
                    @Override
                    public ObservableSource<Permission> apply(T trigger) {
                        return requestEach(permissions);
                    }
                });
            }
        };
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.defer(new Callable<ObservableSource<Permission>>() {
            @Override
            public ObservableSource<Permission> call() {
                return requestEach(permissions);
            }
        }).buffer(permissions.length).map(new Function<List<Permission>, Boolean>() {
            @Override
            public Boolean apply(List<Permission> results) {
                for (Permission p : results) {
                    if (!p.granted) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /**
     * With no permissions this concatenates nothing and completes, while RxPermissions throws
     * IllegalArgumentException for a request without permissions.
     */
    private Observable<Permission> requestEach(String... permissions) {
        List<Observable<Permission>> results = new ArrayList<Observable<Permission>>(permissions.length);
        List<String> toAsk = new ArrayList<String>();
        RxPermissionsFragment helper = null;
        for (String permission : permissions) {
            if (isGranted(permission)) {
                results.add(Observable.just(new Permission(permission, true, false)));
                continue;
            }
            if (helper == null) {
                helper = helper();
            }
            PublishSubject<Permission> subject = helper.getSubject(permission);
            if (subject == null) {
                subject = PublishSubject.create();
                helper.putSubject(permission, subject);
                toAsk.add(permission);
            }
            results.add(subject);
        }
        if (!toAsk.isEmpty()) {
            helper.request(toAsk.toArray(new String[0]));
        }
        return Observable.concat(results);
    }

    private RxPermissionsFragment helper() {
        FragmentManager manager = fragment.getChildFragmentManager();
        RxPermissionsFragment helper = (RxPermissionsFragment) manager.findFragmentByTag(TAG);
        if (helper == null) {
            helper = new RxPermissionsFragment();
            manager.beginTransaction().add(helper, TAG).commitNow();
        }
        return helper;
    }
}
