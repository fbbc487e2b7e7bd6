/*
 * Base for providers that turn a package name into an object and evaluate an expression against
 * it. resolveAndEvaluate calls resolve first and passes a non-null result to evaluate. A null
 * object or a null evaluator gives the empty string, and subclasses may override evaluate.
 */
package com.talratia.otrf.provider;

import android.content.Context;

public abstract class ValueProvider {
    public Context context;

    public abstract Object resolve(String packageName);

    public ValueProvider(Context context) {
        this.context = context;
    }

    public String evaluate(ExpressionEvaluator evaluator, Object bean, String expression) {
        return evaluator != null ? evaluator.evaluateExpression(bean, expression) : "";
    }

    public final String resolveAndEvaluate(ExpressionEvaluator evaluator, String expression, String packageName) {
        Object object = resolve(packageName);
        if (object != null) {
            return evaluate(evaluator, object, expression);
        }
        return "";
    }
}
