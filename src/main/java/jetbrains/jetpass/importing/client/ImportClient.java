/*
 * Gives typed posting clients for the user and user group import resources. Each one wraps a
 * HubClient resource that already carries the service's basic credentials, and each post returns
 * the parsed import report.
 */
package jetbrains.jetpass.importing.client;

import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;

import jetbrains.jetpass.client.HubClient;
import jetbrains.jetpass.importing.dto.json.ImportReportJSON;
import jetbrains.jetpass.importing.dto.json.UserBundleJSON;
import jetbrains.jetpass.importing.dto.json.UserGroupBundleJSON;

import org.jetbrains.annotations.NotNull;

/**
 * Posts users and user groups to Hub's import. An error answer throws WebApplicationException.
 */
public class ImportClient {
  private final HubClient accountsClient;

  public ImportClient(@NotNull HubClient accountsClient) {
    this.accountsClient = accountsClient;
  }

  @NotNull
  public BundleClient<UserBundleJSON> getUsersImportClient() {
    // The path is relative to HubClient's api/rest base, so this targets api/rest/import/users;
    // each call makes a new client.
    return new BundleClient<UserBundleJSON>(accountsClient.getResource("import/users"));
  }

  @NotNull
  public BundleClient<UserGroupBundleJSON> getUsersGroupImportClient() {
    return new BundleClient<UserGroupBundleJSON>(accountsClient.getResource("import/usergroups"));
  }

  public static class BundleClient<T> {
    private final WebTarget resource;

    /**
     * Private, so only the getters create one, and each pairs a path with its bundle type.
     */
    private BundleClient(@NotNull WebTarget resource) {
      this.resource = resource;
    }

    @NotNull
    public ImportReportJSON post(@NotNull T bundle) {
      // Sends the bundle as a JSON body and reads the JSON answer into ImportReportJSON.
      return resource.request(MediaType.APPLICATION_JSON_TYPE).post(Entity.json(bundle), ImportReportJSON.class);
    }
  }
}
