/*
 * Adapts any servlet response into a ResponseContext by wrapping it and passing every call through
 * to the wrapped response.
 */
package com.sydanex.framework.web.context;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public final class DefaultResponseContext extends HttpServletResponseWrapper
        implements ResponseContext {
    public DefaultResponseContext(HttpServletResponse response) {
        super(response);
    }
}
