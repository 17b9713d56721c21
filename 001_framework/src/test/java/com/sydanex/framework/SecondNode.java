package com.sydanex.framework;

import com.sydanex.framework.event.devt.redis.CustomRedisMessageListenerAdapter;
import com.sydanex.framework.event.devt.redis.CustomRedisMessageListenerContainer;
import com.sydanex.framework.spring.SpringContextHolder;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.springframework.context.ApplicationContext;
import org.springframework.data.redis.listener.ChannelTopic;

/**
 * A second node of the shipped web application, for the distributed event tests: a JVM of its own
 * (the framework's statics are per JVM) on the test classpath, using the first node's peers, with
 * another event.redis.groupId. It also listens to one more group, as a proxy group of the listener
 * container does, so that what the first node sends to its own group reaches it.
 */
public final class SecondNode {

	private static Process process;

	private SecondNode() {
	}

	/** args: the further group to listen to */
	public static void main(String[] args) throws Exception {
		Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
		WebAppContext context = new WebAppContext();
		context.setContextPath("/");
		context.setResourceBase("001_framework/src/main/webapp");
		context.setDescriptor("001_framework/src/main/webapp/WEB-INF/web.xml");
		context.setParentLoaderPriority(true);
		context.setThrowUnavailableOnStartupException(true);
		server.setHandler(context);
		server.start();
		ApplicationContext ctx = SpringContextHolder.getContext();
		ctx.getBean(CustomRedisMessageListenerContainer.class).addMessageListener(
				ctx.getBean(CustomRedisMessageListenerAdapter.class), new ChannelTopic(args[0]));
		System.out.println("started at http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort());
		server.join();
	}

	/** forks the node (output in target/second-node.log) and answers its address once it runs */
	public static synchronized String start(String groupId, String furtherGroup) throws Exception {
		File log = new File("target/second-node.log");
		Files.deleteIfExists(log.toPath());
		process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), "-Devent.redis.groupId=" + groupId, SecondNode.class.getName(),
				furtherGroup).redirectErrorStream(true).redirectOutput(log).start();
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		for (int i = 0; i < 1200 && process.isAlive(); i++) {
			Thread.sleep(100);
			for (String line : Files.readAllLines(log.toPath(), StandardCharsets.ISO_8859_1)) {
				if (line.startsWith("started at ")) {
					return line.substring("started at ".length());
				}
			}
		}
		throw new IllegalStateException("the second node did not start, see " + log);
	}

	public static synchronized void stop() {
		process.destroy();
	}
}
