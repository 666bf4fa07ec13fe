// Stand-in for the host platform's function repository configuration. The script engine finds the
// functions of every FunctionSupplier bean in the root context, so this defines no beans.
package com.torneno.expr.server.environment;

import org.springframework.context.annotation.Configuration;

@Configuration
public class FunctionRepositorySpringConfig {
}
