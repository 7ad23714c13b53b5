/*
 * Binds a Hub user group by field: id, alias ids, name, description, member users and subgroups.
 * Subgroups are UserGroupJSON again, so one group can carry a nested tree. The getters return the
 * stored lists themselves as Iterables, or null when a key was absent.
 */
package jetbrains.jetpass.rest.dto;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import jetbrains.jetpass.api.IdItem;

import org.jetbrains.annotations.Nullable;

@XmlRootElement(name = "userGroup")
@XmlAccessorType(XmlAccessType.FIELD)
public class UserGroupJSON implements IdItem {

  @XmlElement(name = "id")
  private String id;
  /**
   * No setter; only parsed JSON fills aliasIds.
   */
  @XmlElement(name = "aliasIds")
  private List<String> aliasIds;
  @XmlElement(name = "name")
  private String name;
  /**
   * Settable and serialized, but it has no getter here.
   */
  @XmlElement(name = "description")
  private String description;
  @XmlElement(name = "users")
  private List<UserJSON> users;
  /**
   * Each subgroup is bound the same way, with its own users and subgroups.
   */
  @XmlElement(name = "subgroups")
  private List<UserGroupJSON> subgroups;

  @Nullable
  public String getId() {
    return this.id;
  }

  @Nullable
  public Iterable<String> getAliasIds() {
    return this.aliasIds;
  }

  @Nullable
  public String getName() {
    return this.name;
  }

  @Nullable
  public Iterable<UserJSON> getUsers() {
    return this.users;
  }

  @Nullable
  public Iterable<UserGroupJSON> getSubgroups() {
    return this.subgroups;
  }

  @XmlTransient
  public void setId(@Nullable String id) {
    this.id = id;
  }

  @XmlTransient
  public void setName(@Nullable String name) {
    this.name = name;
  }

  @XmlTransient
  public void setDescription(@Nullable String description) {
    this.description = description;
  }

  @XmlTransient
  public void setUsers(@Nullable List<UserJSON> users) {
    this.users = users;
  }

  @XmlTransient
  public void setSubgroups(@Nullable List<UserGroupJSON> subgroups) {
    this.subgroups = subgroups;
  }
}
