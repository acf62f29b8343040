package com.oplus.pantanal.seedling.observer;

// Stand-in for the seedling card SDK's observer interface; the tree's ObserverHub only collects
// observers of this type.
public interface ISeedlingCardObserver {
}
