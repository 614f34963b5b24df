/*
 * Turns a message record into a MessageInfo and pushes it through the message center, returning
 * the id the message center gives back. The record path runs sendMessage(DynamicObject) into
 * data2MessageInfo, which rejects records already sent, copies the texts and references, and
 * either targets everyone or resolves recipients through getSendUserIds. Recipients are merged
 * from listed users, users of listed admin orgs and users of listed user types, then deduplicated.
 * The overload taking a MessageInfo skips conversion and only times and wraps the send.
 */
package kd.bos.message.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.enums.SendStatus;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;

import org.apache.commons.collections4.CollectionUtils;

public class MessageUtils {

    /**
     * Error code used by every KDException thrown in this class.
     */
    public static final String SYS_BASE_SEND_MESSAGE = "sys.base.sendMessage";
    public static final String NUMBER = "number";
    /**
     * Resource project key passed to ResManager when loading the localized error texts.
     */
    private static final String BAS_MESSAGE_COMMON = "bas-message-common";
    private static Log logger = LogFactory.getLog(MessageUtils.class);

    /**
     * Conversion runs outside the try, so its KDExceptions for an already sent record or for no
     * recipients reach the caller as they are; only failures of the send itself are logged and
     * rewrapped with the original message text appended.
     */
    public static long sendMessage(DynamicObject data) {
        //实体数据转消息对象
        MessageInfo messageInfo = data2MessageInfo(data);
        try {
            long start = System.currentTimeMillis();
            //消息推送
            long msgIdResult = MessageCenterServiceHelper.sendMessage(messageInfo);
            logger.info(String.format("MessageUtils--sendMessage--cost:%sms", (System.currentTimeMillis() - start)));
            return msgIdResult;
        } catch (Exception e) {
            logger.error("MessageUtils--sendMessage error", e);
            throw new KDException(new ErrorCode(SYS_BASE_SEND_MESSAGE, ResManager.loadKDString("消息推送失败，", "MessageUtils_0", BAS_MESSAGE_COMMON, new Object[0]) + e.getMessage()));
        }
    }

    /**
     * 实体数据转消息对象
     */
    private static MessageInfo data2MessageInfo(DynamicObject data) {
        long msgId = data.getLong("messageid");
        Integer sendstatus = data.getInt("sendstatus");
        String number = data.getString(NUMBER);
        // A resend is blocked only when both a non-zero messageid and the SENT status are present;
        // a record with an id but another status, or SENT with id 0, passes.
        if (msgId != 0 && SendStatus.SENT.getCode().equals(sendstatus)) {
            throw new KDException(new ErrorCode(SYS_BASE_SEND_MESSAGE, number + ResManager.loadKDString("：消息已发送，请勿重复操作。", "MessageUtils_1", BAS_MESSAGE_COMMON, new Object[0])));
        }
        MessageInfo messageInfo = new MessageInfo();
        String content = data.getString("content");
        String title = data.getString("title");
        DynamicObject msgTypeObj = data.getDynamicObject("msgtype");
        // Type and notify type stay unset when the reference field is empty.
        if (msgTypeObj != null) {
            String msgType = msgTypeObj.getString(NUMBER);
            messageInfo.setType(msgType);
        }

        // 设置消息通知方式
        DynamicObject msgChannelObj = data.getDynamicObject("msgchannel");
        if (msgChannelObj != null) {
            String msgChannel = msgChannelObj.getString(NUMBER);
            messageInfo.setNotifyType(msgChannel);
        }

        Integer showType = data.getInt("showType");
        long timeOut = data.getLong("validTime");

        messageInfo.setTitle(title);
        messageInfo.setContent(content);

        //设置扩展参数，用于系统通知配置
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> systemNotice = new HashMap<>();
        systemNotice.put("showType", showType);
        // validTime is taken as minutes and stored as milliseconds, so 30 becomes 30 * 60 * 1000 =
        // 1,800,000.
        systemNotice.put("timeOut", timeOut * 60 * 1000);
        params.put("systemNotice", systemNotice);
        messageInfo.setParams(params);

        //全员推送
        boolean toall = data.getBoolean("toall");
        // With toall set, the user, org and user type lists are not read at all.
        if (toall) {
            messageInfo.setToAll(true);
        }
        //非全员推送
        else {
            //推送对象设置
            long start = System.currentTimeMillis();
            List<Long> userIds = getSendUserIds(data);
            logger.info(String.format("MessageUtils--getSendUserIds--cost:%sms", (System.currentTimeMillis() - start)));
            // The check runs after merging and deduplication, so the error carries the record
            // number only when all three sources yield nobody.
            if (CollectionUtils.isEmpty(userIds)) {
                throw new KDException(new ErrorCode(SYS_BASE_SEND_MESSAGE, number + ResManager.loadKDString("：无可推送人员", "MessageUtils_2", BAS_MESSAGE_COMMON, new Object[0])));
            }
            messageInfo.setUserIds(userIds);
        }

        return messageInfo;
    }

