/*
 * Binds one import report entry by field: the item's id and an optional nested MessageJSON, each
 * readable and settable, and either may be null when its key was absent.
 */
package jetbrains.jetpass.importing.dto.json;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.jetbrains.annotations.Nullable;

@XmlRootElement(name = "item")
@XmlAccessorType(XmlAccessType.FIELD)
public class ItemJSON {

  @XmlElement(name = "id")
  private String id;
  /**
   * Read through MessageJSON's own field bindings.
   */
  @XmlElement(name = "message")
  private MessageJSON message;

  @Nullable
  public String getId() {
    return this.id;
  }

  @Nullable
  public MessageJSON getMessage() {
    return this.message;
  }

  @XmlTransient
  public void setId(@Nullable String id) {
    this.id = id;
  }

  @XmlTransient
  public void setMessage(@Nullable MessageJSON message) {
    this.message = message;
  }
}
