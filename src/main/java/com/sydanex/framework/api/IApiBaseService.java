package com.sydanex.framework.api;

/**
 * api服务基础接口
 */
public interface IApiBaseService {

}
