package kd.bos.message.util;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * Sends a message record, then looks users up by user type and by phone.
 */
public class MessageUtilsExample {

    public static void main(String[] args) {
        System.out.println("message id: " + MessageUtils.sendMessage(record()));
        System.out.println("user type 2: " + MessageUtils.getUserIdsByUserTypes(Arrays.asList("2")));
        System.out.println("phones: " + MessageUtils.getUserIdsByPhones(Arrays.asList("13800000005", "13800000011")));
    }

    // Sent to user 5, the users of org 200 and the users of user type 2.
    static DynamicObject record() {
        DynamicObject record = new DynamicObject();
        record.set(MessageUtils.NUMBER, "R1");
        record.set("title", "t");
        record.set("content", "Restart at 22:00.");
        record.set("msgtype", reference("notice"));
        record.set("msgchannel", reference("sms"));
        record.set("showType", 1);
        record.set("validTime", 30L);
        record.set("user", entries("5"));
        record.set("adminorg", entries("200"));
        record.set("usertype", entries("2"));
        return record;
    }

    static DynamicObject reference(String number) {
        DynamicObject reference = new DynamicObject();
        reference.set(MessageUtils.NUMBER, number);
        return reference;
    }

    // Entries whose third property is the id.
    static DynamicObjectCollection entries(String... ids) {
        DynamicObjectCollection entries = new DynamicObjectCollection();
        for (String id : ids) {
            DynamicObject entry = reference("e" + id);
            entry.set("name", "entry");
            entry.set("id", id);
            entries.add(entry);
        }
        return entries;
    }
}
