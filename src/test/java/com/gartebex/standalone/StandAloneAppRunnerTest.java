/*
 * Runs StandAloneAppRunner.main three times in this JVM. The first run uses a shipped example
 * properties file that writes to an HSQLDB file database. The next two use temporary properties
 * files naming the nested NoteJob and PoolJob, whose doWork methods leave their outcome in the
 * static result field for the test to read. A second test starts the runner in a child JVM with a
 * file lacking app.class, then checks its exit status and output. The properties helper writes one
 * key=value per line to a temporary file.
 */
package com.gartebex.standalone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gartebex.jpa.EntityManagerHelper;
import com.gartebex.persistence.jpa.JpaEntityDaoTest.Note;
import com.gartebex.service.BackgoundTaskService;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;

import javax.persistence.EntityManager;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

/** Stand-alone runner: jobs named by a properties file. */
public class StandAloneAppRunnerTest {

	/**
	 * A properties line pointing the runner at the test log4j configuration; both temporary job
	 * files include it.
	 */
	static final String LOG4J = "log4j.config=target/test-classes/test-log4j-config.xml";
	/**
	 * Static, so that job instances created from the app.class name can hand their outcome back to
	 * the test. Each job overwrites the previous value.
	 */
	static String result;

	public static class NoteJob extends JpaStandAloneApp {
		@Override
		public void doWork(Properties configProperties, EntityManagerHelper entityManagerHelper) {
			EntityManager entityManager = entityManagerHelper.getEntityManager();
			entityManager.getTransaction().begin();
			// Note id 7 takes its body from the note property of the job file; the commit below
			// must happen before the read can find the row.
			entityManager.persist(new Note(7, configProperties.getProperty("note")));
			entityManager.getTransaction().commit();
			// clear() detaches the persisted Note, so find() must load it again from the database
			// instead of returning the same managed instance, which shows the row was really
			// stored.
			entityManager.clear();
			result = entityManager.find(Note.class, 7).body;
		}
	}

	public static class PoolJob extends SpringStandAloneApp {
		@Override
		public void doWork(Properties configProperties, ApplicationContext appContext) {
			// Records only whether the background task service in the context built from
			// spring.classpath.config gave a non-null getService().
			result = "pool " + (appContext.getBean(BackgoundTaskService.class).getService() != null);
			((ConfigurableApplicationContext) appContext).close();
		}
	}

	@Test
	public void runsJdbcJpaAndSpringJobs() throws Exception {
		// An example job file shipped with the project; the checks below read the HSQLDB file
		// database it writes, opened with shutdown=true so the database closes when this
		// connection does.
		StandAloneAppRunner.main(new String[] { "example/runner/greeting-job.properties" });
		Connection connection = DriverManager.getConnection(
				"jdbc:hsqldb:file:target/example-runner/greetings;shutdown=true", "SA", "");
		ResultSet rs = connection.createStatement().executeQuery("SELECT MESSAGE FROM GREETING");
		assertTrue(rs.next());
		assertEquals("Hello from the stand-alone runner", rs.getString(1));
		connection.close();

		// the log4j file also replaces the console logging the example set up
		StandAloneAppRunner.main(new String[] { properties("app.class=" + NoteJob.class.getName(),
				"jpa.persistenceunit=notes", "note=saved by the runner", LOG4J) });
		assertEquals("saved by the runner", result);
		StandAloneAppRunner.main(new String[] { properties("app.class=" + PoolJob.class.getName(),
				"spring.classpath.config=background-tasks.xml", LOG4J) });
		assertEquals("pool true", result);
	}

	@Test
	public void refusesFileWithoutAppClass() throws Exception {
		// Starts the runner in a child JVM with this JVM's java binary and class path, so its exit
		// status can be read; stderr is merged into the output checked below.
		Process runner = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), StandAloneAppRunner.class.getName(),
				properties("jpa.persistenceunit=notes")).redirectErrorStream(true).start();
		String output = IOUtils.toString(runner.getInputStream(), "UTF-8");
		// The runner's output is the assertion message, so a failure shows what it printed.
		assertEquals(output, 1, runner.waitFor());
		assertTrue(output, output.contains("No app class defined"));
	}

	private static String properties(String... lines) throws IOException {
		File file = File.createTempFile("job", ".properties");
		// deleteOnExit removes the file only when the JVM ends, so each call leaves one more file
		// until then.
		file.deleteOnExit();
		FileWriter writer = new FileWriter(file);
		for (String line : lines) {
			writer.write(line + "\n");
		}
		writer.close();
		return file.getPath();
	}
}
