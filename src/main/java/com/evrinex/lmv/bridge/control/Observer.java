/*
 * Generic listener registry for subclassing: register ignores null and equal duplicates,
 * unregister removes one match, and subclasses notify by iterating getObservers.
 */
package com.evrinex.lmv.bridge.control;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the listeners of a web viewer controller. A listener registered twice is kept once.
 * getObservers gives a list a listener may unregister from while it is being notified.
 */
public class Observer<T> {

    /**
     * Copy-on-write: an iteration sees a snapshot, so changes made during notification apply from
     * the next round.
     */
    private final List<T> mObservers = new CopyOnWriteArrayList<T>();

    public void register(T observer) {
        if (observer != null && !mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void unregister(T observer) {
        mObservers.remove(observer);
    }

    protected List<T> getObservers() {
        return mObservers;
    }
}
