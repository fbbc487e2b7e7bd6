/*
 * Implements member access with a reflection utility that is set to find fields directly. Value
 * mode returns the field as text. Length mode casts the field to an object array and returns its
 * length as decimal text, counting null as 0. Any exception, including a field that is not an
 * object array, yields the empty string.
 */
package com.talratia.otrf.provider;

import org.azeckoski.reflectutils.ClassFields;
import org.azeckoski.reflectutils.ReflectUtils;

public final class ReflectFieldEvaluator extends ExpressionEvaluator {
    public static ReflectUtils getReflectUtils() {
        ReflectUtils reflectUtils = ReflectUtils.getInstance();
        reflectUtils.setFieldFindMode(ClassFields.FieldFindMode.FIELD);
        return reflectUtils;
    }

    @Override
    public final String resolveMember(int mode, Object target, String member) {
        String value = "";
        try {
            ReflectUtils reflectUtils = ReflectUtils.getInstance();
            reflectUtils.setFieldFindMode(ClassFields.FieldFindMode.FIELD);
            // A mode other than the two defined ones leaves the result empty.
            if (mode != VALUE_MODE) {
                if (mode == LENGTH_MODE) {
                    Object[] fieldValue = (Object[]) reflectUtils.getFieldValue(target, member);
                    value = String.format("%d", Integer.valueOf(fieldValue != null ? fieldValue.length : 0));
                }
            } else {
                value = reflectUtils.getFieldValueAsString(target, member, null);
            }
        } catch (Exception e) {
        }
        return value;
    }
}
