package com.quatavio.custom.integration;

import java.io.File;

import junit.framework.TestCase;

import org.apache.commons.io.FileUtils;

import com.quatavio.platform.StandInWS;
import com.quatavio.platform.persistence.DbUtils;

/**
 * Runs a test against the stand-in platform on a fresh copy of its seed data (stubs/seed), with
 * the platform database (MariaDB) at hand, as the README's start does.
 */
public abstract class PlatformTestCase extends TestCase {

	protected File data;
	protected StandInWS client;

	@Override
	protected void setUp() throws Exception {
		data = new File("target/test-platform/" + getClass().getSimpleName() + "-" + getName());
		FileUtils.deleteDirectory(data);
		FileUtils.copyDirectory(new File("stubs/seed"), data);
		com.quatavio.platform.Launcher.loadSql(DbUtils.getDatabase(), "/platform-schema.sql");
		client = new StandInWS(data);
	}
}
