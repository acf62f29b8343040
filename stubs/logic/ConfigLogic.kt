// Stand-in for the config SDK's task interface (one-segment package "logic"): a step that turns
// its input into an output when run.
package logic

interface ConfigLogic<I, O> {
    fun run(): O
}
