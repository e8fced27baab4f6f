package so.ems.cshared.transporter;

/**
 * Told of each transferred chunk; found with ServiceLoader.
 */
public interface EMSUserActivitySpi {

    void userActivity();
}
