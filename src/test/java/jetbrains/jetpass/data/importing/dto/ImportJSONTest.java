/*
 * Checks the toString of the import DTOs. It writes only the fields that were set, in the order
 * the fields are declared rather than the order of the setter calls. Values come out unquoted, and
 * nested DTOs and lists are written inline.
 */
package jetbrains.jetpass.data.importing.dto;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ImportJSONTest {
  @Test
  public void writesTheSetFieldsInDeclarationOrderWithNestedObjects() {
    ImportJSON importJSON = new ImportJSON();
    // With nothing set, toString gives an empty object.
    assertEquals("{}", importJSON.toString());

    importJSON.setLocalUrl("http://local");
    importJSON.setId("i1");
    ImportPhaseJSON phase = new ImportPhaseJSON();
    phase.setName("users");
    importJSON.setPhase(phase);
    ConflictJSON first = new ConflictJSON();
    first.setDescription("login taken");
    // The second conflict has nothing set, so it prints as {}.
    importJSON.setConflicts(Arrays.asList(first, new ConflictJSON()));
    assertEquals("{\"id\": i1, \"localUrl\": http://local, \"phase\": {\"name\": users}, " +
                 "\"conflicts\": [{\"description\": login taken}, {}]}", importJSON.toString());

    // An empty list still counts as set, so "conflicts" stays in the output as [].
    importJSON.setConflicts(Collections.<ConflictJSON>emptyList());
    assertEquals("{\"id\": i1, \"localUrl\": http://local, \"phase\": {\"name\": users}, \"conflicts\": []}",
                 importJSON.toString());
  }

  @Test
  public void countersWriteOnlyTheSetCounts() {
    CountersJSON counters = new CountersJSON();
    counters.setRoles(1);
    counters.setUsers(3);
    // Users comes first even though roles was set first, and unset counters are left out.
    assertEquals("{\"users\": 3, \"roles\": 1}", counters.toString());
  }
}
