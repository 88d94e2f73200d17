package com.gartebex.example.runner;

import com.gartebex.standalone.JdbcStandAloneApp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Example job for StandAloneAppRunner: stores the greeting named by example.greeting in the
 * database of the properties file and logs how many greetings that database holds.
 */
public class GreetingJob extends JdbcStandAloneApp {

	private static final Logger LOG = Logger.getLogger(GreetingJob.class);

	@Override
	public void doWork(Properties configProperties, Connection conn) throws Exception {
		// The statements opened here are not closed in this method.
		Statement statement = conn.createStatement();
		// IF NOT EXISTS lets the job run again on the same database, and each run adds one row.
		statement.execute("CREATE TABLE IF NOT EXISTS GREETING (MESSAGE VARCHAR(200))");
		PreparedStatement insert = conn.prepareStatement("INSERT INTO GREETING (MESSAGE) VALUES (?)");
		insert.setString(1, configProperties.getProperty("example.greeting"));
		insert.executeUpdate();
		// The count comes after the insert on the same connection, so it includes this run's
		// greeting.
		ResultSet count = statement.executeQuery("SELECT COUNT(*) FROM GREETING");
		// COUNT(*) always yields exactly one row, so the result of next() is not checked.
		count.next();
		LOG.info("Greetings stored: " + count.getInt(1));
	}
}
