// Stand-in for the host platform's reaction configuration. The script engine finds ReactionFunction
// beans by type in the root context, so this configuration defines no beans of its own.
package com.torneno.core.expr.reaction;

import org.springframework.context.annotation.Configuration;

@Configuration
public class ReactionSpringConfig {
}
