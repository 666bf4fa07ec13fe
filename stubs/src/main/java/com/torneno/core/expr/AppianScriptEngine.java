// Stand-in for the host platform's script engine: parses an expression (ExpressionParser) and
// evaluates its tree. Functions come from every FunctionSupplier bean, reactions from every
// ReactionFunction bean, record types from the host's types; a parse error or an unknown name
// throws ScriptException, any other failure while evaluating ExpressionRuntimeException.
package com.torneno.core.expr;

import com.torneno.common.config.ApplicationContextHolder;
import com.torneno.core.data.Dictionary;
import com.torneno.core.data.DictionaryBuilder;
import com.torneno.core.data.Record;
import com.torneno.core.expr.ExpressionParser.Node;
import com.torneno.core.expr.exceptions.ExpressionRuntimeException;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.core.expr.reaction.ReactionTree;
import com.torneno.core.monitoring.ReevaluationMetrics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.springframework.context.ApplicationContext;

public final class AppianScriptEngine {
  public static final String ON_SUCCESS = "onSuccess";
  private static final AppianScriptEngine INSTANCE = new AppianScriptEngine();

  private AppianScriptEngine() {
  }

  public static AppianScriptEngine get() {
    return INSTANCE;
  }

  /** The two flags are the host's evaluation options; the stand-in runs every expression alike. */
  public Value eval(String expression, EvalPath evalPath, AppianScriptContext context, boolean topLevel,
      boolean debug) throws ScriptException {
    return evaluate(ExpressionParser.parse(expression), evalPath, context);
  }

  public Value evaluate(Node node, EvalPath evalPath, AppianScriptContext context) throws ScriptException {
    try {
      return eval(node, evalPath.withContext(context), context);
    } catch (ExpressionRuntimeException e) {
      throw e;
    } catch (RuntimeException e) {
      throw new ExpressionRuntimeException(e);
    }
  }

  private Value eval(Node node, EvalPath path, AppianScriptContext context) throws ScriptException {
    switch (node.kind) {
      case LITERAL:
        return node.value;
      case LIST:
        Value[] items = evalAll(node.children, path, context);
        // A list of records of one type is a list of that type, as in the host's language.
        Type first = items.length == 0 ? null : items[0].getRuntimeValue().getType();
        if (first != null && first.isRecordType()
            && Arrays.stream(items).allMatch(item -> item.getRuntimeValue().getType() == first)) {
          return first.listOf().cast(Type.LIST_OF_VARIANT.valueOf(items));
        }
        return Type.LIST_OF_VARIANT.valueOf(items);
      case REFERENCE:
        return reference(node, context);
      case FIELD:
        return field(eval(node.children.get(0), path, context), node.field);
      default:
        ReevaluationMetrics.getInstance().recordFunctionCall(node.id.toString());
        if (node.id.getDomain() == Domain.RX) {
          return reaction(node, path, context);
        }
        return node.id.getDomain() == Domain.TYPE ? record(node, path, context) : call(node, path, context);
    }
  }

  private Value[] evalAll(List<Node> nodes, EvalPath path, AppianScriptContext context) throws ScriptException {
    Value[] values = new Value[nodes.size()];
    for (int i = 0; i < values.length; i++) {
      values[i] = eval(nodes.get(i), path, context);
    }
    return values;
  }

  private Value reference(Node node, AppianScriptContext context) throws ScriptException {
    Value<?> value = context.getBindings().get(node.id);
    if (value != null) {
      return value;
    }
    if (node.id.equals(new Id(Domain.ENVIRONMENT, "locale"))) {
      return Type.STRING.valueOf(context.getLocale().toLanguageTag());
    }
    if (node.id.equals(new Id(Domain.ENVIRONMENT, "isWebApi"))) {
      return Value.FALSE;
    }
    throw new ScriptException("Unknown binding " + node.id + " at line " + node.line);
  }

