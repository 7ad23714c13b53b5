/*
 * Wraps a list of user groups under the key groups as the body posted by ImportClient's group
 * import client; getGroups() returns the stored list as an Iterable, or null when unset.
 */
package jetbrains.jetpass.importing.dto.json;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import jetbrains.jetpass.rest.dto.UserGroupJSON;

import org.jetbrains.annotations.Nullable;

@XmlRootElement(name = "userGroupBundle")
@XmlAccessorType(XmlAccessType.FIELD)
public class UserGroupBundleJSON {

  @XmlElement(name = "groups")
  private List<UserGroupJSON> groups;

  @Nullable
  public Iterable<UserGroupJSON> getGroups() {
    return this.groups;
  }

  @XmlTransient
  public void setGroups(@Nullable List<UserGroupJSON> groups) {
    this.groups = groups;
  }
}
