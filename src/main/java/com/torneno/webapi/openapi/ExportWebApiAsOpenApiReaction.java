package com.torneno.webapi.openapi;

import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;

import java.util.Arrays;

/**
 * Reaction that exports web APIs as one OpenAPI document. It takes the web APIs' uuids and the
 * document's name, stores the document in the export folder and returns it.
 */
public class ExportWebApiAsOpenApiReaction implements ReactionFunction {

  public static final String REACTION_KEY = "webapi_exportAsOpenApi_appian_internal";
  private static final int UUIDS_INDEX = 0;
  private static final int NAME_INDEX = 1;

  private final OpenApiGenerator openApiGenerator;
  private final OpenApiDocumentCreator openApiDocumentCreator;

  public ExportWebApiAsOpenApiReaction(OpenApiGenerator openApiGenerator, OpenApiDocumentCreator openApiDocumentCreator) {
    this.openApiGenerator = openApiGenerator;
    this.openApiDocumentCreator = openApiDocumentCreator;
  }

  @Override
  public String getKey() {
    return REACTION_KEY;
  }

  @Override
  public Value activate(Value[] value) {
    ParameterCountException.check(value, 2, 2);
    // A single uuid is taken as a list of one.
    String[] uuids = Type.LIST_OF_STRING.castStorage(value[UUIDS_INDEX].getRuntimeValue(), null);
    String name = Type.STRING.castStorage(value[NAME_INDEX].getRuntimeValue(), null);
    Long documentId = openApiDocumentCreator.create(name, openApiGenerator.generate(Arrays.asList(uuids), name));
    return Type.DOCUMENT.valueOf(documentId.intValue());
  }
}
