// Stand-in for RxLifecycle's components (com.trello:rxlifecycle-components 1.0), whose served build extends the
// old android.support classes: the same Fragment with its lifecycle as a stream, on AndroidX.
package com.trello.rxlifecycle.components.support;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.trello.rxlifecycle.LifecycleProvider;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.RxLifecycle;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.trello.rxlifecycle.android.RxLifecycleAndroid;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public abstract class RxFragment extends Fragment implements LifecycleProvider<FragmentEvent> {

    private final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();

    @Override
    public Observable<FragmentEvent> lifecycle() {
        return lifecycleSubject.asObservable();
    }

    @Override
    public <T> LifecycleTransformer<T> bindUntilEvent(FragmentEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @Override
    public <T> LifecycleTransformer<T> bindToLifecycle() {
        return RxLifecycleAndroid.bindFragment(lifecycleSubject);
    }

    @Override @CallSuper
    public void onAttach(Context context) { super.onAttach(context); lifecycleSubject.onNext(FragmentEvent.ATTACH); }

    @Override @CallSuper
    public void onCreate(@Nullable Bundle savedInstanceState) { super.onCreate(savedInstanceState); lifecycleSubject.onNext(FragmentEvent.CREATE); }

    @Override @CallSuper
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) { super.onViewCreated(view, savedInstanceState); lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW); }

    @Override @CallSuper
    public void onStart() { super.onStart(); lifecycleSubject.onNext(FragmentEvent.START); }

    @Override @CallSuper
    public void onResume() { super.onResume(); lifecycleSubject.onNext(FragmentEvent.RESUME); }

    @Override @CallSuper
    public void onPause() { lifecycleSubject.onNext(FragmentEvent.PAUSE); super.onPause(); }

    @Override @CallSuper
    public void onStop() { lifecycleSubject.onNext(FragmentEvent.STOP); super.onStop(); }

    @Override @CallSuper
    public void onDestroyView() { lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW); super.onDestroyView(); }

    @Override @CallSuper
    public void onDestroy() { lifecycleSubject.onNext(FragmentEvent.DESTROY); super.onDestroy(); }

    @Override @CallSuper
    public void onDetach() { lifecycleSubject.onNext(FragmentEvent.DETACH); super.onDetach(); }
}
