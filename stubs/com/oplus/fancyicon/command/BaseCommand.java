package com.oplus.fancyicon.command;

import elements.ScreenElement;

// Stand-in for the fancy-icon engine's command base: a command belongs to a screen element,
// binds its variables and refreshes them.
public abstract class BaseCommand {
    public ScreenElement screenElement;

    public BaseCommand(ScreenElement screenElement) {
        this.screenElement = screenElement;
    }

    public abstract void refresh();

    public abstract void bindVariable();
}
