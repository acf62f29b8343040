/*
 * Uploads and downloads files through the Amazon S3 transfer utility, held in one process-wide
 * instance that callers reach through getInstance. Callers first set the public credential,
 * bucket, region and endpoint fields, then call initClient, which builds an S3 client over HTTPS
 * with path-style addressing and a custom TLS socket factory, and wraps that client in a
 * TransferUtility. upload and download hand that utility and bucketName to OcsTransferUtil, and
 * each returns an observer. cancel, pause and resume act on a transfer through the id held by that
 * observer.
 */
package andes.oplus.transmitFileKit.manager;

import andes.oplus.transmitFileKit.TransmitSdkConfig;
import andes.oplus.transmitFileKit.task.DownloadTask;
import andes.oplus.transmitFileKit.task.UploadTask;
import andes.oplus.transmitFileKit.util.OcsTransferUtil;
import andes.oplus.transmitFileKit.util.TransmitLog;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import org.apache.http.HttpHost;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * @file: OCSManager
 * @description:封装OCS上传下载操作
 */
public class OcsManager {

    /**
     * TLS over the platform's default SSL socket factory, the server's certificate checked for the
     * host name. The Java SDK's own TLS socket factory needs newer org.apache.http classes than the
     * copies the Android runtime carries, and fails to load.
     */
    private static final LayeredConnectionSocketFactory TLS_SOCKET_FACTORY = new LayeredConnectionSocketFactory() {
        // Returns a plain, unconnected socket; TLS is layered on only after connectSocket has
        // opened the TCP connection.
        @Override
        public Socket createSocket(HttpContext context) {
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                                    InetSocketAddress localAddress, HttpContext context) throws IOException {
            // Reuses a socket the HTTP client passes in, and creates one only when none is given.
            Socket sock = socket != null ? socket : createSocket(context);
            if (localAddress != null) {
                // Binding must come before connect, since a socket cannot be bound once it is
                // connected.
                sock.bind(localAddress);
            }
            sock.connect(remoteAddress, connectTimeout);
            // Passes the host name, not the resolved address, so that the TLS layer and the host
            // name check below both work with the name the request was made to.
            return createLayeredSocket(sock, host.getHostName(), remoteAddress.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
            // The true autoClose flag makes closing the SSL socket also close the TCP socket
            // beneath it.
            SSLSocket sslSocket = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                    .createSocket(socket, target, port, true);
            // Finishes the handshake here, so a failed handshake throws before the session is
            // checked.
            sslSocket.startHandshake();
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(target, sslSocket.getSession())) {
                // Closes the socket before throwing, so a connection to a host whose certificate
                // does not match is not left open.
                sslSocket.close();
                throw new SSLPeerUnverifiedException("certificate does not match " + target);
            }
            return sslSocket;
        }
    };

    /**
     * Holder class: the JVM creates INSTANCE only when this class is first used, which happens on
     * the first getInstance call, and class initialization makes that creation happen once across
     * threads.
     */
    public static final class InstanceHolder {
        public static final OcsManager INSTANCE = new OcsManager();
    }
    // TransferUtility: 可轻松传输AmazonS3的传输类。
    public TransferUtility transferUtility;
    /**
     * Together with secretKey and sessionToken, this is read only by initClient, so changing any
     * of them has no effect until initClient runs again.
     */
    public String accessKey;
    public String secretKey;
    public String sessionToken;
    /**
     * Read on each upload and download call, not captured at init, so a new value applies to the
     * next transfer.
     */
    public String bucketName;
    public Long expireTime;
    public String region;
    public String endpoint;

    public static OcsManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 上传文件
     *
     * @param uploadTask 上传文件任务
     * @return TransferObserver对象，其可以跟踪正在传输的当前传输状态
     */
    public TransferObserver upload(UploadTask uploadTask) {
        // transferUtility stays null until initClient has run.
        return OcsTransferUtil.upload(transferUtility, bucketName, uploadTask);
    }

    /**
     * 下载文件
     *
     * @param downloadTask 下载文件任务
     * @return TransferObserver对象，其可以跟踪正在传输的当前传输状态
     */
    public TransferObserver download(DownloadTask downloadTask) throws IOException {
        return OcsTransferUtil.download(transferUtility, bucketName, downloadTask);
    }

    /**
     * 取消任务
     *
     * @param transferObserver TransferObserver
     */
    public void cancel(TransferObserver transferObserver) {
        TransmitLog.info("OCSManager", "execute ocs-cancel");
        // The transfer is found by the observer's id, so the observer must come from upload or
        // download on this same utility.
        OcsTransferUtil.cancelTransfer(transferUtility, transferObserver.getId());
    }

    /**
     * 暂停任务
     *
     * @param transferObserver TransferObserver
     */
    public void pause(TransferObserver transferObserver) {
        TransmitLog.info("OCSManager", "execute ocs-pause");
        OcsTransferUtil.pauseTransfer(transferUtility, transferObserver.getId());
    }

    /**
     * 恢复任务
     *
     * @param transferObserver TransferObserver
     * @param transferListener TransferListener
     */
    public void resume(TransferObserver transferObserver, TransferListener transferListener) {
        TransmitLog.info("OCSManager", "execute ocs-resume");
        OcsTransferUtil.resumeTransfer(transferUtility, transferObserver.getId());
        //传输状态的监听器将监视此特定传输的状态
        transferObserver.setTransferListener(transferListener);
    }

    /**
     * 初始化OCS客户端
     */
    public void initClient() {
        // Session credentials need all three values: the access key, the secret key and the
        // session token.
        BasicSessionCredentials basicSessionCredentials = new BasicSessionCredentials(accessKey, secretKey, sessionToken);
        //用于配置Amazon S3客户端对象的选项。
        S3ClientOptions clientOptions = S3ClientOptions.builder().setPathStyleAccess(true).build();
        //表示Amazon Web Services特定配置的类。
        ClientConfiguration configuration = new ClientConfiguration().withProtocol(Protocol.HTTPS);
        configuration.setMaxErrorRetry(3);
        // A socket timeout of 0 turns off the read timeout in the SDK's client configuration.
        configuration.setSocketTimeout(0);
        configuration.getApacheHttpClientConfig().setSslSocketFactory(TLS_SOCKET_FACTORY);
        // TransmitSdkConfig.appContext must already be set, because the transfer utility below is
        // built with it.
        AmazonS3Client amazonS3 = new AmazonS3Client(basicSessionCredentials, configuration);
        amazonS3.setRegion(Region.getRegion(Regions.DEFAULT_REGION));
        // setEndpoint must follow setRegion, since setRegion also sets the client's endpoint from
        // the region; in the other order the custom endpoint would be overwritten.
        amazonS3.setEndpoint(endpoint);
        // Requests are signed with the region field, not with the default region set above.
        amazonS3.setSignerRegionOverride(region);
        amazonS3.setS3ClientOptions(clientOptions);
        // 使用客户端对象并使用默认配置构建TransferUtility
        transferUtility = TransferUtility.builder().s3Client(amazonS3).context(TransmitSdkConfig.appContext).build();
    }


}
