/*
 * Command built from an XML element's name and command attributes. bindVariable looks a variable
 * up by that name through the screen element, and refresh then refreshes it. Until bindVariable
 * has run, or if the lookup gives null, refresh does nothing.
 */
package com.oplus.fancyicon.command;

import elements.ScreenElement;
import org.w3c.dom.Element;
import variables.Variable;

public class VariableBinderCommand extends BaseCommand {
    public Variable variable;
    public Command command = Command.Invalid;
    public String variableName = null;

    public enum Command {
        Refresh,
        Invalid
    }

    public VariableBinderCommand(ScreenElement screenElement, Element element) {
        super(screenElement);
        this.screenElement = screenElement;
        this.variableName = element.getAttribute("name");
        // Any command value other than exactly "refresh", including an absent attribute, leaves
        // Command.Invalid, which refresh ignores.
        if (element.getAttribute("command").equals("refresh")) {
            this.command = Command.Refresh;
        }
    }

    @Override // com.oplus.fancyicon.command.BaseCommand
    public void refresh() {
        Variable variable = this.variable;
        if (variable == null) {
            return;
        }
        switch (this.command) {
            case Refresh:
                variable.refresh();
                return;
            default:
                return;
        }
    }

    @Override // com.oplus.fancyicon.command.BaseCommand
    public void bindVariable() {
        // Each call repeats the lookup and replaces any previously bound variable.
        this.variable = this.screenElement.findVariable(this.variableName);
    }
}
