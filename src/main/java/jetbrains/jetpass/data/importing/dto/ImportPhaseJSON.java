/*
 * Holds an import phase name for field binding and prints it as brace-wrapped, JSON-like text
 * through append() and appendFields().
 */
package jetbrains.jetpass.data.importing.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.jetbrains.annotations.Nullable;

@XmlRootElement(name = "importPhase")
@XmlAccessorType(XmlAccessType.FIELD)
public class ImportPhaseJSON {

  @XmlElement(name = "name")
  private String name;

  @XmlTransient
  public void setName(@Nullable String name) {
    this.name = name;
  }

  public StringBuilder append(StringBuilder builder) {
    builder.append('{');
    appendFields(builder, true);
    builder.append('}');
    return builder;
  }

  /**
   * The flag comes back false once name is written, telling any later field to add ", " first; a
   * null name writes nothing.
   */
  protected boolean appendFields(StringBuilder builder, boolean firstProperty) {
    if (name != null) {
      if (firstProperty) {
        firstProperty = false;
      } else {
        builder.append(", ");
      }
      builder.append('"').append("name").append("\": ");
      // Unquoted: name load prints {"name": load}.
      builder.append(name);
    }
    return firstProperty;
  }
}
