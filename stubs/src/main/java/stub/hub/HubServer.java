// Stand-in for the Hub server: a small JAX-RS server with only the calls that the project's client
// makes. It keeps users and groups in memory and knows one service, given on the command line.
package stub.hub;

import com.sun.net.httpserver.HttpServer;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import jetbrains.jetpass.auth.module.core.rest.client.json.LoginuserdetailsJSON;
import jetbrains.jetpass.auth.module.core.rest.client.json.Md5passwordJSON;
import jetbrains.jetpass.importing.dto.json.ImportReportJSON;
import jetbrains.jetpass.importing.dto.json.ItemJSON;
import jetbrains.jetpass.importing.dto.json.MessageJSON;
import jetbrains.jetpass.importing.dto.json.UserBundleJSON;
import jetbrains.jetpass.importing.dto.json.UserGroupBundleJSON;
import jetbrains.jetpass.oauth2.rest.dto.AccessTokenJSON;
import jetbrains.jetpass.rest.dto.DetailsJSON;
import jetbrains.jetpass.rest.dto.ErrorJSON;
import jetbrains.jetpass.rest.dto.UserGroupJSON;
import jetbrains.jetpass.rest.dto.UserJSON;

import org.apache.commons.codec.digest.DigestUtils;
import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;

/**
 * Imitates the few Hub REST calls that the client uses, keeping users and groups only in memory.
 * Nothing survives a restart, and each run gives the All Users group a new random id. Every call
 * except the token request needs a Basic header equal to the service id and secret given to the
 * constructor. The token request may instead send those credentials as form fields. Both imports
 * report one item for each posted user or group.
 */
@Path("api/rest")
@Produces(MediaType.APPLICATION_JSON)
public class HubServer {
  private final String myServiceCredentials;
  private final Map<String, UserJSON> myUsers = new LinkedHashMap<>();
  private final Map<String, UserGroupJSON> myGroups = new LinkedHashMap<>();
  private final UserGroupJSON myAllUsersGroup = new UserGroupJSON();

  public HubServer(String serviceId, String serviceSecret) {
    myServiceCredentials = serviceId + ":" + serviceSecret;
    myAllUsersGroup.setId(UUID.randomUUID().toString());
    myAllUsersGroup.setName("All Users");
    myGroups.put(myAllUsersGroup.getId(), myAllUsersGroup);
  }

  /** Arguments: port, service id, service secret. */
  public static void main(String[] args) {
    new HubServer(args[1], args[2]).start(Integer.parseInt(args[0]));
    System.out.println("Hub stand-in listens on http://localhost:" + args[0]);
  }

  /** Port 0 takes a free port. */
  public HttpServer start(int port) {
    return JdkHttpServerFactory.createHttpServer(URI.create("http://localhost:" + port + "/"), new ResourceConfig().register(this));
  }

  /** The password grant. The client's credentials come in a Basic header or in the form. */
  @POST
  @Path("oauth2/token")
  @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
  public synchronized AccessTokenJSON token(@HeaderParam("Authorization") String authorization, MultivaluedMap<String, String> form) {
    String client = authorization != null ? basicCredentials(authorization) : form.getFirst("client_id") + ":" + form.getFirst("client_secret");
    if (!myServiceCredentials.equals(client)) {
      throw error(401, "invalid_client", "Unknown client or wrong client secret");
    }
    // Hub's token endpoint also serves other OAuth 2.0 grants, such as client credentials. This
    // stub answers every grant type other than password with unsupported_grant_type.
    if (!"password".equals(form.getFirst("grant_type"))) {
      throw error(400, "unsupported_grant_type", "Only the password grant is served");
    }
    UserJSON user = findUserByLogin(form.getFirst("username"));
    if (user == null || !hasPassword(user, form.getFirst("password"))) {
      throw error(400, "invalid_grant", "Wrong login or password");
    }
    // Hub accepts its issued tokens as Bearer credentials on later calls, but no call here reads
    // this token back. It only base64url-encodes the user id and the requested scope, then appends
    // a random UUID.
    String claims = user.getId() + " " + form.getFirst("scope");
    AccessTokenJSON token = new AccessTokenJSON();
    token.setAccess_token(Base64.getUrlEncoder().encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + "." + UUID.randomUUID());
    token.setExpires_in(3600);
    return token;
  }

  @GET
  @Path("status")
  @Produces(MediaType.TEXT_PLAIN)
  public String status(@HeaderParam("Authorization") String authorization) {
    checkService(authorization);
    return "running";
  }

  @GET
  @Path("usergroups/allUsers")
  public synchronized UserGroupJSON allUsersGroup(@HeaderParam("Authorization") String authorization) {
    checkService(authorization);
    return myAllUsersGroup;
  }

