package variables;

// Stand-in for the fancy-icon engine's expression variable: it has a value source and counts how
// often it was refreshed from it.
public class Variable {
    public final String name;
    private int refreshCount;

    public Variable(String name) {
        this.name = name;
    }

    public void refresh() {
        refreshCount++;
    }
}
