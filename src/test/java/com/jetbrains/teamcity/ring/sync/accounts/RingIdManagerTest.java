/*
 * Checks that a Hub id stays on a single local user. Binding returns true when the id is free or
 * already on that user, and false when another user holds it. swapItems moves the id from one user
 * to the other.
 */
package com.jetbrains.teamcity.ring.sync.accounts;

import com.jetbrains.teamcity.ring.RingId;
import com.jetbrains.teamcity.ring.TestSupport;

import java.io.IOException;

import jetbrains.buildServer.users.SUser;
import jetbrains.buildServer.users.UserModel;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class RingIdManagerTest {
  @Test
  public void keepsEachHubIdOnOneItem() throws IOException {
    UserModel userModel = new UserModel();
    RingIdManager.ItemRingIdManager<SUser> users = new RingIdManager(userModel, TestSupport.settings("http://localhost:1", false)).getUserRingIdManager();
    SUser alice = userModel.createUser("alice", "Alice");
    SUser bob = userModel.createUser("bob", "Bob");
    RingId a = RingId.createFrom("a");

    assertTrue(users.updateItemRingId(alice, a));
    // Binding the same id to the same user again still returns true.
    assertTrue(users.updateItemRingId(alice, a));
    assertFalse(users.updateItemRingId(bob, a));
    // The refused bind leaves bob unbound and the id still on alice.
    assertNull(users.getRingId(bob));
    assertSame(alice, users.findItemByRingId(a));

    users.swapItems(alice, bob);
    // Swapping with an unbound user leaves the first user with no id.
    assertNull(users.getRingId(alice));
    assertEquals(a, users.getRingId(bob));
  }
}
