// Stand-in for the platform's data service: queries the H2 database that bos.db.url names.
package kd.bos.servicehelper;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static Connection connect() throws SQLException {
        return DriverManager.getConnection(System.getProperty("bos.db.url",
                "jdbc:h2:mem:bos;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'stubs/bos.sql'"));
    }

    /**
     * Only filters[0] is turned into SQL and applied in this stub, whereas the platform's load
     * applies every filter it is given.
     */
    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters) {
        // Callers pass one "in" filter.
        List<?> values = (List<?>) filters[0].getValue();
        String sql = "select " + selectFields + " from " + entityName + " where " + filters[0].getProperty() + " "
                + filters[0].getCP() + " (" + String.join(", ", Collections.nCopies(values.size(), "?")) + ")";
        try (Connection connection = connect(); PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.size(); i++) {
                statement.setObject(i + 1, values.get(i));
            }
            ResultSet rows = statement.executeQuery();
            List<DynamicObject> result = new ArrayList<>();
            while (rows.next()) {
                DynamicObject row = new DynamicObject();
                for (int i = 1; i <= rows.getMetaData().getColumnCount(); i++) {
                    row.set(rows.getMetaData().getColumnLabel(i).toLowerCase(), rows.getObject(i));
                }
                result.add(row);
            }
            return result.toArray(new DynamicObject[0]);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
