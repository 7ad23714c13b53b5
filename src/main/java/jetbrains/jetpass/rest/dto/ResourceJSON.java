package jetbrains.jetpass.rest.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.Nullable;

/**
 * A Hub resource: its type and the id of the service that owns it.
 */
@XmlRootElement(name = "resource")
@XmlAccessorType(XmlAccessType.FIELD)
public class ResourceJSON {

  @XmlElement(name = "type")
  private String type;
  @XmlElement(name = "service")
  private String service;

  @Nullable
  public String getType() {
    return this.type;
  }

  @Nullable
  public String getService() {
    return this.service;
  }
}
