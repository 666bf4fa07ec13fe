package com.torneno.webapi;

import com.torneno.core.expr.reaction.ExternalSideEffect;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.AppianTypeLong;
import com.google.common.collect.ImmutableMap;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Turns the external side effects of an evaluation into reaction results: one dictionary per side
 * effect, naming the reaction and carrying the message that the bundle holds under the key, in the
 * caller's locale, with the reaction's key as its argument.
 */
public class ExternalSideEffectToReactionResultMapper {

  public static final String REACTION_KEY = "reaction";
  public static final String MESSAGE_KEY = "message";

  private final String bundleName;
  private final String messageKey;

  public ExternalSideEffectToReactionResultMapper(String bundleName, String messageKey) {
    this.bundleName = bundleName;
    this.messageKey = messageKey;
  }

  /**
   * Returns a list value of the results, in the order of the side effects; no side effects give an
   * empty list.
   */
  public TypedValue convertToReactionResultList(List<ExternalSideEffect> externalSideEffects, ServiceContext serviceContext) {
    List<ExternalSideEffect> sideEffects = externalSideEffects == null ? List.of() : externalSideEffects;
    Locale locale = serviceContext.getLocale();
    MessageFormat message = new MessageFormat(ResourceBundle.getBundle(bundleName, locale).getString(messageKey), locale);
    TypedValue[] results = new TypedValue[sideEffects.size()];
    for (int i = 0; i < results.length; i++) {
      String reaction = sideEffects.get(i).getName();
      Map<String, TypedValue> result = ImmutableMap.of(REACTION_KEY, new TypedValue(AppianTypeLong.STRING, reaction),
          MESSAGE_KEY, new TypedValue(AppianTypeLong.STRING, message.format(new Object[]{reaction})));
      results[i] = new TypedValue(AppianTypeLong.DICTIONARY, result);
    }
    return new TypedValue(AppianTypeLong.LIST_OF_VARIANT, results);
  }
}
