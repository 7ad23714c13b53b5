/*
 * Checks how ResourceRestriction matches resources and compares as a value. A restriction of a
 * type and a service id accepts a resource only when both match, and a null service id accepts
 * that type from any service. Equal type and service give equal restrictions with equal hash
 * codes.
 */
package com.jetbrains.teamcity.ring.sync.data.resources;

import com.jetbrains.teamcity.ring.RingId;
import com.jetbrains.teamcity.ring.TestSupport;

import java.io.IOException;

import jetbrains.jetpass.rest.dto.ResourceJSON;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class ResourceRestrictionTest {
  @Test
  public void acceptsByTypeAndService() throws IOException {
    ResourceJSON project = TestSupport.readJSON("{'type': 'project', 'service': 's1'}", ResourceJSON.class);
    ResourceJSON otherService = TestSupport.readJSON("{'type': 'project', 'service': 's2'}", ResourceJSON.class);
    // Has no type key, so its type is null, and the restriction must reject it without throwing.
    ResourceJSON untyped = TestSupport.readJSON("{'service': 's1'}", ResourceJSON.class);

    ResourceRestriction ofS1 = new ResourceRestriction("project", RingId.createFrom("s1"));
    assertTrue(ofS1.accept(project));
    assertFalse(ofS1.accept(otherService));
    assertFalse(ofS1.accept(untyped));
    // A matching service alone is not enough; the type must match too.
    assertFalse(new ResourceRestriction("build", RingId.createFrom("s1")).accept(project));

    // With no service id only the type is compared, so the project of s2 is accepted.
    ResourceRestriction ofAny = new ResourceRestriction("project", null);
    assertTrue(ofAny.accept(otherService));
  }

  @Test
  public void equalRestrictionsHaveEqualHashCodes() {
    ResourceRestriction ofS1 = new ResourceRestriction("project", RingId.createFrom("s1"));
    assertEquals(ofS1, new ResourceRestriction("project", RingId.createFrom("s1")));
    assertEquals(ofS1.hashCode(), new ResourceRestriction("project", RingId.createFrom("s1")).hashCode());
    // Two restrictions with no service are equal, so equals must handle null on both sides.
    assertEquals(new ResourceRestriction("project", null), new ResourceRestriction("project", null));
    // A restriction without a service never equals one bound to s1.
    assertNotEquals(new ResourceRestriction("project", null), ofS1);
    assertNotEquals(ofS1, new ResourceRestriction("project", RingId.createFrom("s2")));
  }
}
