/*
 * Handles servlet session lifecycle events: nothing happens on creation, and on destruction the
 * event's session is invalidated.
 */
package com.sydanex.framework.web.listener;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * Session 状态监听类
 *
 */
public class FrameworkWebSessionListener implements HttpSessionListener {


	/**
	 * Session 创建时操作
	 */
    public void sessionCreated(HttpSessionEvent se) {

    }

    /**
   	 *Session 销毁时操作
     */
    public void sessionDestroyed(HttpSessionEvent se) {
        HttpSession session = se.getSession();
        // Any exception from invalidation is printed and swallowed, so session teardown continues
        // without rethrowing.
        try {
			session.invalidate();
			session = null;
		}catch(Exception e){
			e.printStackTrace();
		}
    }
}
