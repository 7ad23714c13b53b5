/*
 * Declares access to the settings as one object, through both the mutable and the plain DAO
 * contracts, and to each settings group separately. It also declares operations that test the
 * email and Jabber settings, list available locales, start a backup and report update status.
 */
package jetbrains.jetpass.dao.api.settings;

import jetbrains.jetpass.api.settings.BackupSettings;
import jetbrains.jetpass.api.settings.ImportSettings;
import jetbrains.jetpass.api.settings.JabberSettings;
import jetbrains.jetpass.api.settings.LicenseSettings;
import jetbrains.jetpass.api.settings.Locale;
import jetbrains.jetpass.api.settings.PublicSettings;
import jetbrains.jetpass.api.settings.SMTPSettings;
import jetbrains.jetpass.api.settings.Settings;
import jetbrains.jetpass.api.settings.UpdateStatus;
import jetbrains.jetpass.dao.api.DAO;
import jetbrains.jetpass.dao.api.MutableDAO;

public interface SettingsDAO extends MutableDAO<Settings>, DAO<Settings> {
    //get individual settings
    LicenseSettings getLicenseSettings();

    PublicSettings getPublicSettings();

    SMTPSettings getSMTPSettings();

    JabberSettings getJabberSettings();

    BackupSettings getBackupSettings();

    ImportSettings getImportSettings();

    //test our settings
    void testEmail(final String recipient);

    /**
     * Takes the Jabber recipient to test the settings with, as testEmail takes one for email.
     */
    void testJabber(final String recipient);

    //locales
    Iterable<? extends Locale> getAvailableLocales();

    //backup
    BackupSettings.Status backup();

    /**
     * Returns an UpdateStatus and, unlike backup, takes no arguments and declares no action.
     */
    UpdateStatus getUpdateStatus();
}
