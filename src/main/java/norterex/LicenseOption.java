package norterex;

/**
 * One of the choices the license step of the setup offers.
 */
public interface LicenseOption {
    String getLabel();
}
