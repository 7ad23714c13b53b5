/*
 * Binds the token endpoint's answer by field, under keys spelled exactly as the fields; expires_in
 * is a primitive, so an answer without it reads as 0.
 */
package jetbrains.jetpass.oauth2.rest.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.jetbrains.annotations.Nullable;

/**
 * The token endpoint's answer. expires_in is in seconds from the moment of the answer.
 */
@XmlRootElement(name = "accessToken")
@XmlAccessorType(XmlAccessType.FIELD)
public class AccessTokenJSON {

  @XmlElement(name = "access_token")
  private String access_token;
  /**
   * Has a getter but no setter, so only parsed answers fill it.
   */
  @XmlElement(name = "refresh_token")
  private String refresh_token;
  /**
   * For example, 3600 means the token lasts one hour from the answer.
   */
  @XmlElement(name = "expires_in")
  private long expires_in;

  @Nullable
  public String getAccess_token() {
    return this.access_token;
  }

  @Nullable
  public String getRefresh_token() {
    return this.refresh_token;
  }

  public long getExpires_in() {
    return this.expires_in;
  }

  @XmlTransient
  public void setAccess_token(@Nullable String access_token) {
    this.access_token = access_token;
  }

  @XmlTransient
  public void setExpires_in(long expires_in) {
    this.expires_in = expires_in;
  }
}
