// Stand-in for the voice skill SDK's keep marker.
package com.oplus.ovoiceskillservice;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface KeepNotProguardClass {
}
