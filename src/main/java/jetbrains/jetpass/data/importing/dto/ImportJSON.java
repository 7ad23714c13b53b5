/*
 * Describes one import job for JAXB field binding: an id, three URL strings, a nested phase and a
 * list of conflicts. toString renders the non-null fields as JSON-like text through append. For
 * the nested phase and each conflict, append hands the same builder to that object's own append
 * method.
 */
package jetbrains.jetpass.data.importing.dto;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.jetbrains.annotations.Nullable;

@XmlRootElement(name = "import")
@XmlAccessorType(XmlAccessType.FIELD)
public class ImportJSON {

  @XmlElement(name = "id")
  private String id;
  @XmlElement(name = "adminConsoleUrl")
  private String adminConsoleUrl;
  @XmlElement(name = "remoteUrl")
  private String remoteUrl;
  @XmlElement(name = "localUrl")
  private String localUrl;
  @XmlElement(name = "phase")
  private ImportPhaseJSON phase;
  /**
   * Stays null until it is set or bound. setConflicts replaces it with a fresh list and never
   * leaves it null.
   */
  @XmlElement(name = "conflicts")
  private List<ConflictJSON> conflicts;

  @Nullable
  public String getId() {
    return this.id;
  }

  @Nullable
  public String getAdminConsoleUrl() {
    return this.adminConsoleUrl;
  }

  @Nullable
  public String getRemoteUrl() {
    return this.remoteUrl;
  }

  @Nullable
  public String getLocalUrl() {
    return this.localUrl;
  }

  @Nullable
  public ImportPhaseJSON getPhase() {
    return this.phase;
  }

  /**
   * Returns the stored list itself, typed as an Iterable, not a copy.
   */
  @Nullable
  public Iterable<ConflictJSON> getConflicts() {
    return this.conflicts;
  }

  @XmlTransient
  public void setId(@Nullable String id) {
    this.id = id;
  }

  @XmlTransient
  public void setAdminConsoleUrl(@Nullable String adminConsoleUrl) {
    this.adminConsoleUrl = adminConsoleUrl;
  }

  @XmlTransient
  public void setRemoteUrl(@Nullable String remoteUrl) {
    this.remoteUrl = remoteUrl;
  }

  @XmlTransient
  public void setLocalUrl(@Nullable String localUrl) {
    this.localUrl = localUrl;
  }

  @XmlTransient
  public void setPhase(@Nullable ImportPhaseJSON phase) {
    this.phase = phase;
  }

  /**
   * Copies the elements into a new ArrayList, so later changes to the passed Iterable don't reach
   * this object. Passing null gives an empty list, which toString shows as "conflicts": [].
   */
  @XmlTransient
  public void setConflicts(@Nullable Iterable<ConflictJSON> conflicts) {
    this.conflicts = new ArrayList<ConflictJSON>();
    if (conflicts != null) {
      for (ConflictJSON it : conflicts) {
        this.conflicts.add(it);
      }
    }
  }

  public String toString() {
    return append(new StringBuilder()).toString();
  }

  public StringBuilder append(StringBuilder builder) {
    builder.append('{');
    appendFields(builder, true);
    builder.append('}');
    return builder;
  }

  /**
   * Uses the same comma flag as append: it returns false once any field is written. String values
   * are appended without quotes, so an id of abc renders as "id": abc.
   */
  protected boolean appendFields(StringBuilder builder, boolean firstProperty) {
    if (id != null) {
      if (firstProperty) {
        firstProperty = false;
      } else {
        builder.append(", ");
      }
      builder.append('"').append("id").append("\": ");
      builder.append(id);
    }
    if (adminConsoleUrl != null) {
      if (firstProperty) {
        firstProperty = false;
      } else {
        builder.append(", ");
      }
      builder.append('"').append("adminConsoleUrl").append("\": ");
      builder.append(adminConsoleUrl);
    }
    if (remoteUrl != null) {
      if (firstProperty) {
        firstProperty = false;
      } else {
        builder.append(", ");
      }
      builder.append('"').append("remoteUrl").append("\": ");
      builder.append(remoteUrl);
    }
    if (localUrl != null) {
      if (firstProperty) {
        firstProperty = false;
      } else {
        builder.append(", ");
      }
      builder.append('"').append("localUrl").append("\": ");
      builder.append(localUrl);
    }
    if (phase != null) {
      if (firstProperty) {
        firstProperty = false;
      } else {
        builder.append(", ");
      }
      builder.append('"').append("phase").append("\": ");
      // The nested phase writes its own rendering into the same builder, right after the key.
      phase.append(builder);
    }
    if (conflicts != null) {
      if (firstProperty) {
        firstProperty = false;
      } else {
        builder.append(", ");
      }
      builder.append('"').append("conflicts").append("\": ");
      // Conflicts render inside square brackets, each through its own append. firstV places ", "
      // only between elements, so two conflicts give [a, b], where a and b are their own
      // renderings.
      builder.append('[');
      boolean firstV = true;
      for (ConflictJSON v : conflicts) {
        if (firstV) {
          firstV = false;
        } else {
          builder.append(", ");
        }
        v.append(builder);
      }
      builder.append(']');
    }
    return firstProperty;
  }
}
