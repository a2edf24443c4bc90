package norterex;

/**
 * The configuration of an Azure DevOps account that repository credentials are looked up by.
 */
public interface AzureDevOpsConfig extends AzureProvider, HostingAccount {
}
