// Stand-in for the vendor IPC framework's call entry (com.oplus.epona, shrunk name c_2):
// n(request) makes a call that a() runs in this process; g() is the context given to KeyFilter.init.
// Known targets: android.content.Context startActivity / startActivityAsUser.
package com.oplus.epona;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.UserHandle;

public final class c_2 {
    private c_2() {
    }

    public static Context g() {
        return KeyFilter.getContext();
    }

    public static Call n(Request request) {
        return new Call(request);
    }

    public static final class Call {
        private final Request mRequest;

        Call(Request request) {
            mRequest = request;
        }

        public f_2 a() {
            Context context = g();
            if (context == null) {
                return new f_2(false, "epona not initialized");
            }
            if (!"android.content.Context".equals(mRequest.getComponentName())) {
                return new f_2(false, "no provider for " + mRequest.getComponentName());
            }
            Bundle b = mRequest.getBundle();
            try {
                switch (mRequest.getActionName()) {
                    case "startActivity":
                        context.startActivity((Intent) b.getParcelable("intent"));
                        return new f_2(true, "");
                    case "startActivityAsUser":
                        context.startActivityAsUser((Intent) b.getParcelable("Intent"), b.getBundle("Bundle"),
                                (UserHandle) b.getParcelable("UserHandle"));
                        return new f_2(true, "");
                    default:
                        return new f_2(false, "no action " + mRequest.getActionName());
                }
            } catch (RuntimeException e) {
                return new f_2(false, String.valueOf(e));
            }
        }
    }
}
