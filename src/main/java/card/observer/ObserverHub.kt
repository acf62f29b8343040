/*
 * Abstract card observer that keeps a list of other observers; addObserver appends them in call
 * order and allows duplicates.
 */
package card.observer

import com.oplus.pantanal.seedling.observer.ISeedlingCardObserver

abstract class ObserverHub : ISeedlingCardObserver {
    val observers: MutableList<ISeedlingCardObserver> = mutableListOf()

    fun addObserver(observer: ISeedlingCardObserver) {
        observers.add(observer)
    }

}
