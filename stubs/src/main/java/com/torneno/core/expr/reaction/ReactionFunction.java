// Stand-in for the host platform's script engine: a reaction, called from expressions as
// rx!<key>(args); its arguments are evaluated at once, the reaction runs when the tree is activated.
package com.torneno.core.expr.reaction;

import com.torneno.core.expr.portable.Value;

public interface ReactionFunction {
  String getKey();

  Value activate(Value[] args);
}
