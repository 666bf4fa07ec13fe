// Stand-in for the host platform's designer endpoint (POST /suite/expression): evaluates the
// posted expression as the signed-in user with the script-engine stand-in; a reaction tree is
// activated in a transaction and its value returned. 200 with the value as JSON, or 400 with the
// evaluation error's message.
package com.torneno.host;

import com.torneno.common.config.ApplicationContextHolder;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.AppianScriptContextBuilder;
import com.torneno.core.expr.AppianScriptEngine;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.bind.AppianBindings;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionTree;
import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.services.ServiceContext;
import com.torneno.services.ServiceContextFactory;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

public class ExpressionServlet extends HttpServlet {
  private static final long serialVersionUID = 1L;
  private static final Logger LOG = LoggerFactory.getLogger(ExpressionServlet.class);

  @Override
  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
    String username = SpringSecurityContextHelper.getCurrentUsername();
    if (username == null) {
      response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
      return;
    }
    String expression = IOUtils.toString(request.getInputStream(), StandardCharsets.UTF_8);
    String body;
    try {
      body = evaluate(expression, username).toJson();
    } catch (ScriptException | RuntimeException e) {
      LOG.debug("Expression failed: {}", expression, e);
      write(response, HttpServletResponse.SC_BAD_REQUEST, "text/plain", e.getMessage() != null ? e.getMessage() : e.toString());
      return;
    }
    write(response, HttpServletResponse.SC_OK, "application/json", body);
  }

  /** Evaluates as the user; a reaction tree is activated inside a transaction. */
  public static Value<?> evaluate(String expression, String username) throws ScriptException {
    ServiceContext serviceContext = ServiceContextFactory.getServiceContext(username);
    ServiceContextFactory.populateServiceContextI18nSettings(serviceContext);
    AppianBindings bindings = new AppianBindings();
    bindings.set(Domain.ENVIRONMENT, "locale", Type.STRING.valueOf(serviceContext.getLocale().toLanguageTag()));
    bindings.set(Domain.ENVIRONMENT, "isWebApi", Value.FALSE);
    AppianScriptContext context = AppianScriptContextBuilder.init().bindings(bindings).serviceContext(serviceContext)
        .buildTop();
    Value<?> value = AppianScriptEngine.get().eval(expression, EvalPath.init(), context, true, false);
    if (!(value.getValue() instanceof ReactionTree)) {
      return value;
    }
    ReactionTree tree = (ReactionTree) value.getValue();
    EvalPath path = tree.getLexicalEvalPath();
    TransactionTemplate transaction =
        new TransactionTemplate(ApplicationContextHolder.getBean(PlatformTransactionManager.class));
    return transaction.execute(status -> tree.activate(path.getCurrentSaveRequestNotNull(),
        path.getLocalSideEffectListener(), path.getSaveRequest()).getValue());
  }

  private static void write(HttpServletResponse response, int status, String contentType, String body)
      throws IOException {
    response.setStatus(status);
    response.setContentType(contentType);
    response.setCharacterEncoding(StandardCharsets.UTF_8.name());
    response.getWriter().write(body);
  }
}
