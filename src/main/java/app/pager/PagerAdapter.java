package app.pager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
    /**
     * Holds the single pager observer set by setViewPagerObserver; other listeners register
     * through observable.
     */
    public DataSetObserver observer;
    public DataSetObservable observable = new DataSetObservable();

    public abstract void finishUpdate(ViewGroup container);

    public abstract int getCount();

    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract boolean isViewFromObject(View view, Object object);

    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public abstract void startUpdate(ViewGroup container);

    public int getItemPosition(Object object) {
        return -1;
    }

    /**
     * A page takes the full width by default.
     */
    public float getPageWidth(int position) {
        return 1.f;
    }

    public CharSequence getPageTitle(int position) {
        return null;
    }

    public abstract void setPrimaryItem(ViewGroup container, int position, Object object);

    public abstract Parcelable saveState();

    public abstract void restoreState(Parcelable state, ClassLoader loader);

    /**
     * Register an observer to receive callbacks related to the adapter's data changing.
     *
     * @param observer The {@link DataSetObserver} which will receive callbacks.
     */
    public void registerDataSetObserver(DataSetObserver observer) {
        // observable is created with the adapter; a subclass may assign its own.
        this.observable.registerObserver(observer);
    }

    /**
     * Unregister an observer from callbacks related to the adapter's data changing.
     *
     * @param observer The {@link DataSetObserver} which will be unregistered.
     */
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Uses the same observable as registration.
        this.observable.unregisterObserver(observer);
    }
    public void setViewPagerObserver(DataSetObserver observer) {
        // Locks the adapter so observer changes are ordered with other code that synchronizes on
        // it.
        synchronized (this) {
            this.observer = observer;
        }
    }
}
