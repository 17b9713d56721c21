package com.sydanex.framework.webapp;

import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Component;

/**
 * An application's service with a cached method: each real call answers a new number.
 */
@Component
public class CachedLookup {

	private final AtomicInteger calls = new AtomicInteger();

	@Cacheable("cache-default")
	public String lookup(String key) {
		return key + "#" + calls.incrementAndGet();
	}
}
