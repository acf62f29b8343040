/*
 * Contract for a container with init and destroy lifecycle calls.
 */
package com.coloros.calvovo;

public interface ICalvoVoContainer {
    void init();
    void destroy();
}
