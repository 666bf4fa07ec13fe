// Stand-in for the host platform's script engine: the value of rx!key(args): a reaction with its
// evaluated arguments, run later by activate; onSuccess, when given, is evaluated after it runs
// and becomes the tree's value.
package com.torneno.core.expr.reaction;

import com.torneno.core.expr.AppianScriptEngine;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.ExpressionParser.Node;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.exceptions.UncheckedScriptException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

public final class ReactionTree {
  private final ReactionFunction reaction;
  private final Value[] arguments;
  private final Node onSuccess;
  private final EvalPath lexicalEvalPath;

  public ReactionTree(ReactionFunction reaction, Value[] arguments, Node onSuccess, EvalPath lexicalEvalPath) {
    this.reaction = reaction;
    this.arguments = arguments;
    this.onSuccess = onSuccess;
    this.lexicalEvalPath = lexicalEvalPath;
  }

  /** The expression value holding this tree. */
  public Value<Object> toValue() {
    return Type.NULL.valueOf(this);
  }

  public String getKey() {
    return reaction.getKey();
  }

  /** The path (and context) the tree was built in; onSuccess is evaluated there. */
  public EvalPath getLexicalEvalPath() {
    return lexicalEvalPath;
  }

  /**
   * Runs the reaction, tells the listener and gives the reaction's value, or onSuccess evaluated
   * now (in the tree's context, within the save request) when it was given. The enclosing save
   * request, when there is one, is the one saveRequest already names.
   */
  public ReactionActivationResult activate(EvalPath.SaveRequest saveRequest, ExternalSideEffectListener listener,
      EvalPath.SaveRequest enclosingSaveRequest) {
    Value value = reaction.activate(arguments);
    if (listener != null) {
      listener.onExternalSideEffect(new ExternalSideEffect(getKey()));
    }
    if (onSuccess != null) {
      try {
        value = AppianScriptEngine.get().evaluate(onSuccess, lexicalEvalPath.withSaveRequest(saveRequest),
            lexicalEvalPath.getContext());
      } catch (ScriptException e) {
        throw new UncheckedScriptException(e);
      }
    }
    return new ReactionActivationResult(value);
  }

  @Override
  public String toString() {
    return "rx!" + getKey();
  }
}
