/*
 * Extends the generic project role DAO with adding and removing listeners typed to project roles.
 */
package jetbrains.jetpass.dao.api.security;

import jetbrains.jetpass.api.security.ProjectRole;
import jetbrains.jetpass.dao.api.DAO;
import jetbrains.jetpass.dao.api.Listener;

public interface ProjectRoleDAO extends DAO<ProjectRole> {
    void addListener(final Listener<ProjectRole> listener);

    void removeListener(final Listener<ProjectRole> listener);
}
