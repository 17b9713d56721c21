/*
 * Runs GET, POST and multipart POST requests through one commons-httpclient client with a shared
 * multi-threaded connection manager. Headers, parameters and file parts are first staged by the
 * add methods in ThreadLocal holders. The next do method on the same thread copies them into the
 * request, clears them, and removes the holders in its finally block. The String methods read the
 * whole body and release the connection, while the stream methods return the body wrapped in an
 * HttpResponseAutoCloseInputStream. Any status other than 200 becomes a ProgramException unless
 * that check is switched off with setIsSuccessForceStatusHttpScOk.
 */
package com.sydanex.framework.httpclient.client;

import com.sydanex.framework.core.exception.ProgramException;
import com.sydanex.framework.core.frws.file.IStreamFileObj;
import com.sydanex.framework.core.frws.file.StreamFileObj;
import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;
import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.framework.httpclient.client.part.CustomFilePart;
import com.sydanex.framework.httpclient.client.part.StreamFilePartSource;
import com.sydanex.framework.httpclient.client.stream.CustomAutoCloseInputStream;
import com.sydanex.framework.httpclient.client.stream.HttpResponseAutoCloseInputStream;
import com.sydanex.framework.httpclient.client.watcher.HttpResponseInputStreamWatcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.util.EncodingUtil;
import org.apache.commons.httpclient.util.IdleConnectionTimeoutThread;

/**
 * http的客户端，通过httpclient访问
 */
public class HttpRequestExecutor {
    private Logger logger = LoggerFactory.getLogger(HttpRequestExecutor.class);

    /**
     * get请求方式
     */
    public static final String HTTP_METHOD_GET = "get";

    /**
     * post请求方式
     */
    public static final String HTTP_METHOD_POST = "post";

    /**
     * httpclient客户端
     */
    private HttpClient httpClient = null;

    /**
     * 请求的参数
     */
    private ThreadLocal<Map<String, Object>> methodParamsHolder = null;

    /**
     * 请求的header
     */
    private ThreadLocal<Map<String, String>> methodHeadersHolder = null;

    /**
     * 文件上传需要的流
     */
    @SuppressWarnings("rawtypes")
    private ThreadLocal<List<FilePart>> methodFilePartHolder = null;

    /**
     * 如果返回的状态码不是HttpStatus.SC_OK，是否抛出异常，默认为true
     */
    private Boolean isSuccessForceStatusHttpScOk = true;

    /**
     * 构造函数，初始化httpclient与相关信息
     */
    public HttpRequestExecutor() {
        methodHeadersHolder = new ThreadLocal<Map<String, String>>();
        methodParamsHolder = new ThreadLocal<Map<String, Object>>();
        methodFilePartHolder = new ThreadLocal<List<FilePart>>();
        // Every request on this executor shares this one manager. It allows at most 100
        // connections in total and 100 per host, with a 60 s connect timeout and a socket read
        // timeout of 1800000 ms, which is 30 minutes.
        MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
        connectionManager.getParams().setMaxTotalConnections(100);
        connectionManager.getParams().setDefaultMaxConnectionsPerHost(100);
        connectionManager.getParams().setConnectionTimeout(60000);
        connectionManager.getParams().setSoTimeout(1800000);
        httpClient = new HttpClient(connectionManager);
        // Each executor starts its own sweeper thread. Every 180 s it closes connections of this
        // manager that have been idle for more than 120 s.
        IdleConnectionTimeoutThread clearThread = new IdleConnectionTimeoutThread();
        clearThread.addConnectionManager(connectionManager);
        clearThread.setConnectionTimeout(120000L);
        clearThread.setTimeoutInterval(180000L);
        clearThread.start();
    }

    /**
     * 将键值对加入到httpHeader中
     * @param headerName 键
     * @param value 值
     */
    public void addRequestHeader(String headerName, String value) {
        // The holders are ThreadLocal, so headers staged on one thread are seen only by a request
        // later run on that same thread. The map is created even when the pair is then rejected.
        Map<String, String> headers = methodHeadersHolder.get();
        if (headers == null) {
            headers = new HashMap<String, String>(0);
            methodHeadersHolder.set(headers);
        }
        // 不空，才放入到map中
        if (StringUtils.isNotEmpty(headerName) && StringUtils.isNotEmpty(value)) {
            headers.put(headerName, value);
        }
    }

