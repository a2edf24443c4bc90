package norterex;

import com.miratra.norterex.IconRegistry;

/**
 * How the Bitbucket Server provider presents itself.
 */
interface MetadataConstants {
    ProviderMetadata METADATA = IconRegistry::getSmallBitbucketRefresh;
}
