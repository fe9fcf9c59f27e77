// Stand-in for androidx.lifecycle's LifecycleRegistry (lifecycle-runtime is not served here), used
// by BasisBaseActivity to be a LifecycleOwner.
package com.yc.basis.base;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the owner's state and tells each LifecycleEventObserver about every event. An observer
 * added late first gets the up events that lead to the current state, as in LifecycleRegistry.
 */
class SimpleLifecycle extends Lifecycle {
    private final LifecycleOwner owner;
    private final List<LifecycleObserver> observers = new ArrayList<>();
    private State state = State.INITIALIZED;

    SimpleLifecycle(LifecycleOwner owner) {
        this.owner = owner;
    }

    void handle(Event event) {
        state = event.getTargetState();
        for (LifecycleObserver o : new ArrayList<>(observers)) {
            if (observers.contains(o) && o instanceof LifecycleEventObserver) {
                ((LifecycleEventObserver) o).onStateChanged(owner, event);
            }
        }
    }

    @Override
    public void addObserver(LifecycleObserver observer) {
        if (observers.contains(observer)) return;
        observers.add(observer);
        if (!(observer instanceof LifecycleEventObserver) || state == State.DESTROYED) return;
        State at = State.INITIALIZED;
        while (at.compareTo(state) < 0 && observers.contains(observer)) {
            Event up = Event.upFrom(at);
            ((LifecycleEventObserver) observer).onStateChanged(owner, up);
            at = up.getTargetState();
        }
    }

    @Override
    public void removeObserver(LifecycleObserver observer) {
        observers.remove(observer);
    }

    @Override
    public State getCurrentState() {
        return state;
    }
}
