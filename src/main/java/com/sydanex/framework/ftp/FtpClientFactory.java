/*
 * A Commons Pool factory for FTP connections configured by an FtpPoolConfig. create opens a client
 * and logs it in, validateObject checks it with NOOP, and destroyObject logs out and disconnects.
 * The pool calls these methods at its own points, so every client that create returns has logged
 * in and is set to binary, passive transfers.
 */
package com.sydanex.framework.ftp;

import java.io.IOException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;

/**
 * 为连接池创建、校验、销毁FTPClient
 */
public class FtpClientFactory extends BasePooledObjectFactory<FTPClient> {

    private FtpPoolConfig ftpPoolConfig;

    public FtpClientFactory(FtpPoolConfig ftpPoolConfig) {
        this.ftpPoolConfig = ftpPoolConfig;
    }

    public FtpPoolConfig getFtpPoolConfig() {
        return ftpPoolConfig;
    }

    /**
     * 连接并登录ftp服务器；连接被拒绝或登录失败时断开连接并抛出异常
     */
    @Override
    public FTPClient create() throws Exception {
        FTPClient ftpClient = new FTPClient();
        ftpClient.connect(ftpPoolConfig.getHost(), ftpPoolConfig.getPort());
        // The reply to connect is checked before login; a non-2xx reply disconnects first, so the
        // socket is not left open.
        if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
            ftpClient.disconnect();
            throw new IOException("ftp服务器拒绝连接：" + ftpPoolConfig.getHost() + ":" + ftpPoolConfig.getPort());
        }
        if (!ftpClient.login(ftpPoolConfig.getUsername(), ftpPoolConfig.getPassword())) {
            // The server's reply is kept before disconnecting, so the exception can report it.
            String reply = ftpClient.getReplyString();
            ftpClient.disconnect();
            throw new IOException("ftp服务器登录失败，用户名：" + ftpPoolConfig.getUsername() + "，返回：" + reply);
        }
        // 文件按二进制传输，数据连接使用被动模式
        ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
        // Passive mode is a local client setting and has to be set on each new client; nothing is
        // sent to the server at this point.
        ftpClient.enterLocalPassiveMode();
        return ftpClient;
    }

    @Override
    public PooledObject<FTPClient> wrap(FTPClient ftpClient) {
        return new DefaultPooledObject<FTPClient>(ftpClient);
    }

    /**
     * 发送NOOP检查连接是否可用
     */
    @Override
    public boolean validateObject(PooledObject<FTPClient> p) {
        try {
            // Any I/O failure counts as invalid, so the pool can treat the client as broken.
            return p.getObject().sendNoOp();
        } catch(IOException e) {
            return false;
        }
    }

    /**
     * 退出登录并断开连接；退出失败时仍然断开连接
     */
    @Override
    public void destroyObject(PooledObject<FTPClient> p) throws Exception {
        FTPClient ftpClient = p.getObject();
        // A client that is already disconnected is skipped. disconnect sits in finally, so the
        // socket is closed even when logout throws.
        if (ftpClient.isConnected()) {
            try {
                ftpClient.logout();
            } catch(IOException e) {
                e.printStackTrace();
            } finally {
                ftpClient.disconnect();
            }
        }
    }
}
