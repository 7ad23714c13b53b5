/*
 * Wraps a list of users under the key users as the body that ImportClient's users client posts;
 * the getter returns the stored list itself as an Iterable, or null when unset.
 */
package jetbrains.jetpass.importing.dto.json;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import jetbrains.jetpass.rest.dto.UserJSON;

import org.jetbrains.annotations.Nullable;

@XmlRootElement(name = "userBundle")
@XmlAccessorType(XmlAccessType.FIELD)
public class UserBundleJSON {

  @XmlElement(name = "users")
  private List<UserJSON> users;

  @Nullable
  public Iterable<UserJSON> getUsers() {
    return this.users;
  }

  @XmlTransient
  public void setUsers(@Nullable List<UserJSON> users) {
    this.users = users;
  }
}