  /** Creates the users whose login is new; for the others reports the id they have. */
  @POST
  @Path("import/users")
  @Consumes(MediaType.APPLICATION_JSON)
  public synchronized ImportReportJSON importUsers(@HeaderParam("Authorization") String authorization, UserBundleJSON bundle) {
    checkService(authorization);
    List<ItemJSON> items = new ArrayList<>();
    for (UserJSON user : bundle.getUsers()) {
      UserJSON existing = findUserByLogin(user.getLogin());
      if (existing != null) {
        items.add(item(existing.getId(), "User " + user.getLogin() + " already exists", "warning"));
      } else {
        user.setId(UUID.randomUUID().toString());
        myUsers.put(user.getId(), user);
        items.add(item(user.getId(), "User " + user.getLogin() + " created", "info"));
      }
    }
    return report(items);
  }

  /**
   * A group with an id gets the posted subgroups. A group without one is created with its users,
   * unless a group of that name exists, whose id is reported.
   */
  @POST
  @Path("import/usergroups")
  @Consumes(MediaType.APPLICATION_JSON)
  public synchronized ImportReportJSON importUserGroups(@HeaderParam("Authorization") String authorization, UserGroupBundleJSON bundle) {
    checkService(authorization);
    List<ItemJSON> items = new ArrayList<>();
    for (UserGroupJSON group : bundle.getGroups()) {
      UserGroupJSON existing = group.getId() != null ? myGroups.get(group.getId()) : findGroupByName(group.getName());
      if (group.getId() != null && existing == null) {
        items.add(item(null, "No user group has id " + group.getId(), "error"));
      } else if (group.getId() != null) {
        existing.setSubgroups(toList(group.getSubgroups()));
        items.add(item(existing.getId(), "Subgroups of " + existing.getName() + " set", "info"));
      } else if (existing != null) {
        items.add(item(existing.getId(), "User group " + group.getName() + " already exists", "warning"));
      } else {
        group.setId(UUID.randomUUID().toString());
        myGroups.put(group.getId(), group);
        items.add(item(group.getId(), "User group " + group.getName() + " created", "info"));
      }
    }
    return report(items);
  }

  public synchronized UserJSON findUserByLogin(String login) {
    for (UserJSON user : myUsers.values()) {
      if (user.getLogin().equals(login)) {
        return user;
      }
    }
    return null;
  }

  public synchronized UserGroupJSON findGroupByName(String name) {
    for (UserGroupJSON group : myGroups.values()) {
      if (group.getName().equals(name)) {
        return group;
      }
    }
    return null;
  }

  /** The password matches the hex MD5 of salt + password in the user's login details. */
  private static boolean hasPassword(UserJSON user, String password) {
    for (DetailsJSON details : toList(user.getDetails())) {
      if (details instanceof LoginuserdetailsJSON && ((LoginuserdetailsJSON) details).getPassword() != null) {
        Md5passwordJSON md5 = ((LoginuserdetailsJSON) details).getPassword();
        String salt = md5.getSalt() == null ? "" : md5.getSalt();
        if (DigestUtils.md5Hex(salt + password).equalsIgnoreCase(md5.getHashedValue())) {
          return true;
        }
      }
    }
    return false;
  }

  private void checkService(String authorization) {
    if (authorization == null || !myServiceCredentials.equals(basicCredentials(authorization))) {
      throw error(401, "unauthorized", "Service credentials are missing or wrong");
    }
  }

  private static String basicCredentials(String authorization) {
    if (!authorization.startsWith("Basic ")) {
      return null;
    }
    return new String(Base64.getDecoder().decode(authorization.substring("Basic ".length())), StandardCharsets.UTF_8);
  }

  private static WebApplicationException error(int status, String error, String description) {
    ErrorJSON json = new ErrorJSON();
    json.setError(error);
    json.setError_code(status);
    json.setError_description(description);
    return new WebApplicationException(Response.status(status).type(MediaType.APPLICATION_JSON_TYPE).entity(json).build());
  }

  private static ItemJSON item(String id, String message, String type) {
    MessageJSON messageJSON = new MessageJSON();
    messageJSON.setValue(message);
    messageJSON.setType(type);
    ItemJSON item = new ItemJSON();
    item.setId(id);
    item.setMessage(messageJSON);
    return item;
  }

  private static ImportReportJSON report(List<ItemJSON> items) {
    ImportReportJSON report = new ImportReportJSON();
    report.setItems(items);
    return report;
  }

  private static <T> List<T> toList(Iterable<T> iterable) {
    List<T> list = new ArrayList<>();
    if (iterable != null) {
      iterable.forEach(list::add);
    }
    return list;
  }
}
