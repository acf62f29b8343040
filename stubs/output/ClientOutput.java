package output;

// Stand-in for the AI unit SDK's client output type, used as a type argument of BaseClient.
public class ClientOutput {
}
