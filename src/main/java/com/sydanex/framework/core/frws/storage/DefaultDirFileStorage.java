/*
 * Stores files on the local disk under a root directory, joining each storage path onto that root.
 * The root is the configured root directory; when that is empty it is computed once from a
 * property or the classpath root and kept through setRootDir. Every read, write and delete first
 * passes the path through resolveFile, which rejects paths whose normalized absolute form falls
 * outside the root. IO work is done with commons-io, and IOException is rethrown as
 * ProgramException.
 */
package com.sydanex.framework.core.frws.storage;

import com.sydanex.framework.core.PropertiesManager;
import com.sydanex.framework.core.exception.ProgramException;
import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;
import com.sydanex.framework.core.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;

/**
 * 默认指定目录存储文件 功能说明：通过指定的目录作为存储文件的根目录，default优先配置参数为frws.default.storage.rootDir的
 * 根目录， 默认为classpath根目录，兼容在web下，classpath根目录位于WEB-INF下时，取web根目录；最终存储目录为其下的upload目录
 * 
 */
public class DefaultDirFileStorage extends AbstractFileStorage {
	private static Logger logger = LoggerFactory.getLogger(DefaultDirFileStorage.class);

	/**
	 * The frws.default.storage.rootDir property wins; otherwise the context class loader's root is
	 * tried as "/" and then "". Anything from WEB-INF on is cut off, including the separator
	 * before it, e.g. "/srv/app/WEB-INF/classes" gives "/srv/app/upload". If nothing is found, the
	 * result is "/upload".
	 */
	private String getRootPath() {
		String root = PropertiesManager.getProp("frws.default.storage.rootDir");
		if (StringUtils.isEmpty(root)) {
			root = "";
			URL uri = Thread.currentThread().getContextClassLoader().getResource("/");
			if (uri == null) {
				uri = Thread.currentThread().getContextClassLoader().getResource("");
			}
			if (uri != null) {
				root = FileUtils.toFile(uri).getPath();
			}
		}
		int index = root.indexOf("WEB-INF");
		if (index > 0) {
			root = root.substring(0, index - 1);
		}
		return root + "/upload";
	}

	/**
	 * Example: with root "/data/upload", "/a/b.pdf" resolves to "/data/upload/a/b.pdf", while
	 * "../etc/x" normalizes to "/data/etc/x" and is rejected. Path.startsWith compares whole name
	 * elements, so "/data/upload2" does not count as inside "/data/upload".
	 */
	private File resolveFile(String filePath) {
		String rootDir = this.getRootDir();
		File file = new File(rootDir, filePath);
		Path rootPath = Paths.get(rootDir).toAbsolutePath().normalize();
		Path targetPath = file.toPath().toAbsolutePath().normalize();
		if (!targetPath.startsWith(rootPath)) {
			logger.error("{}的文件路径{}不在根目录下", getName(), filePath);
			throw new ProgramException(getName() + "的文件路径不在根目录下：" + filePath);
		}
		return file;
	}

	/**
	 * 文件上传
	 * 
	 * @param filePath
	 *            文件存储路径，如/司机录用、录用函/ZP001/123456.pdf
	 * 
	 * @param fileData
	 *            文件二进制数据
	 */
	public void upload(String filePath, byte[] fileData) {
		if (StringUtils.isEmpty(filePath)) {
			logger.error("向{}存储文件失败：文件存储路径不能为空", getName());
			throw new ProgramException("向" + getName() + "存储文件失败：文件存储路径不能为空");
		}
		// A zero-length array is rejected along with null, so empty files cannot be stored this
		// way.
		if (fileData == null || fileData.length == 0) {
			logger.error("向{}存储文件失败：文件内容不能为空", getName());
			throw new ProgramException("向" + getName() + "存储文件失败：文件内容不能为空");
		}
		File file = resolveFile(filePath);
		try {
			// Creates missing parent directories and overwrites any existing file.
			FileUtils.writeByteArrayToFile(file, fileData);
		} catch (IOException e) {
			e.printStackTrace();
			logger.error("向{}存储文件失败：{}", getName(), e.getMessage());
			throw new ProgramException("向" + getName() + "存储文件失败：" + e.getMessage());
		}
	}

