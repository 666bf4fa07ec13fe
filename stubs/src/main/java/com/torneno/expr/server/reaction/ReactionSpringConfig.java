// Stand-in for the host platform's server-side reaction configuration. The script engine finds
// ReactionFunction beans by type in the root context, so this configuration defines no beans.
package com.torneno.expr.server.reaction;

import org.springframework.context.annotation.Configuration;

@Configuration
public class ReactionSpringConfig {
}
