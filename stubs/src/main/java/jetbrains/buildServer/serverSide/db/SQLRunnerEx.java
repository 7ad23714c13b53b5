// Stand-in for TeamCity's database access: runs SQL over JDBC on the server's database.
package jetbrains.buildServer.serverSide.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import jetbrains.buildServer.serverSide.db.queries.GenericQuery;

import org.jetbrains.annotations.NotNull;

public class SQLRunnerEx {
  private final String myJdbcUrl;

  public SQLRunnerEx(@NotNull String jdbcUrl) {
    myJdbcUrl = jdbcUrl;
  }

  public <T> T runQuery(@NotNull String sql, @NotNull Object[] params, @NotNull GenericQuery.ResultSetProcessor<T> processor) {
    try (Connection connection = DriverManager.getConnection(myJdbcUrl);
         PreparedStatement statement = prepare(connection, sql, params);
         ResultSet rs = statement.executeQuery()) {
      return processor.process(rs);
    } catch (SQLException e) {
      throw new IllegalStateException("Query failed: " + sql, e);
    }
  }

  public void runUpdate(@NotNull String sql, @NotNull Object... params) {
    try (Connection connection = DriverManager.getConnection(myJdbcUrl);
         PreparedStatement statement = prepare(connection, sql, params)) {
      statement.executeUpdate();
    } catch (SQLException e) {
      throw new IllegalStateException("Update failed: " + sql, e);
    }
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
