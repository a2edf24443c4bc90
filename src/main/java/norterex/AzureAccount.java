/*
 * Holds one Azure DevOps account's connection settings. The URL, certificate path, account path,
 * name and site names live in fields. Tokens, the SSH flag and the client certificate password go
 * through the inherited getCached/putCached store under fixed keys. applyData fills the account
 * data from a bundle, and isSupported only holds once that data and a token are present. A static
 * map shared by all instances caches CachedToken clients, keyed on the current URL and account
 * name.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AzureAccount extends CachedSite implements AzureDevOpsConfig, ConnectionSettings {
   /**
    * Shared by every instance; each access synchronizes on the map itself because HashMap has no
    * locking of its own.
    */
   private static final Map sessionCache = new HashMap();
   @NotNull
   private final Set siteNames = new HashSet();
   @Nullable
   private Location url;
   @Nullable
   private Path certificatePath;
   @Nullable
   private String accountPath;
   @Nullable
   private String accountName;

   public AzureAccount(@NotNull Object context, @NotNull UUID id, @NotNull String name, @NotNull KeyValueStore preferences) {
      super(context, id, name, preferences);
   }

   @Override
   public boolean isSupported() {
      // Needs a name from applyData plus at least one of the two tokens, so an account never given
      // data is never supported.
      return this.accountName != null && (this.getRefreshToken() != null || this.getManualAccessToken() != null);
   }

   @Override
   @Nullable
   public String getAccountPath() {
      return this.accountPath;
   }

   public void applyData(@NotNull CommentBundle data) {
      this.accountPath = (String)data.path;
      this.accountName = (String)data.name;
      // Adds to the existing set rather than replacing it, so repeated applyData calls accumulate
      // site names, with duplicates collapsing in the set.
      Lists.addAll(this.siteNames, (Collection)data.sites);
   }

   @Override
   @NotNull
   public Set getSites() {
      // A read-only view of the live set, so later applyData calls show through it.
      return Collections.unmodifiableSet(this.siteNames);
   }

   @Nullable
   public Location getUrl() {
      return this.url;
   }

   public void setUrl(@Nullable Location url) {
      this.url = url;
   }

   @Nullable
   public String getRefreshToken() {
      return this.getCached("refreshToken");
   }

   public void setRefreshToken(@Nullable String refreshToken) {
      this.putCached("refreshToken", refreshToken);
   }

   @Nullable
   public String getManualAccessToken() {
      return this.getCached("manualAccessToken");
   }

   public void setManualAccessToken(@Nullable String accessToken) {
      this.putCached("manualAccessToken", accessToken);
   }

   public boolean isUseSsh() {
      // An unset value parses to false, since Boolean.parseBoolean treats null as false.
      return Boolean.parseBoolean(this.getCached("useSsh"));
   }

   public void setUseSsh(boolean useSsh) {
      this.putCached("useSsh", String.valueOf(useSsh));
   }

   @Nullable
   public Path getCertificatePath() {
      return this.certificatePath;
   }

   public void setCertificatePath(@Nullable Path certificatePath) {
      this.certificatePath = certificatePath;
   }

   @Nullable
   public String getSslClientCertificatePassword() {
      return this.getCached("sslClientCertificatePassword");
   }

   public void setSslClientCertificatePassword(@Nullable String password) {
      this.putCached("sslClientCertificatePassword", password);
   }

   @Nullable
   public String getAccountName() {
      return this.accountName;
   }

   @Nullable
   public synchronized CachedToken getCachedClient() {
      CachedToken token;
      // The key is rebuilt from the current url and accountName on each call, so after setUrl or
      // applyData changes either, entries stored under the old pair are not reached from this
      // account.
      synchronized(sessionCache) {
         token = (CachedToken)sessionCache.get(new ReadResult(this.url, this.accountName));
      }

      return token;
   }

   /**
    * Takes the instance lock, then the map lock, in the same order as the other two cache methods.
    * A null value is stored as is, and getCachedClient then returns null just as for a missing
    * entry.
    */
   public synchronized void putCachedClient(@Nullable CachedToken data) {
      synchronized(sessionCache) {
         sessionCache.put(new ReadResult(this.url, this.accountName), data);
      }
   }

   public synchronized void removeCachedClient() {
      synchronized(sessionCache) {
         sessionCache.remove(new ReadResult(this.url, this.accountName));
      }
   }
}
