/*
 * Turns a generic expression Value into a WebApi bean. The value becomes a typed value, which is
 * wrapped with the type service as a WebApiDto. The DTO's expression is rewritten where possible,
 * and the DTO is then wrapped in WebApi. getTypeIds reports the single web API type id.
 */
package com.torneno.webapi;

import com.torneno.core.expr.ExpressionTransformer;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.environment.EvaluationEnvironment;
import com.torneno.designguidance.evaluation.DtoToJavaBeanConverter;
import com.torneno.expr.server.ServerAPI;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.AppianTypeLong;
import com.torneno.type.cdt.WebApiDto;
import com.google.common.collect.ImmutableList;

import java.util.Collection;

public class WebApiDtoToJavaBeanConverter implements DtoToJavaBeanConverter<WebApi> {

  private TypeService typeService;

  public WebApiDtoToJavaBeanConverter(TypeService typeService) {
    this.typeService = typeService;
  }

  @Override
  public WebApi getBeanFromDto(Value dto) {
    WebApiDto webApiDto = new WebApiDto(ServerAPI.valueToTypedValue(dto), typeService);
    // Any exception from the transformer is swallowed, so the DTO keeps its unchanged expression
    // and the bean is still built.
    try {
      // If possible convert rule names and types to UUIDs
      webApiDto.setExpression(EvaluationEnvironment.getStrictExpressionTransformer()
          .convertRuleNamesAndTypesToUuids(webApiDto.getExpression(), new ExpressionTransformer.Transform[0]));
    } catch (Exception e) {
      // Do nothing and continue
    }

    return new WebApi(webApiDto);
  }


  public Collection<Long> getTypeIds() {
    return ImmutableList.of(AppianTypeLong.WEB_API);
  }
}
