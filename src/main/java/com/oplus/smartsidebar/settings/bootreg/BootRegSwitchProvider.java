package com.oplus.smartsidebar.settings.bootreg;

import com.oplus.settingstilelib.application.SwitchesProvider;

import java.util.ArrayList;
import java.util.List;

import com.oplus.settingstilelib.switches.SwitchController;

public class BootRegSwitchProvider extends SwitchesProvider {
    /**
     * Returns a new list holding the side bar switch, built from this provider's context.
     */
    @Override
    public List<SwitchController> b() {
        List<SwitchController> list = new ArrayList<>();
        list.add(new SideBarSwitchController(getContext()));
        return list;
    }
}
