// Stand-in for the host platform's internal type service.
package com.torneno.type;

import com.torneno.suiteapi.type.TypeService;

public interface ExtendedTypeService extends TypeService {
}
