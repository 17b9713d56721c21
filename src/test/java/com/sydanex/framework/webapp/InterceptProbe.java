/*
 * Gives the interceptor tests marked methods whose handles and bodies append to the shared TRACE
 * list, so a test can read what ran and in which order. greet names the first and second before
 * handles and the last after handle. refused names stop first, which sets the result and returns
 * false. shout's after handle rewrites the result. ordered uses the com.acme.orders namespace,
 * where AcmeSecond's com.acme.* mark of the same name applies. Handles come both as methods of an
 * AbstractHandleFactory subclass and as IBeforeHandle classes.
 */
package com.sydanex.framework.webapp;

import com.sydanex.framework.interceptor.MethodInvokeContext;
import com.sydanex.framework.interceptor.annotation.AfterHandleMark;
import com.sydanex.framework.interceptor.annotation.BeforeHandleMark;
import com.sydanex.framework.interceptor.annotation.HandleNameSpace;
import com.sydanex.framework.interceptor.annotation.MethodMark;
import com.sydanex.framework.interceptor.handle.AbstractHandleFactory;
import com.sydanex.framework.interceptor.handle.IBeforeHandle;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.stereotype.Service;

/**
 * An application's bean with marked methods, and the handles they name; each step is written to TRACE.
 */
@Service
public class InterceptProbe {

	/**
	 * Nothing here clears the list, so a test must clear it before a run.
	 */
	public static final List<String> TRACE = new CopyOnWriteArrayList<>();

	@MethodMark(value = "greet", interceptable = true, beforeHandles = { "first", "second" }, afterHandles = { "last" })
	public String greet(String name) {
		TRACE.add("call");
		return "hello " + name;
	}

	@MethodMark(value = "refused", interceptable = true, beforeHandles = { "stop", "second" }, afterHandles = { "last" })
	public String refused(String name) {
		TRACE.add("call");
		return "hello " + name;
	}

	@MethodMark(value = "shout", interceptable = true, afterHandles = { "upper" })
	public String shout(String name) {
		return "hello " + name;
	}

	@MethodMark(value = "ordered", interceptable = true, beforeHandles = { "second" }, handleNameSpace = "com.acme.orders")
	public String ordered() {
		return "ordered";
	}

	/** handles as methods of a factory */
	public static class Handles extends AbstractHandleFactory {
		@BeforeHandleMark("first")
		public boolean first(MethodInvokeContext context) {
			// For example, greet("Ann") writes "first [Ann]".
			TRACE.add("first " + Arrays.toString(context.getArgs()));
			return true;
		}

		@BeforeHandleMark("stop")
		public boolean stop(MethodInvokeContext context) {
			// The result is set before returning false, so a caller can get "refused" instead of
			// the body's answer.
			context.setInvokeResult("refused");
			TRACE.add("stop");
			return false;
		}

		@AfterHandleMark("last")
		public void last(MethodInvokeContext context) {
			TRACE.add("last " + context.getInvokeResult());
		}

		@AfterHandleMark("upper")
		public void upper(MethodInvokeContext context) {
			// String.valueOf turns a null result into "NULL" instead of throwing; for example,
			// "hello ann" becomes "HELLO ANN".
			context.setInvokeResult(String.valueOf(context.getInvokeResult()).toUpperCase());
		}
	}

	/** a handle class of the module's namespace */
	@BeforeHandleMark("second")
	public static class Second implements IBeforeHandle {
		@Override
		public boolean beforeHandle(MethodInvokeContext context) {
			TRACE.add("second");
			return true;
		}
	}

	/** a handle of the same mark in another namespace */
	@HandleNameSpace("com.acme.*")
	@BeforeHandleMark("second")
	public static class AcmeSecond implements IBeforeHandle {
		@Override
		public boolean beforeHandle(MethodInvokeContext context) {
			// It has the same mark as Second; the distinct trace text shows which namespace's
			// handle ran.
			TRACE.add("acme second");
			return true;
		}
	}
}
