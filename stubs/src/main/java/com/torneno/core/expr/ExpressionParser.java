// Stand-in for the host platform's script engine: a recursive-descent parser for the small
// expression language of the stand-in (text, integers, true/false/null, {lists}, calls with
// keyword arguments, domain!name references and calls, .field access).
package com.torneno.core.expr;

import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ExpressionParser {
  public enum Kind { LITERAL, LIST, CALL, REFERENCE, FIELD }

  /** A parsed expression; line is where it starts (from 1). */
  public static final class Node {
    public final Kind kind;
    public final int line;
    public final Value<?> value;
    public final Id id;
    public final String field;
    /** The elements of a list, the arguments of a call, the target of a field access. */
    public final List<Node> children;
    /** Per argument of a call, its keyword or null. */
    public final List<String> keywords;

    private Node(Kind kind, int line, Value<?> value, Id id, String field, List<Node> children, List<String> keywords) {
      this.kind = kind;
      this.line = line;
      this.value = value;
      this.id = id;
      this.field = field;
      this.children = Collections.unmodifiableList(children);
      this.keywords = Collections.unmodifiableList(keywords);
    }
  }

  private final String text;
  private int pos;
  private int line = 1;

  private ExpressionParser(String text) {
    this.text = text;
  }

  public static Node parse(String expression) throws ScriptException {
    if (expression == null) {
      throw new ScriptException("Parse error: no expression");
    }
    ExpressionParser parser = new ExpressionParser(expression);
    Node node = parser.expression();
    if (parser.pos < expression.length()) {
      throw parser.error("unexpected '" + expression.charAt(parser.pos) + "'");
    }
    return node;
  }

  /**
   * No operators are parsed anywhere in this stub. For example, "1 + 2" reads the 1, stops at the
   * '+', and parse then throws unexpected '+'. The host expression language, by contrast, has
   * arithmetic, comparison and & operators.
   */
  private Node expression() throws ScriptException {
    Node node = primary();
    skipSpace();
    while (peek() == '.') {
      pos++;
      skipSpace();
      int at = line;
      node = new Node(Kind.FIELD, at, null, null, name(), List.of(node), List.of());
      skipSpace();
    }
    return node;
  }

  private Node primary() throws ScriptException {
    skipSpace();
    int at = line;
    char c = peek();
    if (c == '"') {
      return literal(at, Type.STRING.valueOf(text()));
    }
    if (Character.isDigit(c) || c == '-' && pos + 1 < text.length() && Character.isDigit(text.charAt(pos + 1))) {
      return literal(at, Type.INTEGER.valueOf(integer()));
    }
    if (c == '{') {
      pos++;
      List<Node> elements = new ArrayList<>();
      List<String> none = new ArrayList<>();
      arguments('}', elements, none, false);
      return new Node(Kind.LIST, at, null, null, null, elements, none);
    }
    if (c == '(') {
      pos++;
      Node inner = expression();
      expect(')');
      return inner;
    }
    if (!isNameStart(c)) {
      throw error(pos < text.length() ? "unexpected '" + c + "'" : "unexpected end of expression");
    }
    String first = name();
    Domain domain = null;
    String name = first;
    if (peek() == '!') {
      pos++;
      domain = Domain.fromPrefix(first);
      if (domain == null) {
        throw error("unknown domain " + first);
      }
      name = name();
    }
    skipSpace();
    if (peek() == '(') {
      pos++;
      List<Node> args = new ArrayList<>();
      List<String> keywords = new ArrayList<>();
      arguments(')', args, keywords, true);
      return new Node(Kind.CALL, at, null, new Id(domain == null ? Domain.FN : domain, name), null, args, keywords);
    }
    if (domain == null) {
      switch (name.toLowerCase()) {
        case "true": return literal(at, Value.TRUE);
        case "false": return literal(at, Value.FALSE);
        case "null": return literal(at, Type.NULL.nullValue());
        default: throw error("unknown name " + name + " (a reference needs a domain, as in http!request)");
      }
    }
    if (domain == Domain.FN || domain == Domain.SYS || domain == Domain.RX || domain == Domain.TYPE) {
      throw error("expected ( after " + first + "!" + name);
    }
    return new Node(Kind.REFERENCE, at, null, new Id(domain, name), null, List.of(), List.of());
  }

  /** Parses "a, key: b, ..." up to the closing character. */
  private void arguments(char close, List<Node> args, List<String> keywords, boolean allowKeywords)
      throws ScriptException {
    skipSpace();
    if (peek() == close) {
      pos++;
      return;
    }
    while (true) {
      skipSpace();
      String keyword = null;
      int start = pos;
      int startLine = line;
      if (allowKeywords && isNameStart(peek())) {
        String candidate = name();
        skipSpace();
        if (peek() == ':') {
          pos++;
          keyword = candidate;
        } else {
          pos = start;
          line = startLine;
        }
      }
      args.add(expression());
      keywords.add(keyword);
      skipSpace();
      char c = peek();
      pos++;
      if (c == close) {
        return;
      }
      if (c != ',') {
        pos--;
        throw error("expected , or " + close);
      }
    }
  }

  private String text() throws ScriptException {
    StringBuilder out = new StringBuilder();
    pos++;
    while (true) {
      if (pos >= text.length()) {
        throw error("text not closed by \"");
      }
      char c = text.charAt(pos++);
      if (c == '"') {
        if (peek() != '"') {
          return out.toString();
        }
        pos++;
      } else if (c == '\n') {
        line++;
      }
      out.append(c);
    }
  }

  /**
   * Only whole numbers are read, unlike the host language, which has decimal literals. For
   * example, 1.5 parses as the integer 1 followed by a field access, and name() then fails on the
   * 5 with expected a name.
   */
  private int integer() throws ScriptException {
    int start = pos++;
    while (Character.isDigit(peek())) {
      pos++;
    }
    try {
      return Integer.parseInt(text.substring(start, pos));
    } catch (NumberFormatException e) {
      throw error("integer out of range: " + text.substring(start, pos));
    }
  }

  private String name() throws ScriptException {
    if (!isNameStart(peek())) {
      throw error("expected a name");
    }
    int start = pos;
    while (Character.isLetterOrDigit(peek()) || peek() == '_') {
      pos++;
    }
    return text.substring(start, pos);
  }

  private static Node literal(int line, Value<?> value) {
    return new Node(Kind.LITERAL, line, value, null, null, List.of(), List.of());
  }

  private void expect(char c) throws ScriptException {
    skipSpace();
    if (peek() != c) {
      throw error("expected " + c);
    }
    pos++;
  }

  private void skipSpace() {
    while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
      if (text.charAt(pos++) == '\n') {
        line++;
      }
    }
  }

  private char peek() {
    return pos < text.length() ? text.charAt(pos) : '\0';
  }

  private static boolean isNameStart(char c) {
    return Character.isLetter(c) || c == '_';
  }

  private ScriptException error(String message) {
    return new ScriptException("Parse error at line " + line + ": " + message);
  }
}
