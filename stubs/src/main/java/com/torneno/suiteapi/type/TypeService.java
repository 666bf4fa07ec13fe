// Stand-in for the host platform's public type service.
package com.torneno.suiteapi.type;

import com.torneno.type.ExtendedDataTypeProvider;

public interface TypeService extends ExtendedDataTypeProvider {
}
