package elements;

import java.util.HashMap;
import java.util.Map;

import variables.Variable;

// Stand-in for the fancy-icon engine's screen element: it holds the variables declared for it and
// finds them by name.
public class ScreenElement {
    private final Map<String, Variable> variables = new HashMap<>();

    public void addVariable(Variable variable) {
        variables.put(variable.name, variable);
    }

    public Variable findVariable(String name) {
        return variables.get(name);
    }
}
