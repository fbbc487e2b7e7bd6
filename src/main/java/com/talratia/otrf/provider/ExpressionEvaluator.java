/*
 * Evaluates an expression against a target by calling resolveMember in one of two modes. A
 * "name[].length" expression is resolved in length mode, and any other expression in value mode.
 * The expression and target are kept in instance fields between steps, so one instance must not
 * evaluate two expressions at once.
 */
package com.talratia.otrf.provider;

import app.util.StringUtils;

public abstract class ExpressionEvaluator {
    public static int VALUE_MODE = 0;
    public static int LENGTH_MODE = 1;
    public String expression;
    public Object target;

    public abstract String resolveMember(int mode, Object target, String member);

    // Handles a "name[].length" expression and clears it once consumed.
    private String evaluateLength() {
        // The match must be at an index greater than zero, so "[].length" with no name in front
        // falls through to value mode.
        int match_length = this.expression.indexOf("[].length");
        String length = "";
        if (match_length > 0) {
            length = resolveMember(LENGTH_MODE, this.target, this.expression.substring(0, match_length));
            // Clearing the expression stops evaluateExpression from running a second, value-mode
            // lookup.
            this.expression = "";
        }
        return length;
    }

    public final String evaluateExpression(Object bean, String expression) {
        this.expression = expression;
        this.target = bean;
        String result = StringUtils.newBuilder("").append(evaluateLength()).toString();
        if (this.expression.length() > 0) {
            return StringUtils.newBuilder(result).append(resolveMember(VALUE_MODE, this.target, this.expression)).toString();
        }
        return result;
    }
}
