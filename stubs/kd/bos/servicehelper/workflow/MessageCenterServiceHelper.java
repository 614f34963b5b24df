// Stand-in for the platform's message center: stores each message as a row of bos_message.
package kd.bos.servicehelper.workflow;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Objects;

import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public class MessageCenterServiceHelper {
    public static long sendMessage(MessageInfo message) throws SQLException {
        String sql = "insert into bos_message (title, content, type, notifytype, params, toall, userids) values (?, ?, ?, ?, ?, ?, ?)";
        try (Connection connection = BusinessDataServiceHelper.connect();
             PreparedStatement statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            statement.setString(1, message.getTitle());
            statement.setString(2, message.getContent());
            statement.setString(3, message.getType());
            statement.setString(4, message.getNotifyType());
            statement.setString(5, Objects.toString(message.getParams(), null));
            statement.setBoolean(6, message.isToAll());
            statement.setString(7, Objects.toString(message.getUserIds(), null));
            statement.executeUpdate();
            ResultSet keys = statement.getGeneratedKeys();
            keys.next();
            return keys.getLong(1);
        }
    }
}
