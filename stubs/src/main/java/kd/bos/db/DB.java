// Stand-in for the platform: raw SQL, run as given against one embedded H2 database per route
// (MySQL mode). Like a JDBC driver, it renders the {ts '...'}, {d '...'} and {t '...'} escapes
// for the database. The tables are the platform's: whoever starts the host creates them. Inside a
// transaction (TXHandle) the SQL runs on that transaction's own connection to the route.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.tx.TXHandle;

public final class DB {

    private static final Map<String, Connection> CONNECTIONS = new ConcurrentHashMap<>();
    private static final Pattern ESCAPE = Pattern.compile("\\{(ts|d|t)\\s*'([^']*)'\\s*}");

    private DB() {
    }

    public static boolean execute(DBRoute route, String sql) {
        return execute(route, sql, null);
    }

    public static synchronized boolean execute(DBRoute route, String sql, Object[] params) {
        try (PreparedStatement statement = prepare(route, sql, params)) {
            return statement.execute();
        } catch (SQLException e) {
            throw new IllegalStateException("sql failed on route " + route + ": " + e.getMessage(), e);
        }
    }

    public static synchronized int update(DBRoute route, String sql, Object[] params) {
        try (PreparedStatement statement = prepare(route, sql, params)) {
            return statement.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException("sql failed on route " + route + ": " + e.getMessage(), e);
        }
    }

    /** The rows of a query; their keys are the column labels in lower case. */
    public static synchronized DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        try (PreparedStatement statement = prepare(route, sql, params);
             ResultSet resultSet = statement.executeQuery()) {
            ResultSetMetaData meta = resultSet.getMetaData();
            DynamicObjectType type = new DynamicObjectType(algoKey == null ? "sql" : algoKey);
            List<DynamicObject> rows = new ArrayList<>();
            while (resultSet.next()) {
                DynamicObject row = type.createInstance();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    row.set(meta.getColumnLabel(i).toLowerCase(), resultSet.getObject(i));
                }
                rows.add(row);
            }
            return new DataSet(rows);
        } catch (SQLException e) {
            throw new IllegalStateException("query failed on route " + route + ": " + e.getMessage(), e);
        }
    }

    private static PreparedStatement prepare(DBRoute route, String sql, Object[] params) throws SQLException {
        PreparedStatement statement = connection(route).prepareStatement(render(sql));
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                statement.setObject(i + 1, params[i]);
            }
        }
        return statement;
    }

    private static String render(String sql) {
        Matcher m = ESCAPE.matcher(sql);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String kind = "ts".equals(m.group(1)) ? "TIMESTAMP" : "d".equals(m.group(1)) ? "DATE" : "TIME";
            m.appendReplacement(sb, kind + " '" + m.group(2).trim().replaceAll("\\s+", " ") + "'");
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** The route's connection, or the one of the transaction open on this thread (TXHandle). */
    private static Connection connection(DBRoute route) {
        String key = route.getRouteKey().toLowerCase().replaceAll("[^a-z0-9_]", "_");
        Connection shared = CONNECTIONS.computeIfAbsent(key, DB::open);
        Connection inTransaction = TXHandle.connection(key, DB::open);
        return inTransaction == null ? shared : inTransaction;
    }

    private static Connection open(String name) {
        try {
            return DriverManager.getConnection("jdbc:h2:mem:route_" + name + ";MODE=MySQL;DB_CLOSE_DELAY=-1");
        } catch (SQLException e) {
            throw new IllegalStateException("no database for route " + name, e);
        }
    }

    /** Empties every route's database (Host.reset). */
    public static synchronized void reset() {
        for (Connection connection : CONNECTIONS.values()) {
            try (Statement statement = connection.createStatement()) {
                statement.execute("DROP ALL OBJECTS");
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
