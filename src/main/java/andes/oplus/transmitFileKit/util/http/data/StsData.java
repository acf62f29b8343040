/*
 * A read-only holder with no setters or constructor, so only reflective mapping fills it, and
 * @Keep preserves the field names. expiration is boxed and stays null when absent, so callers must
 * check it before comparing.
 */
package andes.oplus.transmitFileKit.util.http.data;

import androidx.annotation.Keep;

/**
 * Temporary object storage credentials from the transfer server: keys, their expiry (ms), and the
 * storage region, endpoint and bucket.
 */
@Keep
public class StsData {
    private String ak;
    private String sk;
    private String token;
    private Long expiration;
    private String region;
    private String endpoint;
    private String bucket;

    public String getAk() {
        return ak;
    }

    public String getSk() {
        return sk;
    }

    public String getToken() {
        return token;
    }

    public Long getExpiration() {
        return expiration;
    }

    public String getRegion() {
        return region;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getBucket() {
        return bucket;
    }
}
