/*
 * Exercises the framework caches against the running application's Redis: CacheUtil on the shared
 * cache, the local FrameworkCache, the containers listed in CONTAINERS, key encoding, expiry and
 * the cached methods of CachedLookup. All tests share one application and one Redis, so each uses
 * its own key prefix (i5-, i14-, i-null) and clears leftovers where it needs to. Local writes are
 * also sent to the node's sync group, and tests call letOwnSyncEventsReturn after such writes and
 * before checking removals, patterns or expiry.
 */
package com.sydanex.framework.core.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sydanex.framework.WebAppServer;
import com.sydanex.framework.core.ServiceContext;
import com.sydanex.framework.core.cache.container.CacheContainer;
import com.sydanex.framework.core.cache.container.CacheContainerManager;
import com.sydanex.framework.core.cache.container.CacheContainerManagerFactory;
import com.sydanex.framework.core.cache.container.KeyPatternClearAble;
import com.sydanex.framework.core.cache.key.ContainerKeyProcessor;
import com.sydanex.framework.core.cache.map.LocalHashMapCache;
import com.sydanex.framework.core.cache.nimpl.FrameworkCache;
import com.sydanex.framework.core.cache.nimpl.FrameworkCacheFactory;
import com.sydanex.framework.spring.cache.SpringCacheManager;
import com.sydanex.framework.spring.cache.redis.FrameworkShareCache;
import com.sydanex.framework.webapp.CachedLookup;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.cache.interceptor.SimpleKey;
import org.springframework.data.redis.core.RedisTemplate;

/**
 * The key/value cache (CacheUtil on Redis, the local cache) and the named containers of
 * cache-init.xml, from the web start's context against the Redis of this machine.
 */
public class CacheTest {

	/**
	 * Container marks that every container test loops over; each must behave the same for put,
	 * expiry, clear and key encoding.
	 */
	private static final String[] CONTAINERS = { "cache-default", "cache-map", "cache-jedis" };

	@BeforeClass
	public static void startWebApp() throws Exception {
		WebAppServer.start();
	}

