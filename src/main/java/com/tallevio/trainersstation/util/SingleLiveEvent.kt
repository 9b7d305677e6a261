package com.tallevio.trainersstation.util

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Live data that hands each new value to its observer once, so a result is not handled again when
 * the screen is recreated.
 */
class SingleLiveEvent<T> : MutableLiveData<T>() {
    /**
     * One flag is shared by all observers, so only the first to run receives a value.
     */
    private val pending = AtomicBoolean(false)

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner, Observer { value ->
            if (pending.compareAndSet(true, false)) observer.onChanged(value)
        })
    }

    @MainThread
    override fun setValue(value: T?) {
        // The flag is set before super so the wrapper sees it when the value is dispatched.
        pending.set(true)
        super.setValue(value)
    }
}
