package jetbrains.jetpass.rest.dto;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import jetbrains.jetpass.auth.module.core.rest.client.json.LoginuserdetailsJSON;
import jetbrains.jetpass.auth.module.ldap.rest.client.json.LdapdetailsJSON;

/**
 * Details of a user from one auth module. Each kind travels with its class name in "type", so it
 * reads back as the same class.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({@JsonSubTypes.Type(LdapdetailsJSON.class), @JsonSubTypes.Type(LoginuserdetailsJSON.class)})
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class DetailsJSON {
}