  /** A dictionary key or record field (null when missing), or that of each element of a list. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  static Value field(Value<?> target, String field) {
    Value<?> value = target.getRuntimeValue();
    Object storage = value.getValue();
    if (storage == null) {
      return Type.NULL.nullValue();
    }
    if (storage instanceof Dictionary) {
      Dictionary dictionary = (Dictionary) storage;
      String key = dictionary.containsKey(field) ? field : matching(dictionary.keySet(), field);
      Value<?> found = key == null ? null : dictionary.get(key);
      return found == null ? Type.NULL.nullValue() : found;
    }
    if (storage instanceof Record) {
      Record record = (Record) storage;
      String name = matching(record.getFieldNames(), field);
      return name == null ? Type.NULL.nullValue() : ((Type) record.getType().getFieldType(name)).valueOf(record.get(name));
    }
    if (storage instanceof Object[] && value.getType().isListType()) {
      Type elementType = value.getType().getElementType();
      Object[] elements = (Object[]) storage;
      Value[] fields = new Value[elements.length];
      for (int i = 0; i < elements.length; i++) {
        fields[i] = field(elementType == Type.VARIANT ? (Value) elements[i] : elementType.valueOf(elements[i]), field);
      }
      return Type.LIST_OF_VARIANT.valueOf(fields);
    }
    throw new ExpressionRuntimeException("Cannot read ." + field + " of a value of type " + value.getType().getName());
  }

  private static String matching(Collection<String> names, String name) {
    return names.stream().filter(name::equalsIgnoreCase).findFirst().orElse(null);
  }

  private Value call(Node node, EvalPath path, AppianScriptContext context) throws ScriptException {
    Function function = findFunction(node.id);
    if (function == null) {
      throw new ScriptException("Unknown function " + node.id + " at line " + node.line);
    }
    Value[] values;
    if (node.keywords.stream().allMatch(k -> k == null)) {
      // Each argument is evaluated before the function is called, so no function in this stub can
      // leave an argument unevaluated, unlike the host language's if(), which evaluates only the
      // branch it returns.
      values = evalAll(node.children, path, context);
    } else {
      String[] keywords = function.getKeywords();
      if (keywords == null) {
        throw new ScriptException(node.id + " takes no keyword arguments (line " + node.line + ")");
      }
      values = new Value[Math.max(keywords.length, (int) node.keywords.stream().filter(k -> k == null).count())];
      for (int i = 0; i < node.children.size(); i++) {
        int position = node.keywords.get(i) == null ? i : indexOf(keywords, node.keywords.get(i));
        if (position < 0 || position >= values.length || values[position] != null) {
          throw new ScriptException(node.id + ": unknown or repeated keyword " + node.keywords.get(i)
              + " (line " + node.line + ")");
        }
        values[position] = eval(node.children.get(i), path, context);
      }
      for (int i = 0; i < values.length; i++) {
        values[i] = values[i] == null ? Type.NULL.nullValue() : values[i];
      }
    }
    Value result = function.eval(path, values, context);
    return result == null ? Type.NULL.nullValue() : result;
  }

  private static int indexOf(String[] keywords, String keyword) {
    for (int i = 0; i < keywords.length; i++) {
      if (keywords[i].equalsIgnoreCase(keyword)) {
        return i;
      }
    }
    return -1;
  }

  /** type!Name(field: value, ...), positional arguments taking the fields in order. */
  private Value record(Node node, EvalPath path, AppianScriptContext context) throws ScriptException {
    Type<Record> type = Type.getRecordType(node.id.getName());
    if (type == null) {
      throw new ScriptException("Unknown type " + node.id + " at line " + node.line);
    }
    List<String> fields = type.getFieldNames();
    DictionaryBuilder builder = DictionaryBuilder.builder();
    for (int i = 0; i < node.children.size(); i++) {
      String keyword = node.keywords.get(i);
      String field = keyword == null ? (i < fields.size() ? fields.get(i) : null) : matching(fields, keyword);
      if (field == null) {
        throw new ScriptException(node.id + " has no field " + (keyword == null ? "at position " + (i + 1) : keyword)
            + " (line " + node.line + ")");
      }
      builder.put(field, eval(node.children.get(i), path, context));
    }
    return type.valueOf(type.castStorage(builder.build(), context));
  }

  /** rx!key(args, onSuccess: expr): the arguments are evaluated now, onSuccess after activation. */
  private Value reaction(Node node, EvalPath path, AppianScriptContext context) throws ScriptException {
    ReactionFunction reaction = findReaction(node.id.getName());
    if (reaction == null) {
      throw new ScriptException("Unknown reaction " + node.id + " at line " + node.line);
    }
    Node onSuccess = null;
    List<Node> args = new ArrayList<>();
    for (int i = 0; i < node.children.size(); i++) {
      String keyword = node.keywords.get(i);
      if (keyword == null) {
        args.add(node.children.get(i));
      } else if (keyword.equalsIgnoreCase(ON_SUCCESS) && onSuccess == null) {
        onSuccess = node.children.get(i);
      } else {
        throw new ScriptException(node.id + ": unexpected keyword " + keyword + " (line " + node.line + ")");
      }
    }
    return new ReactionTree(reaction, evalAll(args, path, context), onSuccess, path).toValue();
  }

  /** The function of that Id among the FunctionSupplier beans, or null. */
  public static Function findFunction(Id id) {
    for (FunctionSupplier supplier : beans(FunctionSupplier.class)) {
      Function function = supplier.get(id);
      if (function != null) {
        return function;
      }
    }
    return null;
  }

  /** The ReactionFunction bean with that key, or null. */
  public static ReactionFunction findReaction(String key) {
    return beans(ReactionFunction.class).stream().filter(r -> key.equalsIgnoreCase(r.getKey())).findFirst().orElse(null);
  }

  /** Whether a call of this Id names a function, reaction or record type that exists. */
  public static boolean isKnownCall(Id id) {
    switch (id.getDomain()) {
      case TYPE:
        return Type.getRecordType(id.getName()) != null;
      case RX:
        return findReaction(id.getName()) != null;
      case FN:
      case SYS:
        return findFunction(id) != null;
      default:
        return false;
    }
  }

  private static <T> Collection<T> beans(Class<T> type) {
    ApplicationContext context = ApplicationContextHolder.getApplicationContext();
    return context == null ? List.of() : context.getBeansOfType(type).values();
  }
}
