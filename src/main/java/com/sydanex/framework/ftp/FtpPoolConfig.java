/*
 * Holds the FTP server address, port, login and eviction period alongside the pooling limits
 * inherited from commons-pool2's GenericObjectPoolConfig, typed for pooled FTPClient objects. The
 * setters store values without checks, so an unset host, username or password stays null and an
 * unset port stays at the FTP default of 21.
 */
package com.sydanex.framework.ftp;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

/**
 * ftp连接池的配置：ftp服务器的连接信息，以及定时清理空闲连接的间隔
 */
public class FtpPoolConfig extends GenericObjectPoolConfig<FTPClient> {

    /**
     * ftp服务器地址
     */
    private String host;

    /**
     * ftp服务器端口，默认21
     */
    private int port = FTP.DEFAULT_PORT;

    /**
     * 登录用户名
     */
    private String username;

    /**
     * 登录密码
     */
    private String password;

    /**
     * 定时清理空闲连接的间隔(毫秒)，默认30秒；FtpClientPool用它作为Timer的周期，必须大于0
     */
    private long poolEvictInterval = 30000L;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getPoolEvictInterval() {
        return poolEvictInterval;
    }

    /**
     * Stored without any check, so the greater-than-zero rule above has to be kept by whoever sets
     * it.
     */
    public void setPoolEvictInterval(long poolEvictInterval) {
        this.poolEvictInterval = poolEvictInterval;
    }
}
