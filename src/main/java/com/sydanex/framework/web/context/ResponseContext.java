/*
 * Marks a servlet response as the framework's per-request response context.
 */
package com.sydanex.framework.web.context;

import javax.servlet.http.HttpServletResponse;

public interface ResponseContext extends HttpServletResponse{

}
