package com.coloros.calvovo.view.others;

import com.coloros.calvovo.models.beans.EntryBean;
import com.coloros.calvovo.utils.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The center dispatcher for view action change.
 */
public class ViewActionDispatcher {

    private static final ViewActionDispatcher INSTANCE = new ViewActionDispatcher();

    public static ViewActionDispatcher getInstance() {
        return INSTANCE;
    }

    private final List<OnActionListener> mListeners = new ArrayList<>();

    private boolean mIsActionChangeEnabled = false;

    private int mAction;


    /**
     * Disable the action change.
     */
    public void destroy() {
        // This only clears the flag; registered listeners stay attached.
        mIsActionChangeEnabled = false;
    }

    /**
     * Add outer listener for action.
     */
    public void addListener(OnActionListener listener) {
        mListeners.add(listener);
    }

    /**
     * Remove the action listener add before.
     */
    public void removeListener(OnActionListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Notify the registered listener for event action.
     *
     * @param newAction new event action value.
     */
    public void notifyChange(final int newAction, final Object data) {
        EventBus.post(new Runnable() {
            @Override
            public void run() {
                // mAction is set inside the posted runnable, so getAction returns the new value
                // only once EventBus runs it.
                mAction = newAction;
                mListeners.forEach(listener -> listener.onChange(newAction,
                        data));
                // Listeners are notified before the bean hook runs, and a null hook skips only the
                // hook call.
                if (data instanceof EntryBean) {
                    EntryBean bean = (EntryBean) data;
                    if (bean.getHook() == null) {
                        return;
                    }
                    if (bean.isDisplayed()) {
                        bean.getHook().onAdd();
                    } else {
                        bean.getHook().onDelete();
                    }
                }
            }
        });
    }

    /**
     * Notify the registered listeners to remove bean.
     *
     * @param data removing data
     */
    public void notifyRemove(Object data) {
        // Unlike notifyChange, this runs on the caller's thread without EventBus, and each
        // listener's boolean result is ignored.
        mListeners.forEach(listener -> listener.onRemove(data));
    }

    /**
     * If change of action is enabled to dispatch.
     *
     * @return If enabled the action change.
     */
    public boolean isActionChangeEnabled() {
        return mIsActionChangeEnabled;
    }

    /**
     * Enable the action change.
     */
    public void enableActionChange() {
        mIsActionChangeEnabled = true;
    }

    public int getAction() {
        return mAction;
    }

    public interface OnActionListener {
        void onChange(int action, Object data);

        default boolean onRemove(Object data) {
            return false;
        }
    }
}
