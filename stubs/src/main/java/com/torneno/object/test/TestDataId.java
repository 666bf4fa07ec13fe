// Stand-in for the host platform's test data key: object uuid, version id, object type.
package com.torneno.object.test;

import javax.xml.namespace.QName;

public record TestDataId(String objectUuid, Long versionId, QName objectType) {
}
