// Stand-in for RxLifecycle's components (com.trello:rxlifecycle-components 1.0), whose served build extends the
// old android.support classes: the same AppCompatActivity with its lifecycle as a stream, on AndroidX.
package com.trello.rxlifecycle.components.support;

import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.trello.rxlifecycle.LifecycleProvider;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.RxLifecycle;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.trello.rxlifecycle.android.RxLifecycleAndroid;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public abstract class RxAppCompatActivity extends AppCompatActivity implements LifecycleProvider<ActivityEvent> {

    private final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();

    @Override
    public Observable<ActivityEvent> lifecycle() {
        return lifecycleSubject.asObservable();
    }

    @Override
    public <T> LifecycleTransformer<T> bindUntilEvent(ActivityEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @Override
    public <T> LifecycleTransformer<T> bindToLifecycle() {
        return RxLifecycleAndroid.bindActivity(lifecycleSubject);
    }

    @Override @CallSuper
    protected void onCreate(@Nullable Bundle savedInstanceState) { super.onCreate(savedInstanceState); lifecycleSubject.onNext(ActivityEvent.CREATE); }

    @Override @CallSuper
    protected void onStart() { super.onStart(); lifecycleSubject.onNext(ActivityEvent.START); }

    @Override @CallSuper
    protected void onResume() { super.onResume(); lifecycleSubject.onNext(ActivityEvent.RESUME); }

    @Override @CallSuper
    protected void onPause() { lifecycleSubject.onNext(ActivityEvent.PAUSE); super.onPause(); }

    @Override @CallSuper
    protected void onStop() { lifecycleSubject.onNext(ActivityEvent.STOP); super.onStop(); }

    @Override @CallSuper
    protected void onDestroy() { lifecycleSubject.onNext(ActivityEvent.DESTROY); super.onDestroy(); }
}
