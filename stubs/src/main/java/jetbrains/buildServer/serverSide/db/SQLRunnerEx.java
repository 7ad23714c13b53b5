// Stand-in for TeamCity's database access: runs SQL over JDBC on the server's database.
package jetbrains.buildServer.serverSide.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import jetbrains.buildServer.serverSide.db.queries.GenericQuery;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SQLRunnerEx {
  private final String myJdbcUrl;

  public SQLRunnerEx(@NotNull String jdbcUrl) {
    myJdbcUrl = jdbcUrl;
  }

  /** Runs the statement; the processor, when given, reads its result set. */
  public <T> T runQuery(@NotNull String sql, @NotNull Object[] params, @Nullable GenericQuery.ResultSetProcessor<T> processor) {
    try (Connection connection = DriverManager.getConnection(myJdbcUrl);
         PreparedStatement statement = prepare(connection, sql, params)) {
      statement.execute();
      return processor == null ? null : processor.process(statement.getResultSet());
    } catch (SQLException e) {
      throw new IllegalStateException("SQL failed: " + sql, e);
    }
  }

  public void runUpdate(@NotNull String sql, @NotNull Object... params) {
    runQuery(sql, params, null);
  }

  @NotNull
  private static PreparedStatement prepare(@NotNull Connection connection, @NotNull String sql, @NotNull Object[] params) throws SQLException {
    PreparedStatement statement = connection.prepareStatement(sql);
    for (int i = 0; i < params.length; i++) {
      statement.setObject(i + 1, params[i]);
    }
    return statement;
  }
}
