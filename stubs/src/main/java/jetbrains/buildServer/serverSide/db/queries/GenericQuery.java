// Stand-in for TeamCity's database access: a query with bound parameters and a result reader.
package jetbrains.buildServer.serverSide.db.queries;

import java.sql.ResultSet;
import java.sql.SQLException;

import jetbrains.buildServer.serverSide.db.SQLRunnerEx;

import org.jetbrains.annotations.NotNull;

public class GenericQuery<T> {
  private final String mySql;
  private final ResultSetProcessor<T> myProcessor;

  public GenericQuery(@NotNull String sql, @NotNull ResultSetProcessor<T> processor) {
    mySql = sql;
    myProcessor = processor;
  }

  public T execute(@NotNull SQLRunnerEx runner, @NotNull Object[] params) {
    return runner.runQuery(mySql, params, myProcessor);
  }

  public interface ResultSetProcessor<T> {
    T process(ResultSet rs) throws SQLException;
  }
}
