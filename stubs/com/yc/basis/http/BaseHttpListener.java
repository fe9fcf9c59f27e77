// Stand-in for the maker's base library com.yc.basis (not served here): http.BaseHttpListener.
package com.yc.basis.http;

/** Answer of a request: success with its result, or error with a message to show. */
public interface BaseHttpListener {
    void success(Object baseEntity);

    void error(String msg);
}
