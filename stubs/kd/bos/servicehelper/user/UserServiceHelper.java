// Stand-in for the platform's user service: users of orgs, read from bos_user.
package kd.bos.servicehelper.user;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class UserServiceHelper {
    // The org level and the two flags are not modelled: orgs here have no hierarchy.
    public static Set<Long> getAllUsersOfOrg(int level, List<Long> orgIds, boolean includeSub, boolean onlyEnabled) {
        return Arrays.stream(BusinessDataServiceHelper.load("bos_user", "id", new QFilter[]{new QFilter("org", "in", orgIds)}))
                .map(user -> user.getLong("id"))
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }
}
