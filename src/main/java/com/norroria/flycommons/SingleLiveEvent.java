/*
 * Makes LiveData hand each set value to an observer only once: setValue raises a pending flag, and
 * the wrapper around every registered observer clears it before forwarding. When an observer
 * re-attaches and LiveData replays the current value, the flag is already false, so the old value
 * is not sent again.
 */
package com.norroria.flycommons;

import android.util.Log;

import androidx.annotation.Keep;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public final class SingleLiveEvent<T> extends MutableLiveData<T> {

    public static final class Companion {
        private Companion() {
        }
    }

    public static final Companion Companion = new Companion();

    private static final String TAG = "SingleLiveEvent";
    /**
     * All observers share one flag, so after a set only the first wrapper to run forwards the
     * value.
     */
    private final AtomicBoolean pending = new AtomicBoolean(false);

    public SingleLiveEvent() {
    }

    public final void call() {
        // A null value still raises the flag, so observers receive the null once.
        setValue(null);
    }

    @Override
    public void observe(LifecycleOwner owner, final Observer observer) {
        if (hasActiveObservers()) {
            Log.w(TAG, "Multiple observers registered but only one will be notified of changes.");
        }
        super.observe(owner, new Observer() {
            @Override
            public final void onChanged(Object obj) {
                // Deliver only once per value set
                if (pending.compareAndSet(true, false)) {
                    observer.onChanged((T) obj);
                }
            }
        });
    }

    @Override
    public void setValue(T value) {
        pending.set(true);
        super.setValue(value);
    }
}
