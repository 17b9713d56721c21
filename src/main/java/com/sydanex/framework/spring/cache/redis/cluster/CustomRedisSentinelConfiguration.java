/*
 * Turns an array of "host:port" strings into the Redis sentinel node list of the inherited
 * sentinel configuration, so sentinels can be set from plain string properties. Blank entries and
 * entries without a colon are dropped.
 */
package com.sydanex.framework.spring.cache.redis.cluster;

import com.sydanex.framework.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.data.redis.connection.RedisNode;
import org.springframework.data.redis.connection.RedisSentinelConfiguration;

/**
 * <p>spring redis哨兵模式配置类,支持通过"host:port"格式的字符串数组设置哨兵node</p>
 */
public class CustomRedisSentinelConfiguration extends RedisSentinelConfiguration{


    private String[] sentinelsArray=new String[0];
    public void setSentinelsArray(String[] sentinelsArray) {
        this.sentinelsArray=sentinelsArray;
        // A null or empty array leaves any sentinels already set untouched.
        if(this.sentinelsArray!=null && this.sentinelsArray.length>0) {
            List<RedisNode> redisNodeList=new ArrayList<RedisNode>(0);
            String[] nodeHostPortInfoArr=null;
            RedisNode redisNode=null;
            for(String sentinel : this.sentinelsArray) {
                if(StringUtils.isEmpty(sentinel.trim())) {
                    continue;
                }
                nodeHostPortInfoArr=sentinel.trim().split(":");
                if(nodeHostPortInfoArr.length<2) {
                    continue;
                }
                // Only the first two colon-separated parts are used, so "host-a:26379" gives host
                // "host-a" and port 26379; a non-numeric port makes parseInt throw
                // NumberFormatException.
                redisNode=new RedisNode(nodeHostPortInfoArr[0], Integer.parseInt(nodeHostPortInfoArr[1]));
                redisNodeList.add(redisNode);
            }

            // If every entry was skipped, the parent's sentinel set is left as it was.
            if(redisNodeList.size()>0) {
                super.setSentinels(redisNodeList);
            }
        }
    }
}
