/*
 * Listens for the three DEVT_KEY_VALUE_* events and keeps only keys that belong to this process's
 * environment and to either its own app or the shared common app. It applies each kept change to
 * ConfContextPropertyConfigurer. The environment and app names are read once, in the constructor,
 * from PropertiesManager, so later changes to those properties do not reach these fields. After
 * applying a change, it raises the event again asynchronously under an EVT_ name, with the key
 * stripped of its environment and app prefixes, so listeners receive short keys.
 */
package com.sydanex.framework.conf;

import com.sydanex.framework.core.PropertiesManager;
import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;
import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.framework.spring.event.EventHandle;
import com.sydanex.framework.spring.event.EventHandleMark;
import com.sydanex.framework.spring.event.EventTrigger;
import com.sydanex.framework.spring.event.FrameworkEvent;

import org.springframework.stereotype.Component;

@Component
@EventHandleMark(events = {"DEVT_KEY_VALUE_ADD", "DEVT_KEY_VALUE_UPDATE", "DEVT_KEY_VALUE_REMOVE"})
public class ConfKeyChangeEventHandle implements EventHandle {
    private static Logger logger = LoggerFactory.getLogger(ConfKeyChangeEventHandle.class);
    private String appNamePropName = "conf.appname";
    private String commonAppNamePropName = "conf.common.appname";
    private String envPropName = "conf.env";
    private String envName = "";
    private String appName = "";
    private String commonAppName = "common";

    public ConfKeyChangeEventHandle() {
        this.envName = PropertiesManager.getProp(this.envPropName, "");
        this.appName = PropertiesManager.getProp(this.appNamePropName, "");
        this.commonAppName = PropertiesManager.getProp(this.commonAppNamePropName, "common");
    }

    @Override
    public void done(FrameworkEvent event) {
        // With no environment configured, every key event is ignored.
        if (StringUtils.isEmpty(this.envName)) {
            return;
        }

        String eventType = event.getType();
        Object[] args = event.getTranArgs();
        if (args.length < 1) {
            return;
        }
        // Keys arrive as env.app.name: with env dev and app order, dev.order.timeout becomes
        // order.timeout below, and then timeout as realKey.
        String key = (String)args[0];
        if (!key.startsWith(this.envName + ".")) {
            return;
        }
        key = key.replaceFirst(this.envName + "\\.", "");
        if ((!key.startsWith(this.appName + ".")) && (!key.startsWith(this.commonAppName + "."))) {
            return;
        }
        String realKey = key;
        // The own-app prefix is tested first, so it wins when a key fits both prefixes.
        if (key.startsWith(this.appName + ".")) {
            realKey = key.replaceFirst(this.appName + "\\.", "");
        } else {
            realKey = key.replaceFirst(this.commonAppName + "\\.", "");
        }

        // The current value is looked up by the app-qualified key, not by realKey. It also serves
        // as the new value when the event carries no second argument.
        String oldValue = ConfContextPropertyConfigurer.getPropertyValue(key, "");
        String newValue = oldValue;
        if (args.length > 1) {
            newValue = (String)args[1];
        }
        if ("DEVT_KEY_VALUE_ADD".equals(eventType)) {
            logger.info("新增参数；新增参数{}，其值为{}", realKey, (StringUtils.isEmpty(newValue)) ? "空值" : newValue);
            ConfContextPropertyConfigurer.refreshProperties(key, newValue);
        } else if ("DEVT_KEY_VALUE_UPDATE".equals(eventType)) {
            logger.info("参数值变更；参数{}的值由{}变更为{}", realKey, (StringUtils.isEmpty(oldValue)) ? "空值" : oldValue, (StringUtils.isEmpty(newValue)) ? "空值" : newValue);
            ConfContextPropertyConfigurer.refreshProperties(key, newValue);
        } else {
            // Any event type other than ADD or UPDATE is handled as a removal, and the logged
            // value is the second argument or else the stored one.
            logger.info("移除参数；移除参数{}，其当前值为{}", realKey, (StringUtils.isEmpty(newValue)) ? "空值" : newValue);
            ConfContextPropertyConfigurer.removeDynamicProperties(key);
        }
        // DEVT_KEY_VALUE_UPDATE is raised again as EVT_KEY_VALUE_UPDATE, carrying realKey and the
        // new value.
        EventTrigger.triggerEventAsync(this, eventType.replaceFirst("DEVT", "EVT"), new Object[]{realKey, newValue});
    }
}
