/*
 * Expression function that reports whether mutual TLS for web APIs can be enabled by asking the
 * injected configuration. It ignores every argument and returns a boolean value.
 */
package com.torneno.webapi.function;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Value;
import com.torneno.webapi.MtlsForWebApiCustomPropertiesConfiguration;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * Silences the SpotBugs warning about a non-transient, non-serializable field in a serializable
 * class; here that field is the configuration reference.
 */
@SuppressFBWarnings(value = {"SE_BAD_FIELD"})
public class CanMtlsForWebApiBeEnabled extends Function {

    public static final String FN_NAME = "canMtlsForWebApiBeEnabled";
    public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);
    private final MtlsForWebApiCustomPropertiesConfiguration mtlsForWebApiCustomPropertiesConfiguration;

    public CanMtlsForWebApiBeEnabled(MtlsForWebApiCustomPropertiesConfiguration mtlsForWebApiCustomPropertiesConfiguration) {
        this.mtlsForWebApiCustomPropertiesConfiguration = mtlsForWebApiCustomPropertiesConfiguration;
    }

    // The path and the arguments are never read, so any call yields Value.TRUE or Value.FALSE
    // straight from canEnable() on the configuration.
    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
        return mtlsForWebApiCustomPropertiesConfiguration.canEnable()? Value.TRUE: Value.FALSE;
    }
}
