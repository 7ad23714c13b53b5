/*
 * Binds the items list of an import answer by field; getItems() returns that same list as an
 * Iterable, or null when the answer had no items key.
 */
package jetbrains.jetpass.importing.dto.json;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.jetbrains.annotations.Nullable;

/**
 * The answer to an import: one item per posted item, in the same order.
 */
@XmlRootElement(name = "importReport")
@XmlAccessorType(XmlAccessType.FIELD)
public class ImportReportJSON {

  @XmlElement(name = "items")
  private List<ItemJSON> items;

  @Nullable
  public Iterable<ItemJSON> getItems() {
    return this.items;
  }

  @XmlTransient
  public void setItems(@Nullable List<ItemJSON> items) {
    this.items = items;
  }
}
