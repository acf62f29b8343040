package com.heytap.taphttp.env;

// Stand-in for the vendor http library's host table; the track upload only checks that the
// release host entry exists.
public class SnakeHost {
    public static final String HOST_RLS = "127.0.0.1";
}
