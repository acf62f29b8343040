package okhttp3.httpdns;

import java.net.InetAddress;
import java.util.List;

// Stand-in for the vendor http client's http-dns answer: one address of a host with its time to
// live, weight and port.
public class IpInfo {
    private final String ip;
    private final long ttl;
    private final int weight;
    private final int port;
    private final List<InetAddress> inetAddressList;

    public IpInfo(String ip, long ttl, int weight, int port, List<InetAddress> inetAddressList) {
        this.ip = ip;
        this.ttl = ttl;
        this.weight = weight;
        this.port = port;
        this.inetAddressList = inetAddressList;
    }

    public String getIp() {
        return ip;
    }

    public long getTtl() {
        return ttl;
    }

    public int getWeight() {
        return weight;
    }

    public int getPort() {
        return port;
    }

    public List<InetAddress> getInetAddressList() {
        return inetAddressList;
    }
}
