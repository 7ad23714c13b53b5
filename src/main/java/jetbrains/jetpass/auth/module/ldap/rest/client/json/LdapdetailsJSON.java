/*
 * Holds a user's LDAP user id as one entry of the user's details list; Jackson picks this class
 * when the entry's type key is LdapdetailsJSON, and only parsing fills userid.
 */
package jetbrains.jetpass.auth.module.ldap.rest.client.json;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import jetbrains.jetpass.rest.dto.DetailsJSON;

import org.jetbrains.annotations.Nullable;

@XmlRootElement(name = "ldapdetails")
@XmlAccessorType(XmlAccessType.FIELD)
public class LdapdetailsJSON extends DetailsJSON {

  @XmlElement(name = "userid")
  private String userid;

  @Nullable
  public String getUserid() {
    return this.userid;
  }
}
