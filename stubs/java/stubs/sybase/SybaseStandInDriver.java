/*
 * Stand-in for the Sybase server of the database test support: a JDBC driver for URLs
 * "jdbc:sybase-standin:<HSQLDB database>" (e.g. jdbc:sybase-standin:mem:sybase) that hands every
 * statement to HSQLDB in MSS syntax mode, except SET IDENTITY_INSERT <table> ON|OFF, which it takes
 * itself for a table the database holds and refuses for any other. HSQLDB already accepts explicit
 * values in an identity column.
 */
package stubs.sybase;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SybaseStandInDriver implements Driver {

	public static final String URL_PREFIX = "jdbc:sybase-standin:";
	private static final Pattern IDENTITY_INSERT = Pattern.compile("\\s*SET\\s+IDENTITY_INSERT\\s+(\\S+)\\s+(ON|OFF)\\s*",
			Pattern.CASE_INSENSITIVE);

	static {
		try {
			DriverManager.registerDriver(new SybaseStandInDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		final Connection connection = DriverManager.getConnection(
				"jdbc:hsqldb:" + url.substring(URL_PREFIX.length()) + ";sql.syntax_mss=true", info);
		return proxy(Connection.class, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				Object result = call(connection, method, args);
				return method.getName().equals("createStatement") ? statement(connection, (Statement) result) : result;
			}
		});
	}

	private static Statement statement(final Connection connection, final Statement statement) {
		return proxy(Statement.class, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				Matcher identityInsert = IDENTITY_INSERT.matcher("");
				if (!method.getName().matches("execute(Update)?") || !(args[0] instanceof String)
						|| !identityInsert.reset((String) args[0]).matches()) {
					return call(statement, method, args);
				}
				String table = identityInsert.group(1);
				ResultSet tables = connection.getMetaData().getTables(null, null, table.toUpperCase(), null);
				try {
					if (!tables.next()) {
						throw new SQLException("Table '" + table + "' does not exist in this database", "42S02");
					}
				} finally {
					tables.close();
				}
				// The command switches nothing: explicit identity values are accepted whether it
				// was last ON or OFF. Sybase instead refuses an insert that gives an identity
				// value while IDENTITY_INSERT is off for that table.
				return method.getName().equals("execute") ? Boolean.FALSE : 0;
			}
		});
	}

	private static Object call(Object target, Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, InvocationHandler handler) {
		return (T) Proxy.newProxyInstance(SybaseStandInDriver.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(URL_PREFIX);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
