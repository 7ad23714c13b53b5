package com.jetbrains.teamcity.ring.sync.accounts.export;

import com.jetbrains.teamcity.ring.RingId;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the export did with one TeamCity item: its Hub id and Hub's message with the message type.
 */
public abstract class ExportReport {
  @Nullable private final RingId myRingId;
  @Nullable private final String myMessage;
  @Nullable private final String myMessageType;

  protected ExportReport(@Nullable RingId ringId, @Nullable String message, @Nullable String messageType) {
    myRingId = ringId;
    myMessage = message;
    myMessageType = messageType;
  }

  /** The kind and name of the item, such as "user alice". */
  @NotNull
  public abstract String getItemDescription();

  @Override
  public String toString() {
    return getItemDescription() + ": Hub id " + (myRingId == null ? "none" : myRingId.getId()) +
           (myMessage == null ? "" : ", " + myMessageType + ": " + myMessage);
  }
}
