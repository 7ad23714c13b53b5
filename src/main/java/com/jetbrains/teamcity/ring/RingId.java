/*
 * Wraps a Hub id string, with equality and hashing on that string, so ids from different sources
 * compare equal and work as set and map keys.
 */
package com.jetbrains.teamcity.ring;

import jetbrains.jetpass.api.IdItem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The id of a Hub item: a user, a group or a service.
 */
public class RingId {
  @NotNull private final String myId;

  private RingId(@NotNull String id) {
    myId = id;
  }

  @Nullable
  public static RingId createFrom(@Nullable String id) {
    // A null id gives null, never a RingId around null.
    return id == null ? null : new RingId(id);
  }

  @Nullable
  public static RingId createFrom(@Nullable IdItem item) {
    return item == null ? null : createFrom(item.getId());
  }

  @NotNull
  public String getId() {
    return myId;
  }

  @Override
  public boolean equals(Object o) {
    return this == o || o instanceof RingId && myId.equals(((RingId) o).myId);
  }

  @Override
  public int hashCode() {
    return myId.hashCode();
  }
}
