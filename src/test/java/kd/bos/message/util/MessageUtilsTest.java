/*
 * Checks MessageUtils against the stub database. Each test sends through MessageUtils.sendMessage
 * or runs a user lookup. It then reads the inserted bos_message row back over JDBC with stored(),
 * or catches the KDException text with error(). The record under test comes from
 * MessageUtilsExample.record(). The expected recipients and ids depend on the rows in the database
 * that bos.db.url names.
 */
package kd.bos.message.util;

import static kd.bos.message.util.MessageUtilsExample.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public class MessageUtilsTest {

    // The stored row's non-null columns as title|type|notifytype|params|toall|userids.
    private static String stored(long id) throws Exception {
        // Opens a separate connection. The default in-memory H2 URL sets DB_CLOSE_DELAY=-1, so
        // rows that sendMessage inserted through another connection are still visible here.
        try (Connection connection = BusinessDataServiceHelper.connect();
             PreparedStatement statement = connection.prepareStatement("select concat_ws('|', title, type,"
                     + " notifytype, params, toall, userids) from bos_message where id = ?")) {
            statement.setLong(1, id);
            ResultSet row = statement.executeQuery();
            row.next();
            return row.getString(1);
        }
    }

    /**
     * Returns null when send completes, otherwise the KDException text; any other exception
     * propagates and fails the test.
     */
    private static String error(Runnable send) {
        try {
            send.run();
            return null;
        } catch (KDException e) {
            return e.getMessage();
        }
    }

    @Test
    public void sendsRecordToMergedUsers() throws Exception {
        // validTime 30 must appear as timeOut=1800000 (30 × 60,000 ms). User type 2 adds users 7
        // and 9 (see looksUpUserIds), so in [5, 9, 11, 7] user 9 already came from org 200 and is
        // not listed twice.
        String row = stored(MessageUtils.sendMessage(record()));
        assertTrue(row, row.matches("t\\|notice\\|sms\\|.*showType=1.*\\|FALSE\\|\\[5, 9, 11, 7]")
                && row.contains("timeOut=1800000"));
    }

    @Test
    public void toAllSkipsUserLists() throws Exception {
        DynamicObject record = record();
        record.set("toall", true);
        // An empty entry would break any read of the user list, so the test passes only if toall
        // skips the lists. concat_ws drops the null userids, leaving the params map's closing
        // brace right before TRUE.
        record.getDynamicObjectCollection("user").add(new DynamicObject());
        assertTrue(stored(MessageUtils.sendMessage(record)).endsWith("}|TRUE"));
    }

    @Test
    public void refusesSentRecordsAndRecordsWithoutRecipients() {
        DynamicObject record = new DynamicObject();
        record.set(MessageUtils.NUMBER, "R1");
        record.set("messageid", 3L);
        record.set("sendstatus", 1);
        // messageid 3 with sendstatus 1, the SendStatus.SENT code, counts as already sent.
        assertEquals("R1：消息已发送，请勿重复操作。", error(() -> MessageUtils.sendMessage(record)));
        // With status 0 and no user, adminorg or usertype entries, there is nobody to send to.
        record.set("sendstatus", 0);
        assertEquals("R1：无可推送人员", error(() -> MessageUtils.sendMessage(record)));
    }

    @Test
    public void sendsPreparedMessageAndWrapsFailures() throws Exception {
        MessageInfo message = new MessageInfo();
        message.setTitle("p");
        message.setToAll(true);
        assertTrue(stored(MessageUtils.sendMessage(message)).startsWith("p|"));
        // A null title must make the insert fail, and sendMessage must report that as a
        // KDException with this prefix.
        message.setTitle(null);
        assertTrue(error(() -> MessageUtils.sendMessage(message)).startsWith("消息推送失败，"));
    }

    @Test
    public void looksUpUserIds() {
        // assertEquals compares lists, so the order of the returned ids matters as well as their
        // values.
        assertEquals(Arrays.asList(7L, 9L), MessageUtils.getUserIdsByUserTypes(Arrays.asList("2")));
        assertEquals(Arrays.asList(5L, 11L), MessageUtils.getUserIdsByPhones(Arrays.asList("13800000005", "13800000011")));
    }
}
