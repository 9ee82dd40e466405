// Stand-in for the Quatavio platform's API (the platform can't be had); called members only.
package com.quatavio.platform.persistence;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class DbUtils {

	private static JdbcTemplate database;

	public static synchronized JdbcTemplate getDatabase() {
		if (database == null) {
			DriverManagerDataSource ds = new DriverManagerDataSource();
			ds.setDriverClassName("org.mariadb.jdbc.Driver");
			ds.setUrl(System.getProperty("quatavio.db.url", "jdbc:mariadb://127.0.0.1:3306/test"));
			ds.setUsername(System.getProperty("quatavio.db.user", "root"));
			ds.setPassword(System.getProperty("quatavio.db.password", ""));
			database = new JdbcTemplate(ds);
		}
		return database;
	}
}
