/*
 * Implements a JAAS login module that checks a user name and password against Hub through the
 * OAuth2 resource owner password flow. The host calls initialize first; it stores the subject, the
 * handler and the options, and builds the two callbacks that login later fills. login reads the
 * credentials and gets a token scoped to the service's own id. It then verifies the token, turns
 * the token's user into a RingId and adds the principal built for that id straight to the subject.
 * The options map must hold the settings under "ringSettings" and a principal factory under
 * "serverPrincipalCreator".
 */
package com.jetbrains.teamcity.ring.auth;

import com.intellij.hub.auth.InvalidTokenDataException;
import com.intellij.hub.auth.OAuthException;
import com.intellij.hub.auth.oauth2.token.AccessToken;
import com.intellij.openapi.diagnostic.Logger;
import com.jetbrains.teamcity.ring.RingConstants;
import com.jetbrains.teamcity.ring.RingId;
import com.jetbrains.teamcity.ring.RingSettingsEx;

import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import jetbrains.buildServer.serverSide.auth.TeamCityFailedLoginException;
import jetbrains.buildServer.serverSide.auth.TeamCityLoginException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RingLoginModule implements LoginModule {
  private static final Logger LOG = RingConstants.AUTH_LOG;
  private Subject mySubject;
  private CallbackHandler myCallbackHandler;
  private Map<String, ?> myOptions;
  /**
   * Created once in initialize and refilled by each login call, so login before initialize would
   * fail on a null field.
   */
  private NameCallback myNameCallback;
  private PasswordCallback myPasswordCallback;

  /**
   * Инициализация при создании объекта.
   * Сохраняет субъект, колбэк-обработчик и опции.
   * Создает колбэки для получения имени пользователя и пароля.
   */
  @Override
  public void initialize(Subject subject, CallbackHandler callbackHandler, Map<String, ?> sharedState, Map<String, ?> options) {
    myCallbackHandler = callbackHandler;
    myOptions = options;
    myNameCallback = new NameCallback("login:");
    myPasswordCallback = new PasswordCallback("password:", false);
    mySubject = subject;
  }

  /**
   * Основной метод аутентификации пользователя.
   * Получает имя пользователя и пароль через колбэки.
   * Аутентифицирует пользователя в сервисе Hub через OAuth2.
   * Проверяет валидность токена доступа.
   * Извлекает Ring-идентификатор пользователя из токена.
   * Добавляет принципала пользователя в субъект.
   */
  @Override
  public boolean login() throws LoginException {
    try {
      // Any failure of the handler, checked or not, is wrapped in TeamCityLoginException, so the
      // caller sees one login exception type.
      myCallbackHandler.handle(new Callback[] { myNameCallback, myPasswordCallback });
    } catch (Throwable t) {
      throw new TeamCityLoginException(t);
    }

    String login = myNameCallback.getName();
    String password = new String(myPasswordCallback.getPassword());

    try {
      // Read on each login rather than in initialize. A missing option therefore surfaces as a
      // RuntimeException inside this try and is reported as an unexpected error.
      RingSettingsEx ringSettings = extractRequiredOption("ringSettings", myOptions);
      // The service id serves both as the OAuth client id and as the only requested scope,
      // together with the service secret and the user's own credentials.
      AccessToken token = ringSettings.getHubClient().getOAuthClient().resourceOwnerFlow()
                                      .clientId(ringSettings.getServiceId().getId())
                                      .clientSecret(ringSettings.getServiceSecret())
                                      .username(login)
                                      .password(password)
                                      .scope(new String[] { ringSettings.getServiceId().getId() })
                                      .build()
                                      .getToken();

      // The token must pass the settings' validator before its user is trusted; a failure here
      // leaves the subject unchanged.
      ringSettings.getRequestValidator().verify(token);

      RingId userRingId = RingId.createFrom(token.getUser());
      if (userRingId == null) {
        throw new InvalidTokenDataException("User id is null");
      }
      ServerPrincipalCreator serverPrincipalCreator = extractRequiredOption("serverPrincipalCreator", myOptions);
      // The factory receives the whole options map and the user's RingId; only the first component
      // of its result is added as the principal.
      mySubject.getPrincipals().add(serverPrincipalCreator.getServerPrincipal(myOptions, userRingId).getFirst());
      return true;
    } catch (OAuthException e) {
      String message = "Authentication in Hub failed: " + e.getMessage();
      LOG.warn(message);
      LOG.debug(message, e);
      throw new TeamCityFailedLoginException();
    } catch (RuntimeException e) {
      String message = "Unexpected error during Hub login: " + e.getMessage();
      LOG.warn(message);
      LOG.debug(message, e);
      throw new TeamCityLoginException(null, message, e);
    }
  }

  /**
   * Подтверждение успешной аутентификации.
   * Всегда возвращает true.
   */
  @Override
  public boolean commit() {
    // The principal was already added to the subject in login, so nothing is left to do at commit.
    return true;
  }

  /**
   * Отмена процесса аутентификации.
   * Всегда возвращает true.
   */
  @Override
  public boolean abort() {
    return true;
  }

  /**
   * Выход пользователя из системы.
   * Всегда возвращает true.
   */
  @Override
  public boolean logout() {
    return true;
  }

  /**
   * Fails with RuntimeException when the map is null or has no value for the key. Within login
   * this is turned into TeamCityLoginException.
   */
  @NotNull
  private static <T> T extractRequiredOption(@NotNull String key, @Nullable Map<String, ?> options) {
    if (options == null) {
      throw new RuntimeException("Options are not set");
    }
    // Unchecked cast. A value of the wrong type fails only where the caller assigns it.
    T option = (T) options.get(key);
    if (option == null) {
      throw new RuntimeException(key + " option not found");
    }
    return option;
  }
}
