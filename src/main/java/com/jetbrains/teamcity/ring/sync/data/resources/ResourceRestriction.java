/*
 * Filters resource records by an exact type and, optionally, by service id, with equals and
 * hashCode both built from those two fields so the results agree with each other.
 */
package com.jetbrains.teamcity.ring.sync.data.resources;

import com.jetbrains.teamcity.ring.RingId;

import jetbrains.buildServer.util.filters.Filter;
import jetbrains.jetpass.rest.dto.ResourceJSON;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ResourceRestriction implements Filter<ResourceJSON> {
  @NotNull private final String myResourceType;
  @Nullable private final RingId myServiceId;

  public ResourceRestriction(@NotNull String _resourceType, @Nullable RingId _serviceId) {
    myResourceType = _resourceType;
    myServiceId = _serviceId;
  }

  @NotNull
  public String getResourceType() {
    return myResourceType;
  }

  @Nullable
  public RingId getServiceId() {
    return myServiceId;
  }

  @Override
  public boolean accept(@NotNull ResourceJSON resourceJSON) {
    // The type must match exactly. A null service id skips the service check so any service
    // passes; otherwise the record's service is turned into an id and compared.
    return myResourceType.equals(resourceJSON.getType()) && (myServiceId == null || myServiceId.equals(RingId.createFrom(resourceJSON.getService())));
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof ResourceRestriction)) return false;

    ResourceRestriction that = (ResourceRestriction)o;

    // Two null service ids count as equal here.
    return myResourceType.equals(that.myResourceType) && (myServiceId == null ? that.myServiceId == null : myServiceId.equals(that.myServiceId));

  }

  @Override
  public int hashCode() {
    int result = myResourceType.hashCode();
    // A null service id adds 0, so restrictions that equals treats as equal also get the same
    // hash.
    result = 31 * result + (myServiceId != null ? myServiceId.hashCode() : 0);
    return result;
  }
}
