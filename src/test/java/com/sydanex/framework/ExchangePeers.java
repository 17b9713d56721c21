package com.sydanex.framework;

import com.sydanex.framework.stubs.FrwsConfigServer;

import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Properties;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.springframework.kafka.test.rule.KafkaEmbedded;

/**
 * The peers of files, FTP, data exchange and Kafka messages, at the addresses the shipped settings
 * (framework/application.properties, system properties first) name: an embedded Kafka broker with
 * the consumer's topics, an Apache FtpServer with the settings' user, and the FRWS config server
 * stand-in serving stubs/frws-server-config.json.
 */
final class ExchangePeers {

	private ExchangePeers() {
	}

	static void start() throws Exception {
		Properties settings = new Properties();
		try (InputStream in = ExchangePeers.class.getResourceAsStream("/framework/application.properties")) {
			settings.load(in);
		}
		// Settings given as system properties are applied after the file, so a -D on the command
		// line overrides the shipped value of the same name.
		settings.putAll(System.getProperties());

		String broker = settings.getProperty("kafka.bootstrap.servers");
		// One broker with controlled shutdown and one partition per topic. The topics are split on
		// bare commas, so a space after a comma becomes part of a topic name.
		KafkaEmbedded kafka = new KafkaEmbedded(1, true, 1, settings.getProperty("kafka.consumer.topics").split(","));
		kafka.setKafkaPorts(Integer.parseInt(broker.substring(broker.lastIndexOf(':') + 1)));
		kafka.brokerProperty("listeners", "PLAINTEXT://" + broker);
		// a log directory of its own in the build directory: the default temporary one is deleted by a
		// shutdown hook while the broker still runs, and the broker then halts the JVM with status 1
		kafka.brokerProperty("log.dir", Files.createTempDirectory(Files.createDirectories(Paths.get("target")), "kafka-logs").toString());
		kafka.before();

		BaseUser user = new BaseUser();
		user.setName(settings.getProperty("ftp.username"));
		user.setPassword(settings.getProperty("ftp.password"));
		user.setHomeDirectory(Files.createDirectories(Paths.get("target/ftp-home")).toString());
		// Write permission is needed so uploads to the home directory are allowed.
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		FtpServerFactory ftp = new FtpServerFactory();
		// A user manager made without a file holds its users in memory. The user is saved before
		// the server is created from the factory.
		ftp.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		ftp.getUserManager().save(user);
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress(settings.getProperty("ftp.host"));
		listener.setPort(Integer.parseInt(settings.getProperty("ftp.port")));
		ftp.addListener("default", listener.createListener());
		ftp.createServer().start();

		// getPort is -1 when the root URL names no port, so the setting must carry one.
		URI frws = URI.create(settings.getProperty("frws.client.serverRootUrl"));
		FrwsConfigServer.start(frws.getHost(), frws.getPort(), Paths.get("stubs/frws-server-config.json"));
	}
}
