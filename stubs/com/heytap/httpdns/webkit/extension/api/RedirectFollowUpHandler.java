package com.heytap.httpdns.webkit.extension.api;

// Stand-in for the web-view http-dns extension's RedirectFollowUpHandler hook interface; the tree's
// implementation only holds the network centre.
public interface RedirectFollowUpHandler {
}
