/*
 * Holds the server host and region as mutable static fields, which are null until assigned.
 */
package config;

/**
 * Transfer kit (andes.oplus.transmitFileKit) server settings: the host picked at start-up
 * (TransmitSdkAgent.initSdk) and the account region.
 */
public class ApiConfig {
    public static String host;
    public static String region;
}
