/*
 * Builds a MyBatis SqlSessionFactory bound to a supplied DataSource, with JDBC-managed
 * transactions. build wraps the DataSource in an Environment, and buildConfiguration parses the
 * main config XML into a Configuration that carries that environment. It then parses every mapper
 * XML that matches the given patterns into the same Configuration, and SqlSessionFactoryBuilder
 * turns the finished Configuration into the factory.
 */
package com.sydanex.framework.orm.mybatis.factory;

import com.sydanex.framework.core.exception.ProgramException;
import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;
import com.sydanex.framework.spring.utils.ClassUtil;

import javax.sql.DataSource;

import org.apache.ibatis.builder.xml.XMLConfigBuilder;
import org.apache.ibatis.builder.xml.XMLMapperBuilder;
import org.apache.ibatis.executor.ErrorContext;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.springframework.core.io.Resource;

public class MybatisSqlSessionFactoryBuilder {
	private static Logger logger = LoggerFactory
			.getLogger(MybatisSqlSessionFactoryBuilder.class);

	public static SqlSessionFactory build(String cfgPath,
			String[] sqlMapperPattens, DataSource dataSource) {
		Environment environment = new Environment("test",
				new JdbcTransactionFactory(), dataSource);
		Configuration configuration = buildConfiguration(cfgPath,
				sqlMapperPattens, environment);
		return new SqlSessionFactoryBuilder()
				.build(configuration);
	}

	private static Configuration buildConfiguration(String cfgPath,
			String[] sqlMapperPattens, Environment environment) {
		Configuration configuration = null;
		try {
			// Only the first resource matched by cfgPath is used; if nothing matches, the index
			// access throws and is rethrown below as ProgramException.
			Resource configResource = ClassUtil.scanResources(new String[] { cfgPath })[0];
			XMLConfigBuilder builder = new XMLConfigBuilder(
					configResource.getInputStream(), null);
			configuration = builder.getConfiguration();
			configuration.setEnvironment(environment);
			builder.parse();
		} catch (Exception e) {
			logger.error("读取mybatis-config.xml失败:{}", e.getMessage());
			throw new ProgramException("读取mybatis-config.xml失败", e);
		}

		// Mappers are parsed after the main config so they resolve against its settings, and
		// sharing the SQL fragment map lets a file include fragments from files parsed before it.
		Resource[] resources = ClassUtil.scanResources(sqlMapperPattens);
		for (Resource resource : resources) {
			try {
				XMLMapperBuilder xmlMapperBuilder = new XMLMapperBuilder(
						resource.getInputStream(), configuration,
						resource.toString(), configuration.getSqlFragments());
				xmlMapperBuilder.parse();
			} catch (Exception e) {
				// A mapper that fails to parse is logged by resource name and skipped, so the
				// remaining files still load.
				logger.error("解析 mapping resource: {}失败", resource.toString());
			} finally {
				// ErrorContext is held per thread; resetting it keeps one file's error details out
				// of the next.
				ErrorContext.instance().reset();
			}
		}
		return configuration;
	}

	public static void main(String[] args) {
	}

}
