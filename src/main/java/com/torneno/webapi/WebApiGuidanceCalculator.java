/*
 * Computes design guidance for a web API object by running the expression guidance calculator over
 * the web API's expression and packaging what it finds into a summary. Guidances are gathered into
 * a string-keyed map, their locations in the main expression are collected, and those locations
 * are added to each guidance's message parameters behind a localized field-name prefix. An
 * exception while computing guidances does not escape; it yields no guidances and a parse-error
 * flag on the summary. The key, version and type accessors identify this calculator.
 */
package com.torneno.webapi;

import com.torneno.designguidance.evaluation.DesignGuidanceCalculator;
import com.torneno.designguidance.evaluation.DesignGuidanceResult;
import com.torneno.designguidance.evaluation.DesignGuidanceResultBuilder;
import com.torneno.designguidance.evaluation.DesignGuidanceResultSummary;
import com.torneno.designguidance.expression.DesignGuidanceExpressionCalculator;
import com.torneno.ix.binding.Breadcrumb;
import com.torneno.ix.binding.BreadcrumbText;
import com.torneno.rules.DesignGuidanceCalculatorUtils;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.type.AppianTypeLong;
import com.torneno.type.cdt.value.DesignGuidanceExpression;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSortedSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Holds only its two injected collaborators and never mutates them, so one instance can serve
 * every call to getDesignGuidance.
 */
public class WebApiGuidanceCalculator implements DesignGuidanceCalculator<WebApi> {
    private final ServiceContextProvider serviceContextProvider;
    private static final Long CALCULATOR_VERSION = 6L;
    private static final String WEBAPI_CALCULATOR = "sysrule.designGuidance.webApi.calculator";
    private final DesignGuidanceExpressionCalculator designGuidanceExpressionCalculator;

    public WebApiGuidanceCalculator(ServiceContextProvider serviceContextProvider,
                                    DesignGuidanceExpressionCalculator designGuidanceExpressionCalculator) {
        this.serviceContextProvider = serviceContextProvider;
        this.designGuidanceExpressionCalculator = designGuidanceExpressionCalculator;
    }

    @Override
    public DesignGuidanceResultSummary getDesignGuidance(WebApi webApi) {
        boolean hasParseError = false;
        List<DesignGuidanceExpression> exprGuidances;
        // Any Exception thrown here leaves exprGuidances empty and sets hasParseError, so the
        // steps below still run and a summary is still returned.
        try {
            exprGuidances = DesignGuidanceCalculatorUtils.computeExprGuidances(
                webApi.getExpression(),
                designGuidanceExpressionCalculator,
                ImmutableSortedSet.of(WebApiAppianBindings.HTTP_DOMAIN_REQUEST_KEY));
        } catch (Exception e) {
            exprGuidances = Collections.emptyList();
            hasParseError = true;
        }
        // Filled from the expression guidances by the extract step; the location step below
        // receives this same map.
        HashMap<String, DesignGuidanceResult> allGuidances = new HashMap<>();
        DesignGuidanceCalculatorUtils.extractNewExprGuidances(exprGuidances, allGuidances);

        HashMap<String, Set<Object>> mainExprGuidanceLocations =
            DesignGuidanceCalculatorUtils.computeLocationsForMainExpr(exprGuidances);

        // Localized field name that prefixes the line locations in the guidance messages
        Breadcrumb webApiFieldBC = new Breadcrumb(BreadcrumbText.webApiExpr);

        // The breadcrumb text is resolved in the locale of the current service context and passed
        // as the prefix, together with the message key and the per-key locations.
        DesignGuidanceCalculatorUtils.appendLocationsToGuidanceMessageParameters(webApiFieldBC.getText(serviceContextProvider.get().getLocale()),
            "sysrule.designGuidance.fieldNameLineLocations",
            allGuidances,
            mainExprGuidanceLocations,
            true,
            serviceContextProvider);

        // The list handed over follows HashMap iteration order, which is unspecified; with no
        // guidances, an empty builder result is summarised instead, carrying the same parse-error
        // flag.
        if (!allGuidances.isEmpty()) {
            return DesignGuidanceResultSummary.buildSummary(new ArrayList<>(allGuidances.values()), hasParseError);
        }
        else {
            return DesignGuidanceResultSummary.buildSummary(DesignGuidanceResultBuilder.emptyDesignGuidanceResult(),
                hasParseError);
        }
    }

    /**
     * Single-element immutable list holding the calculator key.
     */
    public List<String> getKeys() {
        return ImmutableList.of(WEBAPI_CALCULATOR);
    }

    public Long getVersion() {
        return CALCULATOR_VERSION;
    }

    /**
     * Ties this calculator to the web API object type.
     */
    public Long getType() {
        return AppianTypeLong.WEB_API;
    }

}
