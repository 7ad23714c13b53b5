/*
 * Binds a Hub user by field: id, alias ids, login, name and a list of per-module details. Each
 * details entry is read into the DetailsJSON subclass named by its type key, e.g. {'type':
 * 'LdapdetailsJSON', 'userid': 'jdoe'} becomes an LdapdetailsJSON.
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

@XmlRootElement(name = "user")
@XmlAccessorType(XmlAccessType.FIELD)
public class UserJSON implements IdItem {

  @XmlElement(name = "id")
  private String id;
  /**
   * No setter; only parsed JSON fills aliasIds.
   */
  @XmlElement(name = "aliasIds")
  private List<String> aliasIds;
  @XmlElement(name = "login")
  private String login;
  /**
   * Has a setter but no getter, so it is only written out.
   */
  @XmlElement(name = "name")
  private String name;
  @XmlElement(name = "details")
  private List<DetailsJSON> details;

  @Nullable
  public String getId() {
    return this.id;
  }

  @Nullable
  public Iterable<String> getAliasIds() {
    return this.aliasIds;
  }

  @Nullable
  public String getLogin() {
    return this.login;
  }

  @Nullable
  public Iterable<DetailsJSON> getDetails() {
    return this.details;
  }

  @XmlTransient
  public void setId(@Nullable String id) {
    this.id = id;
  }

  @XmlTransient
  public void setLogin(@Nullable String login) {
    this.login = login;
  }

  @XmlTransient
  public void setName(@Nullable String name) {
    this.name = name;
  }

  @XmlTransient
  public void setDetails(@Nullable List<DetailsJSON> details) {
    this.details = details;
  }
}
