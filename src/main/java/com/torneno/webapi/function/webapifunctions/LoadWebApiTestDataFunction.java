/*
 * Returns the saved test request for a web API, or a blank request when none is stored. The first
 * argument is a web API record, from which the uuid and the request body type are read. The second
 * is an optional historical version id, passed to the service as a Long. When saved test data
 * holds at least one test case value, only the first is wrapped as a WebApiRequest. Otherwise a
 * new request is built, and for a binary request body addDocumentNameHeader adds the document
 * header before conversion.
 */
package com.torneno.webapi.function.webapifunctions;

import com.torneno.core.API;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.PublicFunction;
import com.torneno.core.expr.fn.ResourceBoundCategory;
import com.torneno.core.expr.fn.ref.Devariant;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.object.test.TestData;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.ExtendedDataTypeProvider;
import com.torneno.type.cdt.HttpHeader;
import com.torneno.type.cdt.WebApiRequest;
import com.torneno.webapi.WebApi;
import com.torneno.webapi.WebApiRequestConverter;
import com.torneno.webapi.WebApiService;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Loads test data for a WebApi. If a versionId is passed to the function, test
 * data that corresponds to that version is loaded.
 */
public class LoadWebApiTestDataFunction extends PublicFunction {

  private static final long serialVersionUID = 1L;

  public static final String FN_NAME = "loadwebapitestdata_appian_internal";
  public static final Id FN_ID = new Id(Domain.FN, FN_NAME);

  private final transient WebApiService webApiService;
  private final transient ExtendedDataTypeProvider dataTypeProvider;

  public LoadWebApiTestDataFunction(WebApiService webApiService, ExtendedDataTypeProvider dataTypeProvider) {
    this.webApiService = webApiService;
    this.dataTypeProvider = dataTypeProvider;
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
    check(value, 2, 2);

    // Devariant unwraps a variant-wrapped argument so the underlying record can be cast; the cast
    // expects value[0] to hold a record with a uuid field.
    com.torneno.core.data.Record webApi = (com.torneno.core.data.Record) Devariant.devariant(value[0]).getValue();
    String uuid = (String) webApi.get("uuid");

    Integer historicalVersionId = Type.INTEGER.castStorage(value[1], context);
    // A null version id stays null rather than becoming 0, and is handed to loadTestData as is.
    Long versionIdLong = historicalVersionId == null ? null : historicalVersionId.longValue();

    Optional<TestData> testData = webApiService.loadTestData(uuid, versionIdLong);
    // Both an absent Optional and saved test data with an empty value list fall through to the
    // default request; extra test case values beyond index 0 are ignored.
    if (testData.isPresent() && !testData.get().getTestCaseValues().isEmpty()) {
      TypedValue webApiRequestTv = testData.get().getTestCaseValues().get(0);
      return API.typedValueToValue(new WebApiRequest(webApiRequestTv, dataTypeProvider).toTypedValue());
    } else {
      WebApiRequest webApiRequest = new WebApiRequest(dataTypeProvider);
      if (isBinaryRequestBody(webApi)) {
        addDocumentNameHeader(webApiRequest);
      }
      return API.typedValueToValue(webApiRequest.toTypedValue());
    }
  }

  @Override
  public ResourceBoundCategory getResourceBoundCategory() {
    return ResourceBoundCategory.RDBMS;
  }

  /**
   * Adds a header named DOCUMENT_HEADER, with no value set, unless a header with that name already
   * exists, so repeated calls leave a single such header. A null header list is replaced by a new
   * list, which is written back with setHeaders only when the header is actually added.
   */
  private void addDocumentNameHeader(WebApiRequest webApiRequest) {
    List<HttpHeader> headers = webApiRequest.getHeaders();
    if (headers == null) {
      headers = new ArrayList<>();
    }
    if (headers.stream().noneMatch(h -> WebApiRequestConverter.DOCUMENT_HEADER.equals(h.getName()))) {
      HttpHeader docNameHeader = new HttpHeader(dataTypeProvider);
      docNameHeader.setName(WebApiRequestConverter.DOCUMENT_HEADER);
      headers.add(docNameHeader);
      webApiRequest.setHeaders(headers);
    }
  }

  private boolean isBinaryRequestBody(com.torneno.core.data.Record webApi) {
    String bodyType = (String) webApi.get("requestBodyType");
    // Calling equals on the enum's string means a null or absent requestBodyType simply yields
    // false.
    return WebApi.RequestBodyType.BINARY.toString().equals(bodyType);
  }
}
