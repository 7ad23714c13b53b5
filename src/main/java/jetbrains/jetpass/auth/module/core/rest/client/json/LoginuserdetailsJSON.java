/*
 * JAXB-bound Hub details record named loginuserdetails that adds a login and an MD5 password to
 * DetailsJSON; with field access, the XmlElement names on the fields set the element names.
 */
package jetbrains.jetpass.auth.module.core.rest.client.json;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import jetbrains.jetpass.rest.dto.DetailsJSON;

import org.jetbrains.annotations.Nullable;

@XmlRootElement(name = "loginuserdetails")
@XmlAccessorType(XmlAccessType.FIELD)
public class LoginuserdetailsJSON extends DetailsJSON {

  @XmlElement(name = "login")
  private String login;
  @XmlElement(name = "password")
  private Md5passwordJSON password;

  @Nullable
  public Md5passwordJSON getPassword() {
    return this.password;
  }

  /**
   * XmlTransient keeps JAXB from binding the setters; they only fill the fields, and login has no
   * getter.
   */
  @XmlTransient
  public void setLogin(@Nullable String login) {
    this.login = login;
  }

  @XmlTransient
  public void setPassword(@Nullable Md5passwordJSON password) {
    this.password = password;
  }
}
