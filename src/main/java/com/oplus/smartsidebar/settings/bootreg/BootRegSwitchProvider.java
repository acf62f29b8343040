package com.oplus.smartsidebar.settings.bootreg;

import com.oplus.settingstilelib.application.SwitchesProvider;

import java.util.ArrayList;
import java.util.List;

import t9.g_2;
import va.a_2;

public class BootRegSwitchProvider extends SwitchesProvider {
    /**
     * Returns a new list holding one a_2 built from this provider's context.
     */
    @Override
    public List<g_2> b() {
        List<g_2> list = new ArrayList<>();
        list.add(new a_2(getContext()));
        return list;
    }
}
