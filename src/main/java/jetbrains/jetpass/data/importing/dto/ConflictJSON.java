/*
 * Holds a conflict description for field binding and prints it as brace-wrapped, JSON-like text:
 * append() adds the braces and appendFields() adds the field.
 */
package jetbrains.jetpass.data.importing.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.jetbrains.annotations.Nullable;

@XmlRootElement(name = "conflict")
@XmlAccessorType(XmlAccessType.FIELD)
public class ConflictJSON {

  @XmlElement(name = "description")
  private String description;

  @XmlTransient
  public void setDescription(@Nullable String description) {
    this.description = description;
  }

  public StringBuilder append(StringBuilder builder) {
    builder.append('{');
    appendFields(builder, true);
    builder.append('}');
    return builder;
  }

  /**
   * Returns false once a field is written, so any later field knows to put ", " first; a null
   * description writes nothing.
   */
  protected boolean appendFields(StringBuilder builder, boolean firstProperty) {
    if (description != null) {
      if (firstProperty) {
        firstProperty = false;
      } else {
        builder.append(", ");
      }
      builder.append('"').append("description").append("\": ");
      // Written unquoted: description x gives {"description": x}.
      builder.append(description);
    }
    return firstProperty;
  }
}