    private static List<Long> getSendUserIds(DynamicObject data) {
        DynamicObjectCollection users = data.getDynamicObjectCollection("user");
        // Each entry's property at index 2 is read as an id and parsed as a long from its string
        // form.
        List<Long> userIds = users.stream()
                .map(dynamicObject -> Long.valueOf(dynamicObject.get(2).toString()))
                .collect(Collectors.toList());

        DynamicObjectCollection adminOrgs = data.getDynamicObjectCollection("adminorg");
        if (!CollectionUtils.isEmpty(adminOrgs)) {
            List<Long> orgIds = adminOrgs.stream()
                    .map(dynamicObject -> Long.valueOf(dynamicObject.get(2).toString()))
                    .collect(Collectors.toList());
            // All users of the listed orgs are fetched in one call and appended after the directly
            // listed users.
            Set<Long> orgUserIds = UserServiceHelper.getAllUsersOfOrg(0, orgIds, false, false);
            userIds.addAll(orgUserIds);
        }

        DynamicObjectCollection userTypes = data.getDynamicObjectCollection("usertype");
        if (!CollectionUtils.isEmpty(userTypes)) {
            List<String> userTypeIds = userTypes.stream()
                    .map(dynamicObject -> dynamicObject.getString(2))
                    .collect(Collectors.toList());
            userIds.addAll(getUserIdsByUserTypes(userTypeIds));
        }
        // distinct keeps the first occurrence, so listed users [5, 7] plus org users [7, 9] give
        // [5, 7, 9].
        return userIds.stream().distinct().collect(Collectors.toList());
    }

    /**
     * 用户类型取用户Ids
     */
    public static List<Long> getUserIdsByUserTypes(List<String> userTypeIds) {
        QFilter userTypeFilter = new QFilter("usertype", "in", userTypeIds);
        DynamicObject[] users = BusinessDataServiceHelper.load("bos_user", "id", new QFilter[]{userTypeFilter});
        return Arrays.asList(users).stream()
                .map(dynamicObject -> dynamicObject.getLong("id"))
                .collect(Collectors.toList());
    }

    /**
     * 手机号取用户Ids
     */
    public static List<Long> getUserIdsByPhones(List<String> phones) {
        QFilter phoneFilter = new QFilter("phone", "in", phones);
        DynamicObject[] users = BusinessDataServiceHelper.load("bos_user", "id", new QFilter[]{phoneFilter});
        return Arrays.asList(users).stream()
                .map(dynamicObject -> dynamicObject.getLong("id"))
                .collect(Collectors.toList());
    }

    /**
     * 消息推送
     *
     * @param messageInfo 消息对象
     */
    public static long sendMessage(MessageInfo messageInfo) {
        try {
            long start = System.currentTimeMillis();
            //消息推送
            long msgIdResult = MessageCenterServiceHelper.sendMessage(messageInfo);
            logger.info(String.format("MessageUtils--sendMessage,cost:%sms", (System.currentTimeMillis() - start)));
            return msgIdResult;
        } catch (Exception e) {
            logger.error("MessageUtils--sendMessage error", e);
            throw new KDException(new ErrorCode(SYS_BASE_SEND_MESSAGE, ResManager.loadKDString("消息推送失败，", "MessageUtils_0", BAS_MESSAGE_COMMON, new Object[0]) + e.getMessage()));
        }
    }

}