    /**
     * 将键值对加入到httpParams中
     * @param name 参数的名称
     * @param value 参数的值
     */
    public void addRequestParameter(String name, Object value) {
        Map<String, Object> paramsMap = methodParamsHolder.get();
        if (paramsMap == null) {
            paramsMap = new HashMap<String, Object>();
            methodParamsHolder.set(paramsMap);
        }
        // 不空，才放入到map中
        if (StringUtils.isNotEmpty(name)) {
            // A null value is stored as an empty string, so the parameter is still sent, as name=.
            // An empty name is dropped.
            paramsMap.put(name, value == null ? "" : value);
        }
    }

    /**
     * 将键值对加入到httpParams中
     * @param params 参数的键值对
     */
    public void addRequestParameters(Map<String, Object> params) {
        Map<String, Object> paramsMap = methodParamsHolder.get();
        if (paramsMap == null) {
            paramsMap = new HashMap<String, Object>();
            methodParamsHolder.set(paramsMap);
        }
        // 不空，才放入到map中
        if (params != null) {
            // Entries are copied as they are, so null values and empty keys can get in here. Null
            // values become empty strings when the pairs are built, and empty keys are skipped
            // only on the multipart path.
            paramsMap.putAll(params);
        }
    }

    /**
     * 执行请求，返回String
     * @param url 相关地址
     * @param methodType 请求类型
     * @param charset 编码，例如：UTF-8
     * @return
     */
    private String doRequestRetrunString(String url, String methodType, String charset) {
        logger.info("开始执行doRequestRetrunString");
        // Anything other than a case-insensitive "get" means POST. "GET" gives GET, while null,
        // empty or "put" all give POST.
        String type = HTTP_METHOD_POST;
        if (StringUtils.isNotEmpty(methodType)) {
            if (HTTP_METHOD_GET.equalsIgnoreCase(methodType)) {
                type = HTTP_METHOD_GET;
            }
        }
        // This check runs before the holders are read, so when it throws, the headers and
        // parameters staged on this thread are kept for the next call.
        if (StringUtils.isEmpty(url)) {
            throw new ProgramException("发起http请求时，请求地址(url)不能为空");
        }
        // 初始化httpClientMethod
        HttpMethodBase method = null;
        if (HTTP_METHOD_GET.equals(type)) {
            method = new GetMethod(url);
        } else {
            method = new PostMethod(url);
        }
        logger.info("请求地址:{}", url);

        // 拼http header
        Map<String, String> headers = methodHeadersHolder.get();
        if (headers != null) {
            logger.info("请求头:{}", headers);
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                method.addRequestHeader(entry.getKey(), entry.getValue());
            }
            // Clearing after copying empties the staged map at once. The holder itself is removed
            // later, in the executing method's finally block.
            headers.clear();
        }

