package com.sydanex.framework.cas.server;

import com.sydanex.framework.core.obj.IObjectAttributes;

/** 
  * <p>描述: CAS返回的自定义属性类</p>
  */
public interface AttrsRepoBackingObject extends IObjectAttributes {

}
