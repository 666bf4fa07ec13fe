// Stand-in for the host platform's data type provider, which the host's typed classes are built with.
package com.torneno.type;

public interface ExtendedDataTypeProvider {
}
