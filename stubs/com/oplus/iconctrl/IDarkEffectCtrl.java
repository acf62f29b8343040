package com.oplus.iconctrl;

// Stand-in for the icon engine's dark-effect control interface; IAppsFancyDrawable extends it and
// no caller uses its members.
public interface IDarkEffectCtrl {
}
