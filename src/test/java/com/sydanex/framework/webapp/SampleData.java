/*
 * Resets the rows the data tests rely on by deleting and reinserting them over plain JDBC, on
 * connections from the framework's data source manager. It first makes sure the sample_second
 * database exists, using the PostgreSQL catalog on the default connection, because the second data
 * source points at that database. Both databases share one sample_user definition; the default one
 * gets five users and three sample_dic rows, and the second one user.
 */
package com.sydanex.framework.webapp;

import com.sydanex.framework.core.db.DataSourceManagerFactory;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.sql.DataSource;

/**
 * The tables the data tests run on, made anew with their rows: sample_user and sample_dic in
 * the default database, sample_user in the second one (created when missing).
 */
public final class SampleData {

	private static final String USER_TABLE = "create table if not exists sample_user (id varchar(32) primary key,"
			+ " user_name varchar(50), user_age int, birth_date date)";

	private SampleData() {
	}

	public static void reset() throws Exception {
		DataSource main = DataSourceManagerFactory.getDataSourceManager().getDefault();
		try (Connection c = main.getConnection(); Statement st = c.createStatement()) {
			// pg_database lists the server's databases, so an empty result means sample_second is
			// still missing.
			try (ResultSet rs = st.executeQuery("select 1 from pg_database where datname = 'sample_second'")) {
				if (!rs.next()) {
					st.execute("create database sample_second");
				}
			}
			st.execute(USER_TABLE);
			// Deleting rows keeps the table, so a repeated reset ends with the same rows and keys.
			st.execute("delete from sample_user");
			String insert = "insert into sample_user values (?, ?, ?, ?)";
			exec(c, insert, "u1", "Ann", 30, Date.valueOf("1994-05-01"));
			exec(c, insert, "u2", "Bob", 17, Date.valueOf("2007-02-10"));
			exec(c, insert, "u3", "Cid", 45, Date.valueOf("1979-11-30"));
			exec(c, insert, "u4", "Dan", 22, Date.valueOf("2002-07-15"));
			exec(c, insert, "u5", "Eve", 17, Date.valueOf("2007-02-20"));
			st.execute("create table if not exists sample_dic (id varchar(32) primary key, code varchar(32), name varchar(50))");
			st.execute("delete from sample_dic");
			// One statement inserts three rows, with nine parameters bound in order.
			exec(c, "insert into sample_dic values (?, ?, ?), (?, ?, ?), (?, ?, ?)",
					"d1", "A", "Alpha", "d2", "B", "Beta", "d3", "C", "Gamma");
		}
		DataSource second = DataSourceManagerFactory.getDataSourceManager().getDataSource(SampleDataSourceManager.SECOND);
		try (Connection c = second.getConnection(); Statement st = c.createStatement()) {
			st.execute(USER_TABLE);
			st.execute("delete from sample_user");
			exec(c, "insert into sample_user values (?, ?, ?, ?)", "s1", "Sam", 50, Date.valueOf("1974-01-01"));
		}
	}

	/**
	 * Binds the values in order to the 1-based placeholders; their count must match the
	 * placeholders in the SQL.
	 */
	public static void exec(Connection c, String sql, Object... values) throws Exception {
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			ps.execute();
		}
	}
}
