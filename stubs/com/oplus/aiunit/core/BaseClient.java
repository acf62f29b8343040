package com.oplus.aiunit.core;

// Stand-in for the AI unit SDK's BaseClient, the base of a unit client with its input and output
// types. The clients in the tree only extend it.
public abstract class BaseClient<I, O> {
}
