/*
 * Contract for an icon drawable that adds scale and translate state, pause, resume and cleanup
 * hooks for itself and its thread, a disabled-with-alpha state and a work flag per view id to
 * IDarkEffectCtrl.
 */
package com.oplus.iconctrl;

public interface IAppsFancyDrawable extends IDarkEffectCtrl {

    float getScaleX();

    float getScaleY();

    int getTranslateX();

    int getTranslateY();

    void onCleanUp();

    void onPause();

    void onPauseThread();

    void onResume();

    void onResumeThread();

    void setIsDisabled(boolean disabled, float alpha);
    
    void setScale(float sx, float sy, float px, float py);

    void setTranslate(int x, int y);

    void setWorkFlag(boolean enable, int viewId);
}
