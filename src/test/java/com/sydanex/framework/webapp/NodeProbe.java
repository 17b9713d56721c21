package com.sydanex.framework.webapp;

import com.sydanex.framework.core.cache.nimpl.FrameworkCacheFactory;
import com.sydanex.framework.spring.event.EventHandle;
import com.sydanex.framework.spring.event.EventHandleMark;
import com.sydanex.framework.spring.event.FrameworkEvent;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * An application's event handle and controller, for the distributed event tests: keeps the arguments
 * of the PROBE_DEVT events this node is given, and answers them with a value of this node's local
 * cache (category i5-sync).
 */
@RestController
@EventHandleMark(events = "PROBE_DEVT")
public class NodeProbe implements EventHandle {

	/**
	 * Kept for the whole run and answered whole on every call.
	 */
	public static final List<String> RECEIVED = new CopyOnWriteArrayList<>();

	@Override
	public void done(FrameworkEvent fe) {
		// The arguments kept as text, for example "[a, b]".
		RECEIVED.add(Arrays.toString(fe.getTranArgs()));
	}

	@RequestMapping("/probe/node")
	public Map<String, Object> node(String key) {
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("received", RECEIVED);
		// Reads only this node's local cache, so the answer shows whether a value reached this
		// node.
		result.put("cached", FrameworkCacheFactory.getFrameworkLocalCache().getValue("i5-sync", key));
		return result;
	}
}
