/*
 * Binds a message's value and type strings by field, filled from JSON on read or through the
 * setters in code; each getter returns null when its key was absent or never set.
 */
package jetbrains.jetpass.importing.dto.json;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.jetbrains.annotations.Nullable;

@XmlRootElement(name = "message")
@XmlAccessorType(XmlAccessType.FIELD)
public class MessageJSON {

  @XmlElement(name = "value")
  private String value;
  @XmlElement(name = "type")
  private String type;

  @Nullable
  public String getValue() {
    return this.value;
  }

  @Nullable
  public String getType() {
    return this.type;
  }

  @XmlTransient
  public void setValue(@Nullable String value) {
    this.value = value;
  }

  @XmlTransient
  public void setType(@Nullable String type) {
    this.type = type;
  }
}
