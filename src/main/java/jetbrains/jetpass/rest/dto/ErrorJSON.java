/*
 * Binds the six keys of a Hub error body by field and returns each one through a getter. Only
 * error, error_code and error_description have setters, so error_uri, error_developer_message and
 * error_field come only from parsed answers.
 */
package jetbrains.jetpass.rest.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.jetbrains.annotations.Nullable;

/**
 * The body of a Hub error answer. error_code repeats the HTTP status of the answer.
 */
@XmlRootElement(name = "error")
@XmlAccessorType(XmlAccessType.FIELD)
public class ErrorJSON {

  @XmlElement(name = "error")
  private String error;
  /**
   * A primitive int, so a body without error_code reads as 0, not null; a 0 can therefore mean the
   * key was missing.
   */
  @XmlElement(name = "error_code")
  private int error_code;
  @XmlElement(name = "error_description")
  private String error_description;
  @XmlElement(name = "error_uri")
  private String error_uri;
  @XmlElement(name = "error_developer_message")
  private String error_developer_message;
  @XmlElement(name = "error_field")
  private String error_field;

  @Nullable
  public String getError() {
    return this.error;
  }

  public int getError_code() {
    return this.error_code;
  }

  @Nullable
  public String getError_description() {
    return this.error_description;
  }

  @Nullable
  public String getError_uri() {
    return this.error_uri;
  }

  @Nullable
  public String getError_developer_message() {
    return this.error_developer_message;
  }

  @Nullable
  public String getError_field() {
    return this.error_field;
  }

  @XmlTransient
  public void setError(@Nullable String error) {
    this.error = error;
  }

  @XmlTransient
  public void setError_code(int error_code) {
    this.error_code = error_code;
  }

  @XmlTransient
  public void setError_description(@Nullable String error_description) {
    this.error_description = error_description;
  }
}
