/*
 * Value type describing a backend deployment: a display name, two base host/path strings and
 * optional basic-auth credentials, plus a set of predefined constants. Equality and hashing use
 * only the name and the two base URLs. Credentials and the auth account are ignored.
 */
package com.dalvelio.ymaclient;

import com.dalvelio.android.common.security.AuthAccount;
import com.dalvelio.android.common.security.Credentials;

public class Environment{
    public static final Environment PRODUCTION = new Environment("Production", "api.production.example/yma.uk-3.1" ,"api.production.example/mac-1.0",null);
    public static final Environment QA = new Environment("QA", "api.qa.example/yma.uk-3.1", "api.qa.example/mac-1.0", new Credentials("QA_USERNAME", "QA_PASSWORD"));
    public static final Environment DEV = new Environment("DEV", "dev01.example:8082/yma.uk-3.1", "dev01.example:8082/mac-1.0", null);
    public static final Environment QA_PERU = new Environment("QA-Peru", "api.qa.example/yma.pe-3.1" ,"api.qa.example/mac-1.0",null);
    public static final Environment QA_ARGENTINA = new Environment("QA-Argentina", "192.168.0.192:8080/yma.ar-3.1" ,"api.qa.example/mac-1.0",new Credentials("QA_ARGENTINA_USERNAME", "QA_ARGENTINA_PASSWORD"));
    public static final Environment QA_CHILE = new Environment("QA-Chile", "api.qa.example/yma.ar-3.1", "api.qa.example/mac-1.0", null);

    private final String name;
    private final String ymaBaseUrl;
    private final String macBaseUrl;
    /**
     * Initialised to null here and never assigned by the constructor, so getAuthAccount returns
     * null for every instance.
     */
    private final AuthAccount authAccount = null;
    private final Credentials appCredentials;

  /**
   * basicAuth may be null, as in several constants, and getAppCredentials returns the same
   * reference.
   */
  public Environment(String name, String ymaBaseUrl, String macBaseUrl, Credentials basicAuth) {
        this.name = name;
        this.ymaBaseUrl = ymaBaseUrl;
        this.macBaseUrl = macBaseUrl;
        this.appCredentials = basicAuth;
    }

    public String getName() {
        return name;
    }

    public String getYmaBaseUrl() {
        return ymaBaseUrl;
    }

    public String getMacBaseUrl() {
        return macBaseUrl;
    }

    public Credentials getAppCredentials() {
        return appCredentials;
    }

  public AuthAccount getAuthAccount() {
    return authAccount;
  }

  @Override
  public String toString()
    {
        return "Environment[" + name + " (" + ymaBaseUrl + ","+macBaseUrl+")]";
    }

   @Override
   public boolean equals (Object object){
      boolean result = false;
      if (object instanceof Environment) {
         Environment other =(Environment) object;
         // The other instance's name and URLs must be non-null, because equals is called on them.
         if (other.getName().equals(name) && other.getYmaBaseUrl().equals(ymaBaseUrl) && other.getMacBaseUrl().equals(macBaseUrl)) {
           result = true;
         }
      }
      return result;
   }

    @Override
    public int hashCode() {
        // Hashes the plain concatenation, so it agrees with equals: equal names and URLs give
        // equal strings and therefore equal hashes.
        return (name+ymaBaseUrl+macBaseUrl).hashCode();
    }

}
