package com.jetbrains.teamcity.ring.sync.accounts.export;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The reports of the last export run, which the server shows to the administrator.
 */
public class ExportLog {
  @NotNull private final List<ExportReport> myReports = new ArrayList<ExportReport>();

  public synchronized void reset() {
    myReports.clear();
  }

  public synchronized void log(@NotNull ExportReport report) {
    myReports.add(report);
  }

  @NotNull
  public synchronized List<ExportReport> getReports() {
    return new ArrayList<ExportReport>(myReports);
  }
}
