/*
 * Counts every real call in one shared counter and puts the count in the answer, so a test can
 * tell a cache hit from a miss. For example, lookup("k") gives "k#1", and a later miss of any
 * method gives a higher number. Four methods share cache-default; lookupLocal uses cache-local,
 * and lookupSync sets Spring's sync flag.
 */
package com.sydanex.framework.webapp;

import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Component;

/**
 * An application's service with cached methods: each real call answers a new number.
 */
@Component
public class CachedLookup {

	private final AtomicInteger calls = new AtomicInteger();

	@Cacheable("cache-default")
	public String lookup(String key) {
		return key + "#" + calls.incrementAndGet();
	}

	@Cacheable("cache-default")
	public String lookupAll() {
		return "all#" + calls.incrementAndGet();
	}

	@Cacheable("cache-default")
	public String lookupPair(String first, String second) {
		return first + second + "#" + calls.incrementAndGet();
	}

	@Cacheable(value = "cache-default", sync = true)
	public String lookupSync(String key) {
		return key + "#" + calls.incrementAndGet();
	}

	@Cacheable("cache-local")
	public String lookupLocal(String key) {
		return key + "#" + calls.incrementAndGet();
	}
}
