/*
 * Carries six nullable integer counts that JAXB binds through the fields, since the setters are
 * marked @XmlTransient. toString wraps appendFields in braces to render the non-null counts as
 * JSON-like text. appendFields threads a first-property flag, so a caller can extend the output
 * without a stray leading comma.
 */
package jetbrains.jetpass.data.importing.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.jetbrains.annotations.Nullable;

@XmlRootElement(name = "counters")
@XmlAccessorType(XmlAccessType.FIELD)
public class CountersJSON {

  /**
   * Each count is an Integer, not an int, so null means absent and is left out of toString output.
   * A count of 0 is still printed.
   */
  @XmlElement(name = "users")
  private Integer users;
  @XmlElement(name = "groups")
  private Integer groups;
  @XmlElement(name = "roles")
  private Integer roles;
  @XmlElement(name = "projects")
  private Integer projects;
  @XmlElement(name = "services")
  private Integer services;
  @XmlElement(name = "authModules")
  private Integer authModules;

  @Nullable
  public Integer getUsers() {
    return this.users;
  }

  @Nullable
  public Integer getGroups() {
    return this.groups;
  }

  @Nullable
  public Integer getRoles() {
    return this.roles;
  }

  @Nullable
  public Integer getProjects() {
    return this.projects;
  }

  @Nullable
  public Integer getServices() {
    return this.services;
  }

  @Nullable
  public Integer getAuthModules() {
    return this.authModules;
  }

  @XmlTransient
  public void setUsers(@Nullable Integer users) {
    this.users = users;
  }

  @XmlTransient
  public void setGroups(@Nullable Integer groups) {
    this.groups = groups;
  }

  @XmlTransient
  public void setRoles(@Nullable Integer roles) {
    this.roles = roles;
  }

  @XmlTransient
  public void setProjects(@Nullable Integer projects) {
    this.projects = projects;
  }

  @XmlTransient
  public void setServices(@Nullable Integer services) {
    this.services = services;
  }

  @XmlTransient
  public void setAuthModules(@Nullable Integer authModules) {
    this.authModules = authModules;
  }

  public String toString() {
    return append(new StringBuilder()).toString();
  }

  /**
   * Appends to the caller's builder and returns that same builder, so this object can render
   * inside a larger string. If every count is null, the result is "{}".
   */
  public StringBuilder append(StringBuilder builder) {
    builder.append('{');
    appendFields(builder, true);
    builder.append('}');
    return builder;
  }

  /**
   * Writes fields in a fixed order and returns false once any field has been written. For example,
   * users=3 and roles=1 yield "users": 3, "roles": 1 and return false. If every count is null,
   * nothing is written and the flag comes back unchanged.
   */
  protected boolean appendFields(StringBuilder builder, boolean firstProperty) {
    if (users != null) {
      // Only properties after the first written one get a leading ", ".
      if (firstProperty) {
        firstProperty = false;
      } else {
        builder.append(", ");
      }
      builder.append('"').append("users").append("\": ");
      builder.append(users);
    }
    if (groups != null) {
      if (firstProperty) {
        firstProperty = false;
      } else {
        builder.append(", ");
      }
      builder.append('"').append("groups").append("\": ");
      builder.append(groups);
    }
    if (roles != null) {
      if (firstProperty) {
        firstProperty = false;
      } else {
        builder.append(", ");
      }
      builder.append('"').append("roles").append("\": ");
      builder.append(roles);
    }
    if (projects != null) {
      if (firstProperty) {
        firstProperty = false;
      } else {
        builder.append(", ");
      }
      builder.append('"').append("projects").append("\": ");
      builder.append(projects);
    }
    if (services != null) {
      if (firstProperty) {
        firstProperty = false;
      } else {
        builder.append(", ");
      }
      builder.append('"').append("services").append("\": ");
      builder.append(services);
    }
    if (authModules != null) {
      if (firstProperty) {
        firstProperty = false;
      } else {
        builder.append(", ");
      }
      builder.append('"').append("authModules").append("\": ");
      builder.append(authModules);
    }
    return firstProperty;
  }
}