        // 拼http params
        List<NameValuePair> pairList = new ArrayList<NameValuePair>(0);
        Map<String, Object> params = methodParamsHolder.get();
        if (params != null) {
            logger.info("请求参数:{}", params);
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // A null value is sent as an empty string, and any other object is sent through
                // its toString.
                pairList.add(new NameValuePair(entry.getKey(), entry.getValue() == null ? "" : entry.getValue().toString()));
            }
            params.clear();
        }

        if (pairList.size() > 0) {
            // For GET, the pairs are form-encoded in UTF-8, whatever charset was passed, and
            // appended to any query already in the url. For example, url .../x?a=1 with b="c d"
            // gives the query a=1&b=c+d.
            if (HTTP_METHOD_GET.equals(type)) {
                String queryString = EncodingUtil.formUrlEncode(pairList.toArray(new NameValuePair[0]), "UTF-8");
                if (StringUtils.isNotEmpty(method.getQueryString())) {
                    queryString = method.getQueryString() + "&" + queryString;
                }
                method.setQueryString(queryString);
            } else {
                ((PostMethod) method).addParameters(pairList.toArray(new NameValuePair[0]));
            }
        }
        // Execution, the status check and cleanup all happen in the overload that takes a ready
        // method.
        return doRequestRetrunString(method, charset);
    }

    /**
     * 执行请求
     * @param method
     * @param charset 默认:UTF-8
     * @return
     */
    private String doRequestRetrunString(HttpMethodBase method, String charset) {
        // Stays empty if the request fails before the body is read, and is logged that way in the
        // finally block.
        String responseBody = "";
        // 声明返回码，默认给为200
        int statusCode = HttpStatus.SC_OK;
        String encoding = "UTF-8";
        if (StringUtils.isNotEmpty(charset)) {
            encoding = charset;
        }
        // Sets the charset httpclient uses to encode the request content, such as POST form
        // parameters. It falls back to UTF-8 when charset is empty.
        method.getParams().setParameter("http.protocol.content-charset", encoding);
        logger.info("http.method:{},charset:{}", (method instanceof GetMethod) == true ? "GET" : "POST", encoding);
        injectTracerContext(method);
        try {
            logger.info("开始执行http请求");
            // The body is read in full before the status check, so that a non-200 error message
            // can carry the server's reply.
            statusCode = httpClient.executeMethod(method);
            responseBody = method.getResponseBodyAsString();
            if (isSuccessForceStatusHttpScOk && statusCode != HttpStatus.SC_OK) {
                throw new ProgramException(new StringBuilder("httpclient与服务器交互异常；返回的http_status为:").append(statusCode).append("；返回报文：").append(responseBody).toString());
            }
        } catch(Exception e) {
            // This catch also takes the ProgramException thrown just above, so callers always see
            // the generic message with the real cause inside. Turning 200 into 500 only changes
            // the logged status: a refused connection leaves 200 and is logged as 500, while a 404
            // is logged as 404.
            if (statusCode == HttpStatus.SC_OK) {
                statusCode = HttpStatus.SC_INTERNAL_SERVER_ERROR;
            }
            throw new ProgramException("执行http请求发生致命错误，可能是协议、网络异常或者返回的内容有问题", e);
        } finally {
            // Runs on success and on failure alike. The connection goes back to the manager and
            // all three holders are removed, so the next request on this thread, even a pooled
            // thread, starts with nothing staged, file parts included.
            method.releaseConnection();
            methodHeadersHolder.remove();
            methodParamsHolder.remove();
            methodFilePartHolder.remove();
            logger.info("请求返回状态码:{}", statusCode);
            logger.info("请求返回结果:{}", responseBody);
            logger.info("http请求执行完毕");
            logger.info("doRequestRetrunString执行完毕");
        }
        return responseBody;
    }

    /**
     * @description 执行get请求，返回string
     * @param url
     * @return String
     */
    public String doGetRetrunString(String url) {
        return doRequestRetrunString(url, HTTP_METHOD_GET, "UTF-8");
    }

    /**
     * @description 执行post请求，返回string
     * @param url
     * @return String
     */
    public String doPostRetrunString(String url) {
        return doRequestRetrunString(url, HTTP_METHOD_POST, "UTF-8");
    }

    /**
     * 执行请求，返回InputStream
     * @param url 相关地址
     * @param methodType 请求类型
     * @param charset 编码，例如：UTF-8
     * @return
     */
    private HttpResponseAutoCloseInputStream doRequestRetrunStream(String url, String methodType, String charset) {
        logger.info("开始执行doRequestRetrunStream");
        String type = HTTP_METHOD_POST;
        if (StringUtils.isNotEmpty(methodType)) {
            if (HTTP_METHOD_GET.equalsIgnoreCase(methodType)) {
                type = HTTP_METHOD_GET;
            }
        }
        // 初始化httpClientMethod
        HttpMethodBase method = null;
        if (HTTP_METHOD_GET.equals(type)) {
            method = new GetMethod(url);
        } else {
            method = new PostMethod(url);
        }
        logger.info("请求地址:{}", url);

        // 拼http header
        Map<String, String> headers = methodHeadersHolder.get();
        if (headers != null) {
            logger.info("请求头:{}", headers);
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                method.addRequestHeader(entry.getKey(), entry.getValue());
            }
            headers.clear();
        }

        // 拼http params
        List<NameValuePair> pairList = new ArrayList<NameValuePair>(0);
        Map<String, Object> params = methodParamsHolder.get();
        if (params != null) {
            logger.info("请求参数:{}", params);
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                pairList.add(new NameValuePair(entry.getKey(), entry.getValue() == null ? "" : entry.getValue().toString()));
            }
            params.clear();
        }

        if (pairList.size() > 0) {
            if (HTTP_METHOD_GET.equals(type)) {
                String queryString = EncodingUtil.formUrlEncode(pairList.toArray(new NameValuePair[0]), "UTF-8");
                if (StringUtils.isNotEmpty(method.getQueryString())) {
                    queryString = method.getQueryString() + "&" + queryString;
                }
                method.setQueryString(queryString);
            } else {
                ((PostMethod) method).addParameters(pairList.toArray(new NameValuePair[0]));
            }
        }
        // Staging works the same as in the String variant; the difference is only in how the
        // response is handed back.
        return doRequestRetrunStream(method, charset);
    }

    /**
     * 执行请求
     * @param method
     * @param charset 默认:UTF-8
     * @return
     */
    private HttpResponseAutoCloseInputStream doRequestRetrunStream(HttpMethodBase method, String charset) {
        HttpResponseAutoCloseInputStream responseStream = null;
        // 声明返回码，默认给为200
        int statusCode = HttpStatus.SC_OK;
        String encoding = "UTF-8";
        if (StringUtils.isNotEmpty(charset)) {
            encoding = charset;
        }
        method.getParams().setParameter("http.protocol.content-charset", encoding);
        logger.info("http.method:{},charset:{}", (method instanceof GetMethod) == true ? "GET" : "POST", encoding);
        injectTracerContext(method);
        try {
            logger.info("开始执行http请求");
            statusCode = httpClient.executeMethod(method);
            // On a non-200 status the body is read as a String for the log and the message, and no
            // stream is returned.
            if (isSuccessForceStatusHttpScOk && statusCode != HttpStatus.SC_OK) {
                logger.info("请求返回状态码:{}", statusCode);
                logger.info("请求返回结果:{}", method.getResponseBodyAsString());
                throw new ProgramException(new StringBuilder("httpclient与服务器交互异常；返回的http_status为:").append(statusCode).append("；返回报文：").append(method.getResponseBodyAsString()).toString());
            }
            // Unlike the String path, there is no releaseConnection here: the method goes,
            // together with the body stream, to an HttpResponseInputStreamWatcher.
            // getResponseContentLength gives -1 when the response has no known length.
            responseStream = new HttpResponseAutoCloseInputStream(method.getResponseBodyAsStream(), method.getResponseContentLength(), new HttpResponseInputStreamWatcher(method));
        } catch(Exception e) {
            // As in the String path, 500 is used only for the log, when the failure came before
            // any status was known.
            if (statusCode == HttpStatus.SC_OK) {
                statusCode = HttpStatus.SC_INTERNAL_SERVER_ERROR;
                logger.info("请求返回状态码:{}", statusCode);
            }
            throw new ProgramException("执行http请求发生致命错误，可能是协议、网络异常或者返回的内容有问题", e);
        } finally {
            // Staged state is removed here on success as well, because the request has already
            // been built from it.
            methodHeadersHolder.remove();
            methodParamsHolder.remove();
            methodFilePartHolder.remove();
            logger.info("http请求执行完毕");
            logger.info("doRequestRetrunStream执行完毕");
        }
        return responseStream;
    }

    /**
     * 执行get请求，返回InputStream
     * @param url
     * @return InputStream
     */
    public HttpResponseAutoCloseInputStream doGetRetrunStream(String url) {
        return doRequestRetrunStream(url, HTTP_METHOD_GET, "UTF-8");
    }

    /**
     * 执行post请求，返回InputStream
     * @param url
     * @return InputStream
     */
    public HttpResponseAutoCloseInputStream doPostRetrunStream(String url) {
        return doRequestRetrunStream(url, HTTP_METHOD_POST, "UTF-8");
    }

    /**
     * 执行上传文件方法
     * @param url
     * @return PostMethod
     */
    private PostMethod doRequestMultipart(String url, String charset) {
        // Only builds the POST and its entity. The caller runs it through the String or stream
        // executor, whose finally block removes the holders.
        logger.info("开始执行doRequestMultipart");
        if (StringUtils.isEmpty(url)) {
            throw new ProgramException("发起http请求时，请求地址(url)不能为空");
        }
        // 初始化httpClientMethod
        PostMethod method = new PostMethod(url);
        logger.info("请求地址:{}", url);

        // 拼http header
        Map<String, String> headers = methodHeadersHolder.get();
        if (headers != null) {
            logger.info("请求头:{}", headers);
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                method.addRequestHeader(entry.getKey(), entry.getValue());
            }
            headers.clear();
        }

        // String parameters go first in the part list, and the staged files follow them in the
        // order they were added.
        List<Part> listPart = new ArrayList<Part>(0);
        String encoding = "UTF-8";
        if (StringUtils.isNotEmpty(charset)) {
            encoding = charset;
        }
        Map<String, Object> params = methodParamsHolder.get();
        if (params != null) {
            logger.info("请求参数:{}", params);
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Empty names are skipped here. Each value is sent as a text part in the given
                // charset, with null sent as empty.
                if (StringUtils.isNotEmpty(entry.getKey())) {
                    listPart.add(new StringPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue().toString(), encoding));
                }
            }
            params.clear();
        }

        List<FilePart> listFilePart = methodFilePartHolder.get();
        if (listFilePart != null && listFilePart.size() > 0) {
            logger.info("上传文件数量:{}", listFilePart.size());
            listPart.addAll(listFilePart);
            // Clearing the staged list does not affect listPart, which already holds its own
            // references to the parts.
            listFilePart.clear();
        }

        // Wraps all the parts into a single multipart body, which is set as the method's request
        // entity.
        MultipartRequestEntity mre = new MultipartRequestEntity(listPart.toArray(new Part[0]), method.getParams());
        method.setRequestEntity(mre);
        logger.info("doRequestMultipart执行完毕");
        return method;
    }

    /**
     * 执行上传文件方法
     * @param url
     * @return String
     */
    public String doRequestMultipartRetrunString(String url) {
        logger.info("开始执行doRequestMultipartRetrunString");
        // The multipart method is built first, which consumes the staged state, and is then
        // executed with UTF-8 as the content charset.
        String responseBody = doRequestRetrunString(doRequestMultipart(url, "UTF-8"), "UTF-8");
        logger.info("doRequestMultipartRetrunString执行完毕");
        return responseBody;
    }

    /**
     * 执行上传文件方法
     * @param url
     * @return HttpResponseAutoCloseInputStream
     */
    public HttpResponseAutoCloseInputStream doRequestMultipartRetrunStream(String url) {
        logger.info("开始执行doRequestMultipartRetrunStream");
        // Here the response comes back as a stream, so this path does not release the connection
        // itself.
        HttpResponseAutoCloseInputStream stream = doRequestRetrunStream(doRequestMultipart(url, "UTF-8"), "UTF-8");
        logger.info("doRequestMultipartRetrunStream执行完毕");
        return stream;
    }

    public void addFilePartByPath(String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        // Empty paths, directories and missing files are ignored without error; isFile is already
        // false for a missing path.
        if (!file.isFile() || !file.exists()) {
            return;
        }

        addFilePart(file);
    }

    public void addFilePart(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // The FileInputStream is opened here, but it is read only when the request body is
        // written. A failure to open it is rethrown as a ProgramException.
        CustomAutoCloseInputStream inputStream = null;
        try {
            inputStream = new CustomAutoCloseInputStream(new FileInputStream(file), null);
        } catch(Exception e) {
            throw new ProgramException(e);
        }
        // file.length() is passed as the part size, and the part's file name is the file's own
        // name, without its directory.
        addStreamFilePart(file.getName(), file.length(), inputStream);
    }

    public void addByteFilePart(String fileName, byte[] fileData) {
        // The holder is created before the data check, so it can exist without any parts.
        List<FilePart> listFilePart = methodFilePartHolder.get();
        if (listFilePart == null) {
            listFilePart = new ArrayList<FilePart>(0);
            methodFilePartHolder.set(listFilePart);
        }
        // When no name is given, the part is sent with the file name "undefined".
        String name = "undefined";
        if (StringUtils.isNotEmpty(fileName)) {
            name = fileName;
        }
        // Null or empty data adds nothing and raises no error.
        if (fileData == null || fileData.length == 0) {
            return;
        }
        ByteArrayPartSource source = new ByteArrayPartSource(name, fileData);
        CustomFilePart filePart = null;
        try {
            // The form field name comes from the current time in milliseconds, for example
            // "file42" when the clock reads 42. Two parts added within the same millisecond
            // therefore share a field name.
            filePart = new CustomFilePart("file" + System.currentTimeMillis(), source);
        } catch(Exception e) {
            throw new ProgramException(e);
        }
        if (filePart != null) {
            listFilePart.add(filePart);
        }
    }

    /**
     * 实现Stream
     * @param fileName
     * @param fileInputStream
     */
    public void addStreamFilePart(String fileName, InputStream fileInputStream) {
        // Passes a size of 0 to the three-argument form.
        addStreamFilePart(fileName, 0, fileInputStream);
    }

    /**
     * 实现Stream
     * @param fileName
     * @param fileSize
     * @param fileInputStream
     */
    public void addStreamFilePart(String fileName, long fileSize, InputStream fileInputStream) {
        // Follows the same staging rules as addByteFilePart: the holder is created first,
        // "undefined" is the default name, and a null stream is ignored.
        List<FilePart> listFilePart = methodFilePartHolder.get();
        if (listFilePart == null) {
            listFilePart = new ArrayList<FilePart>(0);
            methodFilePartHolder.set(listFilePart);
        }
        String name = "undefined";
        if (StringUtils.isNotEmpty(fileName)) {
            name = fileName;
        }
        if (fileInputStream == null) {
            return;
        }
        // The stream is wrapped with its name and size, and StreamFilePartSource serves it to the
        // part when the body is written.
        IStreamFileObj file = new StreamFileObj(name, fileSize, fileInputStream);
        CustomFilePart filePart = null;
        try {
            filePart = new CustomFilePart("file" + System.currentTimeMillis(), new StreamFilePartSource(file));
        } catch(Exception e) {
            throw new ProgramException(e);
        }
        if (filePart != null) {
            listFilePart.add(filePart);
        }
    }

    /**
     * Copies each map entry into the request with setRequestHeader, which replaces any header of
     * the same name instead of adding a second one. With an empty map it returns before logging.
     */
    private void injectTracerContext(HttpMethodBase method) {
        Map<String, String> tracerContextMap=new HashMap<String, String>(0);
        if (tracerContextMap == null || tracerContextMap.size() <= 0) {
            return;
        }
        logger.info("传递跟踪数据:{}", tracerContextMap);
        for (Map.Entry<String, String> entry : tracerContextMap.entrySet()) {
            method.setRequestHeader(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Returns the flag checked after each request: when it is true, any status other than 200
     * becomes a ProgramException in both the String and the stream paths.
     */
    public boolean getIsSuccessForceStatusHttpScOk() {
        return this.isSuccessForceStatusHttpScOk;
    }

    public void setIsSuccessForceStatusHttpScOk(boolean isSuccessForceStatusHttpScOk) {
        this.isSuccessForceStatusHttpScOk = isSuccessForceStatusHttpScOk;
    }

    /****
     * 测试main
     * 
     * @param args
     */
    public static void main(String[] args) {
        // Sample run with one header and a non-ASCII parameter, which the GET path form-encodes as
        // UTF-8 into the query string.
        HttpRequestExecutor executor = new HttpRequestExecutor();
        executor.addRequestHeader("TEST", "11111111111111111111");
        executor.addRequestParameter("orgSysCode", "中文");
        String result = executor.doGetRetrunString("http://localhost:8080/jdone/rest/jdone/com/frws/getUploadUrl");
        System.out.println(result);
    }
}
