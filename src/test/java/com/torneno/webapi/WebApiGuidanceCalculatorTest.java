/*
 * Evaluates design guidance for a web API expression as designer and inspects the summary. The
 * helper wraps the expression in an unsaved web API DTO, so guidance runs on the expression text
 * alone. One case expects a single finding with its location, the others an empty summary or a
 * parse error flag.
 */
package com.torneno.webapi;

import static com.torneno.host.TestHost.text;
import static com.torneno.security.auth.SpringSecurityContextHelper.runAs;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.designguidance.evaluation.DesignGuidanceEvaluator;
import com.torneno.designguidance.evaluation.DesignGuidanceResultSummary;
import com.torneno.host.ExpressionServlet;
import com.torneno.host.TestHost;
import com.torneno.type.AppianTypeLong;

import java.util.List;

import org.junit.jupiter.api.Test;

class WebApiGuidanceCalculatorTest {
  static DesignGuidanceResultSummary guidance(String expression) throws Exception {
    // The host is set up first, because this helper calls ExpressionServlet.evaluate directly
    // rather than through the HTTP helpers.
    TestHost.host();
    return runAs("designer", () -> DesignGuidanceEvaluator.getDesignGuidance(AppianTypeLong.WEB_API,
        ExpressionServlet.evaluate("type!WebApiDto(name: \"g\", urlAlias: \"g\", httpMethod: \"GET\", expression: "
            + text(expression) + ")", "designer")));
  }

  @Test
  void flagsAnUnknownBindingWithItsLine() throws Exception {
    // The misspelled binding sits after the newline, so its location is the second line.
    DesignGuidanceResultSummary summary = guidance("type!WebApiResponse(statusCode: 200,\n body: http!requst.body)");
    assertEquals(1, summary.getResults().size(), summary.toString());
    List<Object> parameters = summary.getResults().get(0).getMessageParameters();
    assertEquals("http!requst", parameters.get(0));
    // Parameters are the unknown binding, then a location whose text ends in the line number.
    assertTrue(parameters.get(1).toString().endsWith("line 2"), parameters.toString());
  }

  @Test
  void givesEmptySummaryForTheRequestAndMarksParseErrors() throws Exception {
    // The correctly spelled request binding yields no findings.
    assertTrue(guidance("type!WebApiResponse(statusCode: 200, body: http!request.body)").isEmpty());
    // The expression is cut short, so it cannot be parsed: the summary flags this and carries no
    // results.
    DesignGuidanceResultSummary broken = guidance("type!WebApiResponse(statusCode: ");
    assertEquals(true, broken.hasParseError());
    assertEquals(List.of(), broken.getResults());
  }
}