	/** the local cache sends each write to its own group too, this node included: let those come back */
	private static void letOwnSyncEventsReturn() throws InterruptedException {
		// A fixed 300 ms wait, not a condition, called after local writes.
		Thread.sleep(300);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void cacheUtilWritesReadsAndRemovesOnRedis() {
		// The shared cache behind CacheUtil must be the Redis-backed FrameworkShareCache, so the
		// raw redisTemplate below can see its keys.
		assertTrue(FrameworkCacheFactory.getFrameworkShareCache() instanceof FrameworkShareCache);
		RedisTemplate<Object, Object> redis = (RedisTemplate<Object, Object>) ServiceContext.getServiceByName("redisTemplate");
		// Clears keys left by earlier runs first, because Redis outlives the test JVM.
		CacheUtil.removeByPattern("i5-cu-");
		CacheUtil.put("i5-cu-a", "A");
		Map<String, Object> values = new HashMap<>();
		values.put("i5-cu-b", "B");
		values.put("i5-cu-c", Collections.singletonMap("x", "y"));
		CacheUtil.putMulti(values);
		// The three-argument put writes into the named cache i5-cat instead of cache-default.
		CacheUtil.put("i5-cat", "k", "K");

		// Keys without a cache name go to cache-default and are stored as cache-default::key, e.g.
		// i5-cu-a becomes cache-default::i5-cu-a.
		assertTrue(redis.hasKey("cache-default::i5-cu-a"));
		assertEquals("A", CacheUtil.getValue("i5-cu-a"));
		// getMultiValue returns a map keyed by the requested keys, so it must equal the map
		// written, nested map included.
		assertEquals(values, CacheUtil.getMultiValue("cache-default", "i5-cu-b", "i5-cu-c"));
		assertEquals("K", CacheUtil.getValue("i5-cat", "k"));

		CacheUtil.remove("i5-cu-a");
		assertNull(CacheUtil.getValue("i5-cu-a"));
		// Removing by the prefix i5-cu- drops b and c too, and the pattern read then returns null,
		// not an empty map.
		CacheUtil.removeByPattern("i5-cu-");
		assertNull(CacheUtil.getValueByPattern("i5-cu-"));
		CacheUtil.clear("i5-cat");
		assertNull(CacheUtil.getValue("i5-cat", "k"));
		CacheUtil.put("i5-cu-d", "D");
		CacheUtil.put("i5-cat", "k", "K");
		// clear() with no name must empty both cache-default and i5-cat.
		CacheUtil.clear();
		assertNull(CacheUtil.getValue("i5-cu-d"));
		assertNull(CacheUtil.getValue("i5-cat", "k"));
	}

	@Test
	public void redisPatternsAreGlobPrefixesAndLocalPatternsWholeRegexes() throws Exception {
		CacheUtil.put("i5-pat-ab", "1");
		CacheUtil.put("i5-pat-b", "2");
		// Redis patterns match as prefixes: i5-pat-a finds i5-pat-ab, and the result is keyed by
		// the full Redis key with cache-default::.
		assertEquals(Collections.singletonMap("cache-default::i5-pat-ab", "1"), CacheUtil.getValueByPattern("i5-pat-a"));
		// ? globs one character and the match is still a prefix, so i5-pat-? finds both ab and b.
		assertEquals(2, CacheUtil.getValueByPattern("i5-pat-?").size());
		CacheUtil.removeByPattern("i5-pat-");

		FrameworkCache local = FrameworkCacheFactory.getFrameworkLocalCache();
		local.put("i5-local", "ab", "1");
		local.put("i5-local", "b", "2");
		letOwnSyncEventsReturn();
		// Local patterns are whole regular expressions: a matches neither ab nor b, while a.*
		// matches ab only.
		assertEquals(0, local.getValueByPattern("i5-local", "a").size());
		assertEquals(Collections.singletonMap("ab", "1"), local.getValueByPattern("i5-local", "a.*"));
		// The regex . matches one-character keys only, so it removes b and leaves ab.
		local.removeByPattern("i5-local", ".");
		assertEquals(Collections.singletonMap("ab", "1"), local.getValueByPattern("i5-local", ".*"));
	}

	@Test
	public void theLocalCacheWritesReadsAndRemovesInProcess() throws Exception {
		FrameworkCache local = FrameworkCacheFactory.getFrameworkLocalCache();
		// Fully qualified because a class of the same simple name in nimpl is used in the
		// null-value test.
		assertTrue(local instanceof com.sydanex.framework.spring.cache.map.FrameworkLocalCache);
		Map<String, Object> values = new HashMap<>();
		values.put("b", "B");
		values.put("c", "C");
		local.put("i5-lc", "a", "A");
		local.putMulti("i5-lc", values);
		assertEquals("A", local.getValue("i5-lc", "a"));
		// getValueMulti returns only the requested keys, so a is not in the map.
		assertEquals(values, local.getValueMulti("i5-lc", "b", "c"));
		letOwnSyncEventsReturn();
		local.remove("i5-lc", "a");
		assertNull(local.getValue("i5-lc", "a"));
		local.clear("i5-lc");
		assertEquals(0, local.getValueByPattern("i5-lc", ".*").size());
	}

	@Test
	public void timedValuesExpireAndLeaveNoOlderValueBehind() throws Exception {
		FrameworkCache local = FrameworkCacheFactory.getFrameworkLocalCache();
		CacheContainerManager manager = CacheContainerManagerFactory.getCacheContainerManager();
		// Permanent values are written first and allowed to settle, so the timed writes below must
		// replace them rather than sit beside them.
		local.put("i5-exp", "a", "permanent");
		for (String mark : CONTAINERS) {
			manager.getCacheContainer(mark).put("i5-exp-a", "permanent");
		}
		letOwnSyncEventsReturn();
		// 300 is taken as milliseconds here: the 700 ms sleep below must outlast it for the nulls
		// to hold.
		CacheUtil.put("i5-exp-u", "U", 300);
		local.put("i5-exp", "a", "timed", 300);
		for (String mark : CONTAINERS) {
			CacheContainer container = manager.getCacheContainer(mark);
			container.put("i5-exp-a", "timed", 300);
			container.putMulti(Collections.singletonMap("i5-exp-b", "B"), 300);
			assertEquals(mark, "timed", container.getValue("i5-exp-a"));
			assertEquals(mark, "B", container.getValue("i5-exp-b"));
		}
		assertEquals("U", CacheUtil.getValue("i5-exp-u"));
		assertEquals("timed", local.getValue("i5-exp", "a"));
		Thread.sleep(700);
		assertNull(CacheUtil.getValue("i5-exp-u"));
		for (int read = 0; read < 2; read++) { // read twice: once expired, no older value comes back
			assertNull(local.getValue("i5-exp", "a"));
			for (String mark : CONTAINERS) {
				CacheContainer container = manager.getCacheContainer(mark);
				assertNull(mark, container.getValue("i5-exp-a"));
				assertNull(mark, container.getValue("i5-exp-b"));
			}
		}
	}

	@Test
	public void namedContainersPutGetRemoveAndClear() {
		CacheContainerManager manager = CacheContainerManagerFactory.getCacheContainerManager();
		assertTrue(manager instanceof SpringCacheManager);
		for (String mark : CONTAINERS) {
			CacheContainer container = manager.getCacheContainer(mark);
			container.put("i5-k", "v");
			// i5-p::1 and i5-p::2 share the prefix i5-p that the pattern clear below removes.
			container.put("i5-p::1", "p1");
			container.putMulti(Collections.singletonMap("i5-p::2", "p2"));
			assertEquals(mark, "v", container.getValue("i5-k"));
			assertEquals(mark, "p2", container.getValueMulti("i5-p::2").get("i5-p::2"));
			container.remove("i5-k");
			assertNull(mark, container.getValue("i5-k"));
			// Only containers implementing KeyPatternClearAble get the prefix clear, which must
			// drop i5-p::1 and keep i5-k.
			if (container instanceof KeyPatternClearAble) {
				container.put("i5-k", "v");
				((KeyPatternClearAble) container).clear("i5-p");
				assertNull(mark, container.getValue("i5-p::1"));
				assertEquals(mark, "v", container.getValue("i5-k"));
			}
			// clear() then empties the whole container, including i5-p::2, which no pattern clear
			// touched in containers without KeyPatternClearAble.
			container.clear();
			assertNull(mark, container.getValue("i5-k"));
			assertNull(mark, container.getValue("i5-p::2"));
		}
	}

	@Test
	public void decodedKeysAreTheKeysThatWereEncoded() {
		CacheContainerManager manager = CacheContainerManagerFactory.getCacheContainerManager();
		for (String mark : CONTAINERS) {
			// Each container is also a ContainerKeyProcessor; decode(encode(k)) must return k with
			// its type, so the Integer 5 and the String "5" stay apart.
			ContainerKeyProcessor keys = (ContainerKeyProcessor) manager.getCacheContainer(mark);
			for (Object key : new Object[] { "5", 5, "name" }) {
				assertEquals(mark, key, keys.decode("users", keys.encode("users", key)));
			}
		}
	}

	@Test
	public void localCachesTakeANullValueAsNoValue() throws Exception {
		Map<String, Object> values = new HashMap<>();
		values.put("b", "B");
		values.put("n", null);
		// The application's local cache and a fresh nimpl FrameworkLocalCache must follow the same
		// null rule.
		for (FrameworkCache local : new FrameworkCache[] { FrameworkCacheFactory.getFrameworkLocalCache(),
				new com.sydanex.framework.core.cache.nimpl.FrameworkLocalCache() }) {
			local.put("i-null", "a", "A");
			// Putting null over A must leave no value, and a map entry with a null value must read
			// as absent too.
			local.put("i-null", "a", null);
			assertNull(local.getValue("i-null", "a"));
			local.putMulti("i-null", values, 5000);
			assertEquals("B", local.getValue("i-null", "b"));
			assertNull(local.getValue("i-null", "n"));
		}
		// Lets the sync events from these writes come back before the next test runs.
		letOwnSyncEventsReturn();
	}

	@Test
	public void theHashMapCacheKeepsOneValueForAKey() {
		LocalHashMapCache cache = new LocalHashMapCache();
		// A timed put over a timed put keeps only the newer value; a timed put over a permanent
		// one must leave nothing behind once removed.
		cache.put("k", "old", 5000);
		cache.put("k", "new", 5000);
		assertEquals("new", cache.getValue("k"));
		cache.put("p", "permanent");
		cache.put("p", "timed", 5000);
		cache.remove("p");
		assertNull(cache.getValue("p"));
	}

	@Test
	public void cacheableMethodsAreServedFromTheirContainer() {
		CacheContainerManager manager = CacheContainerManagerFactory.getCacheContainerManager();
		CacheContainer container = manager.getCacheContainer("cache-default");
		// Cache keys in the order of the calls below: one argument gives the argument itself, none
		// gives SimpleKey.EMPTY, two give a SimpleKey of both.
		Object[] keys = { "i5-cached", SimpleKey.EMPTY, new SimpleKey("i14-a", "b"), "i14-sync" };
		// Removes earlier results so each first call below really runs its method.
		container.removeMulti(keys);
		CachedLookup lookup = ServiceContext.getServiceByClass(CachedLookup.class);
		List<Supplier<String>> calls = Arrays.asList(() -> lookup.lookup("i5-cached"), lookup::lookupAll,
				() -> lookup.lookupPair("i14-a", "b"), () -> lookup.lookupSync("i14-sync"));
		for (int i = 0; i < keys.length; i++) {
			String first = calls.get(i).get();
			assertNotNull(first);
			// The second call and the container entry must both equal the first result, showing it
			// was cached under the computed key.
			assertEquals(first, calls.get(i).get());
			assertEquals(first, container.getValue(keys[i]));
		}
		String local = lookup.lookupLocal("i14-local");
		assertEquals(local, lookup.lookupLocal("i14-local"));
		// lookupLocal keeps its results in the cache-local container rather than cache-default.
		assertEquals(local, manager.getCacheContainer("cache-local").getValue("i14-local"));
	}
}
