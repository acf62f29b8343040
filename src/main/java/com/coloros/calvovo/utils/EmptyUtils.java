/*
 * Declares a final class in this package with no fields or methods.
 */
package com.coloros.calvovo.utils;

public final class EmptyUtils {
}