	/**
	 * 文件下载 底层实现时，应返回byte数组
	 * 
	 * @param filePath
	 *            文件存储路径，如/司机录用、录用函/ZP001/123456.pdf
	 * @return 文件二进制数据
	 */
	public byte[] download(String filePath) {
		if (StringUtils.isEmpty(filePath)) {
			logger.error("从{}下载文件失败：文件存储路径不能为空", getName());
			throw new ProgramException("从" + getName() + "下载文件失败：文件存储路径不能为空");
		}
		File f = resolveFile(filePath);
		// A missing file returns an empty array rather than throwing; that case is only logged at
		// info level.
		byte[] data = new byte[0];
		try {
			if (f.exists()) {
				data = FileUtils.readFileToByteArray(f);
			}
			if (data == null || data.length == 0) {
				logger.info("从{}下载的文件{}的二进制数据为空", getName(), filePath);
			}
			return data;
		} catch (IOException e) {
			e.printStackTrace();
			logger.error("从{}下载文件失败：{}", getName(), e.getMessage());
			throw new ProgramException("从" + getName() + "下载文件失败：" + e.getMessage());
		}
	}

	/**
	 * 删除文件
	 * 
	 * @param filePath
	 *            文件存储路径，如/司机录用、录用函/ZP001/123456.pdf
	 */
	public void delete(String filePath) {
		if (StringUtils.isEmpty(filePath)) {
			logger.error("从{}中删除文件失败：文件路径不能为空", getName());
			throw new ProgramException("从" + getName() + "中删除文件失败：文件路径不能为空");
		}
		File f = resolveFile(filePath);
		try {
			if (f.exists()) {
				// forceDelete also deletes a directory with its contents; a missing path is
				// silently ignored.
				FileUtils.forceDelete(f);
			}
		} catch (IOException e) {
			e.printStackTrace();
			logger.error("从{}中删除文件失败：{}", getName(), e.getMessage());
			throw new ProgramException("从" + getName() + "中删除文件失败：" + e.getMessage());
		}
	}

	/**
	 * The root is resolved lazily and stored on first use, so later calls skip the property and
	 * classpath lookup.
	 */
	@Override
	public String getRootDir() {
		String rootDir = super.getRootDir();
		if (StringUtils.isEmpty(rootDir)) {
			rootDir = getRootPath();
			setRootDir(rootDir);
		}
		return rootDir;
	}

	/**
	 * Returns null when the file does not exist. The caller owns the returned stream and must
	 * close it.
	 */
	public InputStream downloadStream(String filePath) {
		if (StringUtils.isEmpty(filePath)) {
			logger.error("从{}下载文件失败：文件存储路径不能为空", getName());
			throw new ProgramException("从" + getName() + "下载文件失败：文件存储路径不能为空");
		}
		InputStream fileInputStream = null;
		File f = resolveFile(filePath);
		try {
			if (f.exists()) {
				fileInputStream = FileUtils.openInputStream(f);
			}
			return fileInputStream;
		} catch (IOException e) {
			e.printStackTrace();
			logger.error("从{}下载文件失败：{}", getName(), e.getMessage());
			throw new ProgramException("从" + getName() + "下载文件失败：" + e.getMessage());
		}
	}

	/**
	 * Copies in 4096-byte chunks into a file whose parent directories openOutputStream creates.
	 * The input stream is not closed here; it stays the caller's to close.
	 */
	public void uploadStream(String filePath, InputStream fileInputStream) {
		if (StringUtils.isEmpty(filePath)) {
			logger.error("向{}存储文件失败：文件存储路径不能为空", getName());
			throw new ProgramException("向" + getName() + "存储文件失败：文件存储路径不能为空");
		}
		if (fileInputStream == null) {
			logger.error("向{}存储文件失败：文件输入流不能为null", getName());
			throw new ProgramException("向" + getName() + "存储文件失败：文件内容不能为空");
		}
		FileOutputStream fileOutputStream = null;
		File file = resolveFile(filePath);
		try {
			fileOutputStream = FileUtils.openOutputStream(file);
			byte[] buffer = new byte[4096];
			int readSize = 0;
			while ((readSize = fileInputStream.read(buffer)) != -1) {
				fileOutputStream.write(buffer, 0, readSize);
			}
			fileOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			logger.error("向{}存储文件失败：{}", getName(), e.getMessage());
			throw new ProgramException("向" + getName() + "存储文件失败：" + e.getMessage());
		} finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (Exception e) {

				}
			}
		}
	}

}
