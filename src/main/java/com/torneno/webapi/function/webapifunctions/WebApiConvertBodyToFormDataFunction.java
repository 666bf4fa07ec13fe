/*
 * Parses a request body string into form-data pairs and returns them as a list of dictionaries,
 * each with the keys name and value. BodyFormDataConverter does the parsing. A null or empty body
 * yields an empty list, while any exception during parsing yields a null list, so the two cases
 * stay distinguishable to the caller.
 */
package com.torneno.webapi.function.webapifunctions;

import com.torneno.core.data.Dictionary;
import com.torneno.core.data.DictionaryBuilder;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.PublicFunction;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.webapi.BodyFormDataConverter;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class WebApiConvertBodyToFormDataFunction extends PublicFunction {
  private static final long serialVersionUID = 1L;
  public static final String FN_NAME = "webapi_convert_body_to_form_data_appian_internal";
  public static final Id FN_ID = new Id(Domain.FN, FN_NAME);

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException
  {
    check(value, 1, 1);
    String body = Type.STRING.castStorage(value[0].getRuntimeValue(), context);
    if (Strings.isNullOrEmpty(body)){
      // An empty dictionary array is returned rather than null, so empty input is not confused
      // with a parse failure.
      return Type.LIST_OF_DICTIONARY.valueOf(Type.DICTIONARY.newArray(0));
    }

    BodyFormDataConverter bodyFormDataConverter = new BodyFormDataConverter();

    List<Pair<String, String>> formDataPairList;
    try{
      formDataPairList = bodyFormDataConverter.convertBodyToListOfFormData(body);
    } catch (Exception e){
      // Every exception is caught here, so any converter failure becomes a null list instead of an
      // evaluation error.
      return Type.LIST_OF_DICTIONARY.nullValue();
    }

    List<Dictionary> formDataList = Lists.newArrayList();

    // The converter's pair order is kept, so repeated names appear as separate dictionaries in the
    // order produced.
    for (Pair<String, String> formDataPair : formDataPairList) {
      DictionaryBuilder builder = DictionaryBuilder.builder();
      builder.add("name", Type.STRING.valueOf(formDataPair.getLeft()));
      builder.add("value", Type.STRING.valueOf(formDataPair.getRight()));
      formDataList.add(builder.build());
    }

    return Type.LIST_OF_DICTIONARY.valueOf(formDataList.toArray(new Dictionary[0]));
  }
}
