/*
 * Field-accessed JAXB record whose salt and hashedValue fields map to elements of the same names;
 * HubExample.load stores passwords with the same salt-then-password hex MD5 scheme, as salt:hash.
 */
package jetbrains.jetpass.auth.module.core.rest.client.json;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.jetbrains.annotations.Nullable;

/**
 * A password stored as the hex MD5 hash of salt + password; a null salt counts as empty.
 */
@XmlRootElement(name = "md5password")
@XmlAccessorType(XmlAccessType.FIELD)
public class Md5passwordJSON {

  @XmlElement(name = "salt")
  private String salt;
  @XmlElement(name = "hashedValue")
  private String hashedValue;

  @Nullable
  public String getSalt() {
    return this.salt;
  }

  @Nullable
  public String getHashedValue() {
    return this.hashedValue;
  }

  /**
   * The setters are XmlTransient, so JAXB binds only the fields, and a null field leaves its
   * element out.
   */
  @XmlTransient
  public void setSalt(@Nullable String salt) {
    this.salt = salt;
  }

  @XmlTransient
  public void setHashedValue(@Nullable String hashedValue) {
    this.hashedValue = hashedValue;
  }
}
